/*
 * Runs the real home activity under Robolectric for a device at a given latitude and longitude,
 * and lets tests reach into what it shows. The constructor grants fine location, turns location on
 * in the saved notification preferences and records a network fix on the shadow location manager.
 * All of that happens before the activity is built, so it is in place when the activity starts.
 * The constructor then blocks until the TodayAdapter list has items. After that, list, card, text
 * and fragment search the live view tree or fragment managers, while idle and waitFor advance the
 * paused main looper so queued work runs.
 */
package weather.components.today;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import weather.components.ActivityHome;
import weather.components.preferences.NotificationPreferences;

/**
 * The real weather screen for a device at a place: launch, wait, and find the pages' lists, cards
 * and fragments.
 */
final class WeatherScreen {
    /**
     * Built with setup(), so it is already created, started and resumed; list and fragment start
     * their searches from its window and its fragment manager.
     */
    final ActivityHome activity;

    WeatherScreen(double lat, double lon) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationPreferences prefs = NotificationPreferences.load(context);
        prefs.locationEnabled = true;
        NotificationPreferences.save(context, prefs);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20f);
        // Both clocks are stamped with the current time, so the fix carries a wall-clock time and
        // an elapsed-realtime time taken together.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        this.activity = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // list is called a second time only after the first call proved non-null; before the
        // adapter has items the condition is false and waitFor keeps idling.
        waitFor(() -> list(TodayAdapter.class) != null && list(TodayAdapter.class).getAdapter().getItemCount() > 0);
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due, so a
        // delayed post of 300 ms runs under idle(500).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls at most 1000 times. Each round advances the looper 100 ms of simulated time and sleeps
     * 20 ms of real time so other threads can progress, which bounds the wait at about 100 s
     * simulated and 20 s real. The closing assert checks the condition once more and fails the
     * test if it is still false.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The page list whose adapter is of the given type. */
    RecyclerView list(Class<?> adapterType) {
        return find(this.activity.getWindow().getDecorView(), adapterType);
    }

    private static RecyclerView find(View view, Class<?> adapterType) {
        // isInstance is false for a null adapter, so a RecyclerView with no adapter is passed over
        // and its children are still searched.
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        // Children are searched depth first in index order, so the first matching list in that
        // order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list to the card and returns its holder. */
    static <T> T card(RecyclerView list, int position, Class<T> type) {
        list.scrollToPosition(position);
        // The half-second idle lets the scroll's layout pass bind the holder. If the position is
        // still not laid out, findViewHolderForAdapterPosition gives null and the cast passes that
        // null through.
        idle(500);
        return type.cast(list.findViewHolderForAdapterPosition(position));
    }

    static String text(View root, int id) {
        // Assumes the id exists under root and names a TextView; any other view type fails the
        // cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The fragment of the given type anywhere under the activity. */
    <T extends Fragment> T fragment(Class<T> type) {
        // Searches the activity's fragments and then, recursively, their child fragments.
        return find(this.activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only fragments with a host are descended into, because the support library's
            // getChildFragmentManager throws for a fragment that is not attached.
            T found = f.getHost() != null ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
