/*
 * Runs the app once from start to finish under Robolectric with native graphics. Order matters:
 * the screen qualifiers, server, permission, saved location switch and the simulated network fix
 * all have to be in place before the activity is built. The main looper is then pumped until
 * waiting finds no splash and no progress bar for ten rounds in a row, or until a minute has
 * passed. After that the decor view is drawn into a bitmap and saved as a PNG, and printTexts
 * walks the same tree.
 */
package weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import weather.components.ActivityHome;
import weather.components.preferences.NotificationPreferences;
import weather.stubserver.WeatherApiServer;

/**
 * Starts the app the way Android would, under Robolectric: the replacement server, then the launcher
 * activity (or the one named by -Dstart.activity) with the device at -Dstart.location=lat,lon and
 * location switched on in the app, on a phone screen (or the one -Dstart.qualifiers names). Once the weather is shown it saves a PNG of the screen under
 * target/ and prints the texts shown.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Qualifiers must be set before the application and activity are built, because they
        // decide the configuration that resources are loaded with.
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w360dp-h640dp-xhdpi"));
        WeatherApiServer server = new WeatherApiServer();
        // The server is stopped only at the very end of the method.
        System.out.println("Replacement server: " + server.start());

        // The value is split on its comma; a value with no comma throws
        // ArrayIndexOutOfBoundsException when at[1] is read.
        String[] at = System.getProperty("start.location", "44.87,-63.72").split(",");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationPreferences prefs = NotificationPreferences.load(app);
        prefs.locationEnabled = true;
        // Saved before the activity is built, so the app reads location as switched on from its
        // first launch.
        NotificationPreferences.save(app, prefs);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(Double.parseDouble(at[0].trim()));
        location.setLongitude(Double.parseDouble(at[1].trim()));
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the fix is simulated on it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);

        // A class named in the property that is not an Activity fails here with
        // ClassCastException, before anything is built.
        Class<? extends Activity> type = Class.forName(System.getProperty("start.activity", ActivityHome.class.getName())).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits while the splash or a progress indicator shows, then a little more for the rest.
        long end = System.currentTimeMillis() + 60000;
        // Counts rounds in a row with nothing waiting; any visible splash or progress bar resets
        // the count to 0.
        int settled = 0;
        while (settled < 10 && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock on by 100 ms and runs whatever falls due. The real
            // sleep gives other threads time to post their results to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            settled = waiting(root) ? 0 : settled + 1;
        }

        // The bitmap takes the decor view's laid-out size; a view with width or height 0 would
        // make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity, for example start-ActivityHome.png for the default.
        File png = new File("target", "start-" + type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Texts shown:");
        printTexts(root);
        server.stop();
    }

    /**
     * Searches the shown views depth first and returns true at the first visible ProgressBar or
     * splash view; a hidden view cuts off its whole subtree.
     */
    private static boolean waiting(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ProgressBar || view.getId() == R.id.main_splash) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (waiting(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // Views that are hidden or entirely off screen are skipped along with their children;
        // getGlobalVisibleRect needs a Rect to fill, which is then thrown away.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are not printed, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
