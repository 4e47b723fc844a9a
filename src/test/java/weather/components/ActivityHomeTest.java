/*
 * Robolectric tests of the home screen against the replacement weather server, which is started
 * before each test and stopped after it. waitFor idles the main looper in 100 ms steps until a
 * condition holds. settled records the controller for teardown and waits for the splash and
 * progress indicator to disappear. launchAt starts the home screen through Device with the device
 * at a given position. The tests cover the splash and content, the scene's precipitation image,
 * places pinned by intents, the drawer and back handling, search, alert cards, and the error and
 * update-required screens.
 */
package weather.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rainbreak.apps.weather.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import elrivik.geo.GeoPoint;
import weather.components.places.Device;
import weather.components.places.Place;
import weather.components.preferences.AboutSettingsActivity;
import weather.components.preferences.NotificationSettingsActivity;
import weather.components.preferences.WeatherPreferences;
import weather.forecast.Precipitation;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues.WeatherField;
import weather.stubserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    private final WeatherApiServer server = new WeatherApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by settled or by a test, so stopAppAndServer can take the activity down; it stays null
     * when no activity was launched.
     */
    private ActivityController<ActivityHome> controller;

    @Before
    public void startServer() throws Exception {
        this.server.start();
    }

    @After
    public void stopAppAndServer() {
        if (this.controller != null) {
            // The activity goes through pause, stop and destroy before the server stops, and
            // idling then runs whatever those steps posted.
            this.controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        this.server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 100 ms looper time, about 100 s of simulated time. The 20 ms real
        // sleep lets other threads post their results.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(condition.call());
    }

    private static boolean shown(ActivityHome activity, int id) {
        View view = activity.findViewById(id);
        // isShown needs the view and all its ancestors to be visible, so a view inside a hidden
        // container counts as not shown.
        return view != null && view.isShown();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null
        // when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static CharSequence subtitle(ActivityHome activity) {
        return ((Toolbar) activity.findViewById(R.id.view_toolbar)).getSubtitle();
    }

    /**
     * Waits until the home screen shows the weather or an error: the splash and the progress
     * indicator are gone.
     */
    private ActivityHome settled(ActivityController<ActivityHome> controller) throws Exception {
        this.controller = controller;
        final ActivityHome activity = controller.get();
        // view_progress must exist first. Before the layout is inflated, shown is false for both
        // views, and without this check that state would count as settled.
        waitFor(() -> activity.findViewById(R.id.view_progress) != null
                && !shown(activity, R.id.view_progress) && !shown(activity, R.id.main_splash));
        return activity;
    }

    /**
     * Launches the home screen with the device at lat, lon and location switched on.
     */
    private ActivityHome launchAt(double lat, double lon) throws Exception {
        return settled(Device.startHome(Device.location(lat, lon)));
    }

    @Test
    public void launchShowsSplashThenWeatherForDevicePlace() throws Exception {
        this.controller = Device.startHome(Device.location(44.87, -63.72));
        ActivityHome activity = this.controller.get();
        // Checked right after setup, before any idling, while the splash is still up.
        assertTrue(shown(activity, R.id.main_splash));

        // Idles until the weather container is shown, after which the splash is expected to be
        // gone and the content visible.
        waitFor(() -> shown(activity, R.id.view_weather_container));
        assertFalse(shown(activity, R.id.main_splash));
        assertTrue(shown(activity, R.id.main_content));
        assertTrue(shown(activity, R.id.view_content_background));
        assertTrue(((TextView) activity.findViewById(R.id.view_timestamp)).getText().toString().startsWith("Issued "));
        assertEquals("Halifax, NS", subtitle(activity));
    }

    @Test
    public void sceneDrawsThunderFallingWithSnowAsRain() throws Exception {
        ActivityHome activity = launchAt(44.87, -63.72);
        FragmentWeatherRoot root = (FragmentWeatherRoot) ((HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Fragment.Tag.HomeWeather")).getChildFragmentManager().findFragmentById(R.id.home_weather);
        // The test edits the shown state in place and binds it again, instead of loading new data.
        WeatherState now = root.weather;
        // 80 is the chance of precipitation. With light snow and moderate thunder both present,
        // the scene is expected to show the rain image.
        now.conditions.conditions.put(WeatherField.Pop, 80);
        now.conditions.conditions.put(WeatherField.Precipitation, new Precipitation[]{
                new Precipitation(PrecipType.Snow, Intensity.Light, 80), new Precipitation(PrecipType.Thunder, Intensity.Moderate, 80)});
        root.bindWeather(now, false);
        ImageView precip = (ImageView) activity.findViewById(R.id.scene_weather_precip);
        // getCreatedFromResId reports which resource the drawable was loaded from.
        assertEquals(R.mipmap.land_scene_precip_rain, shadowOf(precip.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hourlyPageTakesWeatherBeforeItsViewIsInflated() {
        WeatherState state = new WeatherState();
        state.markFinished();
        // The fragment was never attached, so it has no view; the test passes as long as binding a
        // finished empty state does not throw.
        new HourlyFragment().bindWeather(state, true);
    }

    @Test
    public void intentPinsPlaceAndNewIntentPinsAnother() throws Exception {
        // The subtitle is expected to equal the third argument, not the two-line text in the
        // second.
        Place toronto = new Place(new GeoPoint(43.74, -79.37, 0), "Toronto, ON\nCanada", "Toronto, ON", false);
        ActivityHome activity = settled(Robolectric.buildActivity(ActivityHome.class, ActivityHome.createIntentForPlace(this.context, toronto)).setup());
        assertEquals("Toronto, ON", subtitle(activity));

        // Delivered as a new intent to the running activity rather than as a new launch; the
        // subtitle changes later, so the test waits for it.
        this.controller.newIntent(ActivityHome.createIntentForQuery(this.context, new GeoPoint(49.25, -123.12, 0), "Vancouver"));
        waitFor(() -> "Vancouver".contentEquals(subtitle(activity)));
    }

    @Test
    public void backClosesOpenDrawerFirst() throws Exception {
        ActivityHome activity = launchAt(44.87, -63.72);
        DrawerLayout drawer = activity.getDrawer();
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back press is expected to close the drawer and leave the activity running.
        activity.onBackPressed();
        // computeScroll stands in for the frames the display would draw while the drawer slides.
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerSelectsPlacesSwitchesUnitsAndOpensAboutAndSettings() throws Exception {
        ActivityHome activity = launchAt(44.87, -63.72);
        Menu menu = ((NavigationView) activity.findViewById(R.id.home_drawer)).getMenu();
        // The first recent entry is expected to name the device's place through the nearby title
        // format.
        assertEquals(activity.getString(R.string.title_nearby_named, "Halifax, NS"), menu.findItem(R.id.nav_item_recent_0).getTitle().toString());
        MenuItem other = menu.findItem(R.id.nav_item_recent_1);
        String otherName = other.getTitle().toString();

        // Picking the second recent place should load it and leave its menu entry checked.
        menu.performIdentifierAction(R.id.nav_item_recent_1, 0);
        waitFor(() -> otherName.contentEquals(subtitle(activity)));
        menu = ((NavigationView) activity.findViewById(R.id.home_drawer)).getMenu();
        assertTrue(menu.findItem(R.id.nav_item_recent_1).isChecked());

        // The current units are read first, so the test works whichever system is stored; toggling
        // twice must return to it.
        UnitSystem units = UnitSystem.getCurrent();
        CompoundButton unitsSwitch = (CompoundButton) menu.findItem(R.id.nav_item_units).getActionView();
        unitsSwitch.toggle();
        assertEquals(units == UnitSystem.Metric ? UnitSystem.Imperial : UnitSystem.Metric, WeatherPreferences.load(activity).units);
        unitsSwitch.toggle();
        assertEquals(units, WeatherPreferences.load(activity).units);

        menu.performIdentifierAction(R.id.nav_item_about, 0);
        // getNextStartedActivity takes each intent off Robolectric's queue, so the two calls check
        // the starts in order.
        assertEquals(AboutSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_item_settings, 0);
        assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchMenuOpensPlacesDialog() throws Exception {
        ActivityHome activity = launchAt(44.87, -63.72);

        // clickMenuItem returns whether the menu item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment.Tag.HomeWeather");
        // The places dialog is expected as a child fragment of the home fragment, under its tag.
        assertNotNull(home.getChildFragmentManager().findFragmentByTag("FragmentAddPlaces.Tag"));
    }

    @Test
    public void alertCardsFlipAndTapShowsDetails() throws Exception {
        // The replacement server's St. John's always has a warning in the next 24 hours.
        ActivityHome activity = launchAt(47.57, -52.73);
        View panel = activity.findViewById(R.id.weather_alerts_container);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.alerts_flipper);
        waitFor(panel::isShown);
        assertTrue(((TextView) flipper.getChildAt(0)).getText().toString().contains("WARNING"));
        // Flipping is expected only when there is more than one card.
        assertEquals(flipper.getChildCount() > 1, flipper.isFlipping());
        assertEquals(activity.getResources().getColor(R.color.alertBackground),
                ((CardView) activity.findViewById(R.id.weather_alerts_bg)).getCardBackgroundColor().getDefaultColor());

        // The click is expected to open a dialog whose WebView has loaded the warnings page; only
        // the end of the URL is checked.
        panel.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/warnings/nl#wb-cont"));
    }

    @Test
    public void errorShowsMessageAndRetryLoadsAgain() throws Exception {
        // A 503 from the forecast endpoint is expected to show the maintenance message.
        this.server.forecastStatus = 503;
        ActivityHome activity = launchAt(44.87, -63.72);
        assertTrue(shown(activity, R.id.view_error_container));
        assertEquals(activity.getString(R.string.error_weather_maintenance),
                ((TextView) activity.findViewById(R.id.view_error_message)).getText().toString());

        // Restoring 200 before the retry lets the next load succeed.
        this.server.forecastStatus = 200;
        activity.findViewById(R.id.view_error_retry).performClick();
        waitFor(() -> shown(activity, R.id.view_weather_container));
    }

    @Test
    public void updateRequiredOpensStorePage() throws Exception {
        // A server version of 4 is expected to make the app report that an update is required.
        this.server.version = 4;
        ActivityHome activity = launchAt(44.87, -63.72);
        assertEquals(activity.getString(R.string.error_weather_update_required),
                ((TextView) activity.findViewById(R.id.view_error_message)).getText().toString());

        // On this screen the retry button is expected to open the app's market page instead of
        // loading again.
        activity.findViewById(R.id.view_error_retry).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
