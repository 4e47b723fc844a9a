// Stand-in for LocationResult of Google Play services (play-services-location). A result sent
// through a PendingIntent is the platform LocationManager's fix (extra KEY_LOCATION_CHANGED).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public final class LocationResult {
    /**
     * Holds one fix; the library's LocationResult holds a list, read by getLocations.
     */
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }

    /**
     * Null when the intent holds no location.
     */
    public static LocationResult extractResult(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location != null ? new LocationResult(location) : null;
    }
}
