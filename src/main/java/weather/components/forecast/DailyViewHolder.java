/*
 * Holds the card views for one daily Observation row in ForecastAdapter's list.
 */
package weather.components.forecast;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import weather.forecast.Observation;

public final class DailyViewHolder extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView temperature;
    final TextView description;
    final ViewGroup icon;
    /**
     * Last Observation bound into this holder; the adapter compares it by identity and skips
     * rebinding when the same object comes back.
     */
    Observation item;

    public DailyViewHolder(ViewGroup group) {
        // Passing false for attachToRoot leaves adding the inflated card to RecyclerView, which
        // does that itself.
        super(LayoutInflater.from(group.getContext()).inflate(R.layout.weather_daily_item, group, false));
        title = (TextView) itemView.findViewById(R.id.forecast_title);
        temperature = (TextView) itemView.findViewById(R.id.forecast_temperature);
        description = (TextView) itemView.findViewById(R.id.forecast_description);
        icon = (ViewGroup) itemView.findViewById(R.id.forecast_icon);
    }
}
