/*
 * Re-runs the place lookup when the observed Boolean becomes true, by handing the location
 * filter's current value to PlacesRepository.updateLocation; nothing happens while the filter is
 * empty.
 */
package weather.components.places;

import android.location.Location;
import app.lifecycle.Observer;
import app.location.LocationTracker;

public final class ConnectivityObserver implements Observer {

    final LocationTracker tracker;
    final PlacesRepository repository;

    public ConnectivityObserver(LocationTracker tracker, PlacesRepository repository) {
        this.tracker = tracker;
        this.repository = repository;
    }

    /**
     * When the observed flag is true and the filter already holds a location, the place lookup
     * runs again for that location.
     */
    @Override
    public final void onChanged(Object obj) {
        // The observed value must be a Boolean, or the cast throws ClassCastException; false is
        // ignored, and the filter is only read when hasValue reports one.
        if (((Boolean) obj).booleanValue() && this.tracker.locationFilter.hasValue()) {
            Location location = this.tracker.locationFilter.getValue();
            this.repository.updateLocation(location);
        }
    }
}
