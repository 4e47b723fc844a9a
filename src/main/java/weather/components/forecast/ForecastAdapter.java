/*
 * Feeds a RecyclerView with a next-days summary card, one card per cached forecast period, then a
 * padding card and a back-to-top card. setReport rebuilds the flat item list, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder share one numbering of item types. The attached
 * RecyclerView is kept so the back-to-top holder, which receives this adapter, can reach it
 * through getRecyclerView.
 */
package weather.components.forecast;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import weather.components.RecyclerViewProvider;
import weather.components.today.BackToTopCardHolder;
import weather.components.today.HourlineView;
import weather.components.today.PaddingCardHolder;
import weather.forecast.Observation;
import weather.forecast.Precipitation;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues.WeatherField;

public final class ForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewProvider {
    /**
     * Mixed list in display order: ItemType markers for the fixed cards and Observation objects
     * for the period cards.
     */
    private final List<Object> items = new ArrayList<>();
    private WeatherState report;

    /**
     * View type numbers are ordinal plus one (NextDays 1, FooterPadding 2, FooterToTop 3), with 0
     * kept for Observation rows, so reordering or adding constants must be matched in
     * onCreateViewHolder.
     */
    private enum ItemType {
        NextDays,
        FooterPadding,
        FooterToTop
    }

    private RecyclerView recyclerView;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                return new DailyViewHolder(viewGroup);
            case 1:
                return new NextDaysViewHolder(viewGroup);
            case 2:
                return new PaddingCardHolder(viewGroup);
            case 3:
                return new BackToTopCardHolder(viewGroup, this);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The summary card ignores position and reads the whole report, which is non-null here
        // because a null report leaves the list empty.
        if (viewHolder instanceof NextDaysViewHolder) {
            ((NextDaysViewHolder) viewHolder).updateWeather(report, report.lastUpdate);
        } else if (viewHolder instanceof DailyViewHolder) {
            Observation daily = (Observation) items.get(position);
            DailyViewHolder holder = (DailyViewHolder) viewHolder;
            // Skips work when this holder already shows the same Observation object; a new report
            // with new objects always rebinds. The card background then gets a translucent dark
            // tint for night periods and a translucent white one for day periods.
            if (holder.item != daily) {
                holder.item = daily;

                holder.title.setText(daily.title);
                holder.temperature.setText(UnitFormatter.formatTemperatureSymbol(
                        UnitSystem.getCurrent(),
                        (Float) daily.conditions.get(WeatherField.AirTemperatureC), true));

                holder.description.setText(daily.summary);

                // The sky icon uses the thunder-or-dominant precipitation type, while the
                // precipitation icon uses the representative entry's type and intensity.
                int cloudiness = (Integer) daily.conditions.get(WeatherField.CloudCover);
                Precipitation[] prec = (Precipitation[]) daily.conditions.get(WeatherField.Precipitation);
                Precipitation topPrecip = WeatherCalculator.thunderOrDominant(prec);
                Precipitation precip = WeatherCalculator.pickRepresentative(prec);
                HourlineView.bindIcons(holder.icon, cloudiness, topPrecip.type, precip.type, precip.intensity, !daily.isNight());

                ((CardView) holder.itemView).setCardBackgroundColor(daily.isNight() ? 0x18000000 : 0x18ffffff);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position){
        if (items.get(position) instanceof Observation) {
            return 0;
        } else {
            // Markers map to ordinal plus one: FooterToTop, ordinal 2, gives type 3, which
            // onCreateViewHolder turns into a BackToTopCardHolder.
            return ((ItemType) items.get(position)).ordinal() + 1;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Replaces the whole list and keeps the report for the summary card; null empties the list, so
     * nothing is bound. The full refresh is needed because the count and every position may
     * change.
     */
    public void setReport(WeatherState report) {
        this.report = report;

        items.clear();
        if (report != null) {
            items.add(ItemType.NextDays);

            List<Observation> daily;
            daily = report.cache.periods;
            items.addAll(daily);

            items.add(ItemType.FooterPadding);
            items.add(ItemType.FooterToTop);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
