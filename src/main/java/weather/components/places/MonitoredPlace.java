/*
 * Holds the shared observable state for one location: the Place shown for it, the latest
 * observation and the forecast. It is created by MonitorManager.subscribe. The subscribers set
 * lets the last WeatherSubscription to leave remove it from the manager.
 */
package weather.components.places;

import java.util.HashSet;
import java.util.Set;

import app.lifecycle.LiveData;
import elrivik.geo.GeoPoint;
import weather.forecast.WeatherState;

public final class MonitoredPlace
{
    final MonitorManager manager;
    final Set<Object> subscribers = new HashSet<>();

    public final GeoPoint location;
    public final LiveData<Place> current = new LiveData<>();
    public final ActiveStateSource<WeatherState> observation = new ActiveStateSource<>();
    /**
     * When the forecast source goes inactive, any load in progress is cancelled before the base
     * class handles the transition.
     */
    public final ActiveStateSource<WeatherState> forecast = new ActiveStateSource<WeatherState>()
    {
        @Override
        protected final void onInactive()
        {
            cancelLoading();

            super.onInactive();
        }
    };

    MonitoredPlace(MonitorManager manager, GeoPoint location)
    {
        this.manager = manager;

        this.location = location;

        // Seed the observation with an empty state for this location

        WeatherState excuse = new WeatherState();

        // The seeded observation carries the location, so observation.getValue() is non-null from
        // construction on.
        excuse.location = location;

        observation.setValue(excuse);
    }
}
