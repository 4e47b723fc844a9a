/*
 * Robolectric tests of location handling. Fixes from a shadowed LocationManager are expected to
 * reach LocationTracker.locationFilter, turning updates off is expected to clear it, and
 * LocationUtils.isBetterLocation is expected to reject a fix at the same spot until the interval
 * has passed. fix builds a GPS fix with 20 m accuracy stamped with the current wall-clock and
 * elapsed times. startedWithLastFix grants fine location and seeds the last known fix before the
 * activity exists, so the tracker taken from that activity finds both already in place.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.LocationRequest;

import app.lifecycle.LifetimeActivity;
import app.lifecycle.LifetimeModel;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest
{
    public static class OwnerActivity extends LifetimeActivity {}

    private static Location fix(double lat, double lon)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20f);
        // Both clocks are stamped. The interval test moves only the elapsed time and changes the
        // outcome, so age is judged on elapsed time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A started activity on a device that allows location and last knew the given fix. */
    private static OwnerActivity startedWithLastFix(LocationManager locationManager, Location last)
    {
        // Granted and seeded before setup, so they are in place when the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return Robolectric.buildActivity(OwnerActivity.class).setup().get();
    }

    @Test public void deviceLocationReachesLocationFilter()
    {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        OwnerActivity activity = startedWithLastFix(locationManager, fix(45.42, -75.70));

        // Wired as ActivityHome does: a 10-minute, 50-metre request, then updates turned on.
        LocationTracker tracker = LifetimeModel.get(activity, LocationTracker.class);
        // The values are in milliseconds: 180000 is a three-minute fastest interval and 600000 a
        // ten-minute interval; 50 is in metres.
        tracker.request = new LocationRequest().setFastestInterval(180000L).setInterval(600000L).setSmallestDisplacement(50.0f);
        List<Location> seen = new ArrayList<>();
        tracker.locationFilter.observe(activity, seen::add);
        // With permission held and updates switched on, updateEnabled is expected to return true.
        assertTrue(tracker.updateEnabled(app, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The newest delivered value is at the end of the list; here it is expected to be the
        // seeded last-known fix.
        assertEquals(45.42, seen.get(seen.size() - 1).getLatitude(), 1e-9);

        // An update 60 km away arrives through the registered callback
        SystemClock.sleep(1000);
        shadowOf(locationManager).simulateLocation(fix(45.50, -73.57));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the longitude is checked, which differs clearly between the two fixes.
        assertEquals(-73.57, seen.get(seen.size() - 1).getLongitude(), 1e-9);
    }

    @Test public void switchingLocationOffBeforeARequestIsSetClearsTheLocation()
    {
        Application app = RuntimeEnvironment.getApplication();
        OwnerActivity activity = startedWithLastFix((LocationManager) app.getSystemService(Context.LOCATION_SERVICE), fix(45.42, -75.70));

        // As the location prompt does: no request set, updates turned on, then off
        LocationTracker tracker = LifetimeModel.get(activity, LocationTracker.class);
        tracker.updateEnabled(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.42, tracker.locationFilter.getValue().getLatitude(), 1e-9);
        tracker.updateEnabled(app, false);
        // With no request set, turning updates off must clear the value at once, without idling
        // the looper.
        assertNull(tracker.locationFilter.getValue());
    }

    @Test public void aFixAtTheSameSpotWinsOnlyOnceTheIntervalHasPassed()
    {
        Location first = fix(45.42, -75.70);
        Location later = fix(45.42, -75.70);
        // Same spot and accuracy: two minutes into a 10-minute interval, then eleven
        later.setElapsedRealtimeNanos(first.getElapsedRealtimeNanos() + 120_000_000_000L);
        assertFalse(LocationUtils.isBetterLocation(first, later, 600000L, 50.0f));
        // 660_000_000_000 ns is 660 s, longer than the 600000 ms interval, so the later fix wins
        // on age alone.
        later.setElapsedRealtimeNanos(first.getElapsedRealtimeNanos() + 660_000_000_000L);
        assertTrue(LocationUtils.isBetterLocation(first, later, 600000L, 50.0f));
    }
}
