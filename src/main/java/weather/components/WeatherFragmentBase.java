/*
 * Base dialog fragment that follows one location's weather: a location from saved state, the
 * arguments or setLocation is subscribed through the shared MonitorManager, and place and weather
 * observers feed setTitle and the subclass's bindWeather. The last WeatherState and location are
 * cached, so each MonitorManager elapsed-time tick rebinds them with locationChanged false. The
 * subscription is swapped when the location changes and released in onDestroy.
 */
package weather.components;

import app.lifecycle.LifetimeDialogFragment;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import app.lifecycle.LifetimeState;
import app.lifecycle.Observer;

import android.os.Bundle;

import elrivik.geo.GeoPoint;

import weather.components.places.MonitorManager;
import weather.components.places.Place;
import weather.components.places.WeatherSubscription;
import weather.forecast.WeatherState;

public abstract class WeatherFragmentBase extends LifetimeDialogFragment {

    /**
     * Current subscription, replaced by observeLocation and cleared in onDestroy.
     */
    private WeatherSubscription subscription = null;

    /**
     * Location and weather of the last WeatherState received, set together by the weather
     * observer.
     */
    GeoPoint location;
    WeatherState weather;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeoPoint initialLocation;
        // Saved state wins over the arguments bundle when it holds a location; with neither, no
        // location is observed yet.
        if (savedInstanceState == null || savedInstanceState.getParcelable(KEY_LOCATION) == null) {
            if (getArguments() == null) {
                initialLocation = null;
            } else {
                initialLocation = getArguments().getParcelable(KEY_LOCATION);
            }
        } else {
            initialLocation = savedInstanceState.getParcelable(KEY_LOCATION);
        }
        if (initialLocation != null) {
            observeLocation(initialLocation);
        }
        // Ticks ignore their value and rebind the cached state; they do nothing until a weather
        // report has arrived.
        LifetimeModel.get((LifetimeOwner) getContext(), MonitorManager.class).elapsedTimes
                .observe(WeatherFragmentBase.this, new Observer<Long>() {
                    public final void onChanged(Long value) {
                        if (weather == null || location == null) return;
                        bindWeather(weather, false);
                    }
                });
    }

    /**
     * The new subscription is obtained before the old one is released.
     */
    private void observeLocation(GeoPoint location) {
        WeatherSubscription newSubscription = LifetimeModel.get((LifetimeOwner) getContext(), MonitorManager.class)
                .subscribe(location);
        if (subscription != null) {
            subscription.unsubscribe(this);
        }
        subscription = newSubscription;
        Observer<Place> placeObserver = new Observer<Place>() {
            public final void onChanged(Place place) {
                if (place != null) {
                    setTitle(place.getDisplayName());
                } else {
                    setTitle(null);
                }
            }
        };
        // Each subscription is observed only once
        if (subscription.placeObserver == null) {
            subscription.placeObserver = placeObserver;
            subscription.monitored.current.observe(this, placeObserver);
        }
        Observer<WeatherState> weatherObserver = new Observer<WeatherState>() {
            public final void onChanged(WeatherState weather) {
                if (weather == null) return;
                // A null location on either side counts as a change, so the first report after
                // creation binds with locationChanged true.
                boolean sameLocation = WeatherFragmentBase.this.location != null
                        && weather.location != null
                        && WeatherFragmentBase.this.location.equals(weather.location);
                WeatherFragmentBase.this.location = weather.location;
                WeatherFragmentBase.this.weather = weather;
                bindWeather(weather, !sameLocation);
            }
        };
        // Observation and forecast updates go through the same observer, so either one rebinds.
        if (subscription.dataObserver == null) {
            subscription.dataObserver = weatherObserver;
            subscription.monitored.observation.observe(this, weatherObserver);
            subscription.monitored.forecast.observe(this, weatherObserver);
        }
    }

    /**
     * No-op hook; subclasses override it to show the place's display name, or null when no place
     * is known.
     */
    protected void setTitle(CharSequence title) {

    }

    protected abstract void bindWeather(WeatherState now, boolean locationChanged);

    public final void setLocation(GeoPoint location) {
        // Once CREATED, the location is observed at once. Before that it is stored in the
        // arguments under KEY_LOCATION for onCreate() to read.
        if (lifetime != null && lifetime.isAtLeast(LifetimeState.CREATED)) {
            observeLocation(location);
        } else {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putParcelable(KEY_LOCATION, location);
            setArguments(arguments);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The location is saved only once a report has set it; onCreate then prefers it over the
        // arguments.
        if (location != null) {
            outState.putParcelable(KEY_LOCATION, location);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe(this);
            subscription = null;
            // Only weather is cleared; location stays, and the tick observer needs both to rebind.
            weather = null;
        }
    }

    /**
     * Shared key for the arguments bundle and the saved-instance bundle.
     */
    static final String KEY_LOCATION = "WeatherFragment.Args.Key.Location";

}
