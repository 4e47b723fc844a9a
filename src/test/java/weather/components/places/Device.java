/*
 * Sets up the device the places tests run on: location permission granted, location turned on in
 * the notification preferences, and a GPS fix that LocationManager reports. startHome builds the
 * home activity only after all of that is in place, so the place chain sees the fix as soon as it
 * starts. moveTo feeds later fixes through the same shadow LocationManager. location builds the
 * fixes both methods take.
 */
package weather.components.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weather.components.ActivityHome;
import weather.components.preferences.NotificationPreferences;

/**
 * Stands for the device under the app: location permission given and turned on in the settings, and a
 * last known fix.
 */
public final class Device
{
    /**
     * Everything is set before buildActivity, because the activity reads the permission, the
     * preference and the last known location during setup.
     */
    public static ActivityController<ActivityHome> startHome(Location lastKnown)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationPreferences preferences = NotificationPreferences.load(app);
        preferences.locationEnabled = true;
        NotificationPreferences.save(app, preferences);
        // Registered for the GPS provider, so a last-known lookup for that provider returns this
        // fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        // Runs the work setup posted, such as the first place resolution, so callers see a settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static void moveTo(Location location)
    {
        // simulateLocation delivers the fix to the registered listeners, and idling lets their
        // main-thread updates run before the caller asserts.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shared by every fix built in this JVM, so elapsed times keep increasing from one test to the
     * next and never repeat.
     */
    private static long fixes = 0;

    public static Location location(double lat, double lon)
    {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Each fix is ten seconds newer than the last, so the location filters take it.
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        // Accuracy is given in metres; 10 m is fine enough for the location filters.
        location.setAccuracy(10);
        return location;
    }
}
