package weather.components;

import app.lifecycle.d;
import app.lifecycle.h;

import android.os.Bundle;

import elrivik.geo.GeoPoint;

import weather.components.places.MonitorManager;
import weather.components.places.Place;
import weather.components.places.WeatherSubscription;
import weather.forecast.WeatherState;

/**
 * Base for pages bound to one location's weather subscription. Subclasses render in bindWeather.
 */
public abstract class WeatherFragmentBase extends d {

    private WeatherSubscription viewModel = null;

    GeoPoint location;
    WeatherState weather;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        GeoPoint initialLocation;
        // Saved state wins over the arguments bundle; with neither, no location is observed yet.
        if (savedInstanceState == null) {
            if (p_2 == null) {
                initialLocation = null;
            } else {
                initialLocation = p_2.getParcelable(KEY_LOCATION);
            }
        } else {
            initialLocation = savedInstanceState.getParcelable(KEY_LOCATION);
        }
        if (initialLocation != null) {
            observeLocation(initialLocation);
        }
        // Periodic ticks rebind with locationChanged false, only once weather and location are
        // both known.
        a.a.f.a((h) h(), MonitorManager.class).elapsedTimes
                .a(WeatherFragmentBase.this, new a.a.k() {
                    public final void a(Object value) {
                        if (weather == null || location == null) return;
                        bindWeather(weather, false);
                    }
                });
    }

    private void observeLocation(GeoPoint location) {
        // The new subscription is obtained before the old one is released.
        WeatherSubscription newSubscription = MonitorManager.a((h) h(), MonitorManager.class)
                .subscribe(location);
        if (viewModel != null) {
            viewModel.unsubscribe(this);
        }
        viewModel = newSubscription;
        a.a.k placeObserver = new a.a.k() {
            public final void a(Object object) {
                Place place = (Place) object;
                if (place != null) {
                    setTitle(place.getDisplayName());
                } else {
                    setTitle(null);
                }
            }
        };
        // Each subscription is observed only once
        if (viewModel.placeObserver == null) {
            viewModel.placeObserver = placeObserver;
            viewModel.source.place.a(this, placeObserver);
        }
        a.a.k weatherObserver = new a.a.k() {
            public final void a(Object w) {
                WeatherState weather = (WeatherState) w;
                if (weather == null) return;
                // A null on either side counts as a location change, so the first delivery always
                // passes true.
                boolean sameLocation = WeatherFragmentBase.this.location != null
                        && weather.location != null
                        && WeatherFragmentBase.this.location.equals(weather.location);
                WeatherFragmentBase.this.location = weather.location;
                WeatherFragmentBase.this.weather = weather;
                bindWeather(weather, !sameLocation);
            }
        };
        if (viewModel.weatherObserver == null) {
            viewModel.weatherObserver = weatherObserver;
            // One observer handles both full weather and updates.
            viewModel.source.weather.a(this, weatherObserver);
            viewModel.source.weatherUpdates.a(this, weatherObserver);
        }
    }

    protected void setTitle(CharSequence title) {

    }

    protected abstract void bindWeather(WeatherState now, boolean locationChanged);

    public final void setLocation(GeoPoint location) {
        // Once CREATED, the location is observed at once. Before that it is stored in the
        // arguments under KEY_LOCATION for the Bundle-taking a() to read.
        if (ae_2 != null && ae_2.a(a.a.i.CREATED)) {
            observeLocation(location);
        } else {
            Bundle arguments = p_2;
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putParcelable(KEY_LOCATION, location);
            f(arguments);
        }
    }

    @Override
    public final void e(Bundle outState) {
        // Saved only when a location is known.
        if (location != null) {
            outState.putParcelable(KEY_LOCATION, location);
        }
        super.e(outState);
    }


    @Override
    public void w() {
        super.w();
        // Clearing weather stops the elapsed-time callback from rebinding after unsubscribe.
        if (viewModel != null) {
            viewModel.unsubscribe(this);
            viewModel = null;
            weather = null;
        }
    }

    static final String KEY_LOCATION = "WeatherFragment.Args.Key.Location";

}
