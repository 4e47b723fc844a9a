/*
 * Shows hourly weather in a vertical list: the fragment owns one ForecastAdapter for its whole
 * lifetime, attaches it to a new RecyclerView each time the view is inflated, and pushes each
 * bound WeatherState into it, skipping error states.
 */
package weather.components;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import weather.components.forecast.ForecastAdapter;
import weather.forecast.WeatherState;

public final class HourlyFragment extends BaseWeatherFragment {

    private RecyclerView recycler;
    private ForecastAdapter adapter;

    /**
     * The adapter is built here rather than in onCreateView, so it survives the view being
     * destroyed and recreated.
     */
    public HourlyFragment() {
        adapter = new ForecastAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_weather_2, container, false);
        recycler = (RecyclerView) root.findViewById(R.id.view_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        return root;
    }

    @Override
    protected final void bindWeather(WeatherState now, boolean locationChanged) {
        if (adapter == null) return;
        // An error state leaves the adapter's current report in place.
        if (now.status.isError()) {
            return;
        }
        // A new location scrolls the recycler, once inflated, to the top and clears the adapter before the new report is set.
        if (locationChanged) {
            if (recycler != null) recycler.scrollToPosition(0);
            adapter.setReport(null);
        }
        adapter.setReport(now);
    }

    @Override
    public final void onDestroyView() {
        // Detaching releases the recycler's hold on the adapter, which outlives the view.
        recycler.setAdapter(null);
        super.onDestroyView();
    }
}
