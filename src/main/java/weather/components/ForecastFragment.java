/*
 * Shows the forecast as a vertical RecyclerView of cards fed by TodayAdapter. bindWeather,
 * inherited from the place-search observer path, passes each finished WeatherState to the adapter.
 * Resume and pause switch the adapter's started flag. The adapter, its scroll listener and the
 * item animator are attached in onCreateView and detached in onDestroyView.
 */
package weather.components;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import weather.components.today.CardItemAnimator;
import weather.components.today.TodayAdapter;
import weather.forecast.WeatherState;
import weather.variants.SubscriptionUtils;

public final class ForecastFragment extends BaseWeatherFragment implements FragmentManagerHost {

    private RecyclerView recyclerView;
    private TodayAdapter forecastAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_weather_2, container, false);

        // Subscription expiry is read only when the view is created, so a later change takes
        // effect with the next view.
        this.forecastAdapter = new TodayAdapter(this, SubscriptionUtils.isSubscriptionExpired(getContext()));
        this.recyclerView = (RecyclerView) view.findViewById(R.id.view_recycler);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.addOnScrollListener(this.forecastAdapter.scrollListener);
        this.recyclerView.setItemAnimator(new CardItemAnimator());
        this.recyclerView.getItemAnimator().setAddDuration(300L);
        this.recyclerView.setAdapter(this.forecastAdapter);

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, which assigns the field. bindWeather uses
        // recyclerView and forecastAdapter without null checks, so it needs the view to exist.
        this.recyclerView = null;
    }

    @Override
    protected void bindWeather(final WeatherState weather, final boolean locationChanged) {
        // In-progress states are ignored, so the list keeps the last finished state until a new
        // one completes.
        if(!weather.isInProgress()) {
            if (locationChanged) {
                // The posted runnable runs on a later pass of the view's message queue, after
                // setWeather below has replaced the items, so the jump to the top lands on the new
                // content.
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });
            }

            this.forecastAdapter.setWeather(weather);
        }
    }

    @Override
    public void onDestroyView() {
        this.recyclerView.setAdapter(null);
        this.recyclerView.removeOnScrollListener(this.forecastAdapter.scrollListener);
        this.recyclerView.setItemAnimator(null);

        // The adapter lives only as long as the view, and onCreateView builds a new one.
        this.forecastAdapter = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause(), which clears the started flag again.
        this.forecastAdapter.setStarted(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        this.forecastAdapter.setStarted(false);

    }
}
