/*
 * Reacts to place search results once the fragment is created. A non-null place moves the forecast
 * to its coordinates through setLocation. A null place binds a finished error state with
 * errorNoLocations instead. The context is cast to LifetimeOwner, so the host has to implement it.
 */
package weather.components;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import app.lifecycle.Observer;

import android.os.Bundle;

import weather.components.places.Place;
import weather.components.places.PlaceSearchState;
import weather.forecast.WeatherState;

public abstract class BaseWeatherFragment extends WeatherFragmentBase {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PlaceSearchState searchState = LifetimeModel.get((LifetimeOwner) this.getContext(), PlaceSearchState.class);
        searchState.placeResults.observe(this, new Observer<Place>() {
            @Override
            public void onChanged(Place place) {
                if (place != null) {
                    setLocation(place.coordinates);
                } else {
                    // The state is marked finished so that subclasses which skip in-progress
                    // states still show the error.
                    WeatherState state = new WeatherState();
                    state.setStatus(WeatherState.errorNoLocations);
                    state.markFinished();
                    bindWeather(state, true);
                }
            }
        });
    }

}
