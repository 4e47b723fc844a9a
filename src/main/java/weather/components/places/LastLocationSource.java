/*
 * A lifetime-scoped holder for the latest device location, whose LiveData treats a new fix as a
 * change only when the location helper ranks it better.
 */
package weather.components.places;

import android.location.Location;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LiveData;
import app.location.LocationUtils;

public final class LastLocationSource extends LifetimeModel {

    /**
     * The value counts as changed only where LocationUtils.isBetterLocation accepts the new fix
     * over the old one, called with the arguments 60000 and 50.
     */
    public final LiveData<Location> lastLocation = new LiveData<Location>() {
        @Override
        protected final boolean isDifferent(Location oldValue, Location newValue) {
            return LocationUtils.isBetterLocation(oldValue, newValue, 60000, 50);
        }
    };

}
