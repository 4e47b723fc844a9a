package weather.components;

import app.lifecycle.LifecycleModel;
import app.lifecycle.LifecycleOwner;
import app.lifecycle.Observer;

import android.os.Bundle;

import weather.components.places.Place;
import weather.components.places.PlaceSearchState;
import weather.forecast.WeatherState;

/**
 * Follows place results from the activity-scoped PlaceSearchState. A null place means there are no
 * locations, so a finished error state is bound instead of leaving the view loading.
 */
public abstract class BaseWeatherFragment extends WeatherFragmentBase {

    @Override
    public void a(final Bundle savedInstanceState) {
        super.a(savedInstanceState);

        final PlaceSearchState searchState = LifecycleModel.get((LifecycleOwner) this.h(), PlaceSearchState.class);
        searchState.placeResults.observe(this, new Observer<Place>() {
            @Override
            public void onChanged(Place place) {
                if (place != null) {
                    setLocation(place.coordinates);
                } else {
                    WeatherState state = new WeatherState();
                    state.setStatus(WeatherState.errorNoLocations);
                    state.markFinished();
                    bindWeather(state, true);
                }
            }
        });
    }

}
