package weather.components;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import weather.components.forecast.ForecastAdapter;
import weather.forecast.WeatherState;

/**
 * Hourly page listing the forecast in a RecyclerView.
 */
public final class HourlyFragment extends BaseWeatherFragment {

    private RecyclerView recycler;
    private ForecastAdapter adapter;

    public HourlyFragment() {
        adapter = new ForecastAdapter();
    }

    @Override
    public final View a(LayoutInflater i, ViewGroup c) {
        View root = i.inflate(R.layout.fragment_weather_2, c, false);
        recycler = (RecyclerView) root.findViewById(R.id.view_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(h());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        return root;
    }

    @Override
    protected final void bindWeather(WeatherState now, boolean locationChanged) {
        if (adapter == null) return;
        // On error the last shown report stays in place.
        if (now.status.isError()) {
            return;
        }
        // A new location calls recycler.c() and clears the adapter before the new report is set.
        if (locationChanged) {
            recycler.c();
            adapter.setReport((WeatherState) null);
        }
        adapter.setReport(now);
    }

    @Override
    public final void i_() {
        // Detaches the adapter before super runs.
        recycler.setAdapter(null);
        super.i_();
    }
}
