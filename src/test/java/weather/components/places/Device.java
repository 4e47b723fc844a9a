package weather.components.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import weather.components.ActivityHome;
import weather.components.preferences.NotificationPreferences;

/**
 * Stands for the device under the app: location permission given and turned on in the settings, a
 * last known fix, and the geocoding service.
 */
public final class Device
{
    public static ActivityController<ActivityHome> startHome(Location lastKnown)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationPreferences preferences = NotificationPreferences.load(app);
        preferences.locationEnabled = true;
        NotificationPreferences.save(app, preferences);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static void moveTo(Location location)
    {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long fixes = 0;

    public static Location location(double lat, double lon)
    {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Each fix is ten seconds newer than the last, so the location filters take it.
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        location.setAccuracy(10);
        return location;
    }

    /**
     * Stands for the device's geocoding service: a small address book, answered by name within the
     * asked bounds and by nearest point. The queried bounds are recorded.
     */
    @Implements(Geocoder.class)
    public static class Geocoding
    {
        public static final List<Address> book = new ArrayList<>();
        public static final List<double[]> boundsAsked = new ArrayList<>();

        public static void add(String line, double lat, double lon)
        {
            Address address = new Address(Locale.CANADA);
            address.setAddressLine(0, line);
            address.setLatitude(lat);
            address.setLongitude(lon);
            book.add(address);
        }

        @Implementation protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east)
        {
            boundsAsked.add(new double[] {south, west, north, east});
            List<Address> found = new ArrayList<>();
            for (Address a : book)
            {
                if (a.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && a.getLatitude() >= south && a.getLatitude() <= north
                        && a.getLongitude() >= west && a.getLongitude() <= east && found.size() < max) found.add(a);
            }
            return found;
        }

        @Implementation protected List<Address> getFromLocation(double lat, double lon, int max)
        {
            List<Address> found = new ArrayList<>();
            for (Address a : book)
            {
                if (found.isEmpty() || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon) < Math.hypot(found.get(0).getLatitude() - lat, found.get(0).getLongitude() - lon))
                {
                    found.clear();
                    found.add(a);
                }
            }
            return found;
        }
    }
}
