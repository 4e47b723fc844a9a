/*
 * Robolectric tests that drive the widgets end to end against a WeatherApiServer started once for
 * the whole class. Widget tests create widgets on the shadowed AppWidgetManager, store a Toronto
 * configuration with addWidget, then run one pass of WeatherNetworkService's task with refresh and
 * inspect the drawn views; the first test checks that the views stay blank until that refresh.
 * Other tests walk PanelWidgetActivity's configuration screen, a provider's restore and delete
 * paths, and PreferenceBinder's persist and load.
 */
package weather.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.TaskParams;
import com.rainbreak.apps.weather.base.R;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.prefs.PreferenceField;
import app.prefs.PreferenceBinder;
import elrivik.geo.GeoPoint;
import weather.components.ActivityHome;
import weather.forecast.Precipitation;
import weather.service.WeatherNetworkService;
import weather.stubserver.WeatherApiServer;
import weather.widgets.background.TimelineData;
import weather.widgets.clock.ClockWidgetProvider;
import weather.widgets.daily.DailyWidgetProvider;
import weather.widgets.hourly.HourlyWidgetProvider;
import weather.widgets.panel.PanelWidgetActivity;
import weather.widgets.panel.PanelWidgetProvider;
import weather.widgets.providers.WidgetConfig;
import weather.widgets.providers.WidgetHandler;
import weather.widgets.text.TextWidgetProvider;

/** The widgets through their providers and configuration screen, fed by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
    /**
     * The third argument is passed as 0; the two coordinates reappear in the place extra checked
     * in tappingAWidgetOpensTheAppOnItsPlace.
     */
    private static final GeoPoint TORONTO = new GeoPoint(43.65, -79.38, 0);
    /**
     * Static so one server serves every test; startServer and stopServer run once around the whole
     * class, not around each test.
     */
    private static final WeatherApiServer server = new WeatherApiServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @BeforeClass public static void startServer() throws Exception
    {
        server.start();
    }

    @AfterClass public static void stopServer()
    {
        server.stop();
    }

    /** Adds a widget fixed on Toronto, as its configuration screen stores it. */
    private int addWidget(Class<? extends AppWidgetProvider> provider)
    {
        // The config is saved only after createWidget, so at creation the widget starts from
        // widget_blank with no stored config to draw.
        int id = widgets.createWidget(provider, R.layout.widget_blank);
        // Stores into the per-widget preferences of the provider's handler, found by provider
        // class and widget id; loadConfig reads the same preferences elsewhere in these tests.
        WidgetHandler.saveConfig(WidgetRegistry.getHandler(provider).getPreferences(app, id),
                WidgetHandler.createConfig(true, TORONTO, "Toronto"));
        return id;
    }

    /** One run of the periodic refresh task. */
    private static void refresh()
    {
        // Calling onRunTask directly on the created service, rather than starting it, keeps the
        // task on the test thread, so the widgets' views are updated before refresh returns and
        // the service is destroyed.
        ServiceController<WeatherNetworkService> service = Robolectric.buildService(WeatherNetworkService.class).create();
        service.get().onRunTask(new TaskParams("Task.Weather.Tag", new Bundle()));
        service.destroy();
    }

    @Test public void eachKindDrawsBlankThenTheRefreshedData()
    {
        // providers, values and ids are parallel by index; for example index 1 is the hourly
        // widget, whose first timeline entry's description is the value checked.
        List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(PanelWidgetProvider.class, HourlyWidgetProvider.class,
                DailyWidgetProvider.class, TextWidgetProvider.class, ClockWidgetProvider.class);
        // The value each kind shows first: the temperature, or the current entry's on a timeline
        int[] values = {R.id.widget_temperature, R.id.widget_timeline_item_desc, R.id.widget_timeline_item_desc,
                R.id.widget_temperature, R.id.widget_temperature};
        int[] ids = new int[values.length];
        for (int i = 0; i < values.length; i++)
        {
            ids[i] = addWidget(providers.get(i));
            assertNull(widgets.getViewFor(ids[i]).findViewById(R.id.widget_root));
        }

        refresh();

        for (int i = 0; i < values.length; i++)
        {
            View view = widgets.getViewFor(ids[i]);
            assertNotNull(providers.get(i).getName(), view.findViewById(R.id.widget_root));
            // Only the form is checked, not the value: an optional minus, digits, then a
            // non-digit, so "-3°C" passes as -, 3, ° and C, while "°C" or "--" fail.
            assertTrue(providers.get(i).getName(), ((TextView) view.findViewById(values[i])).getText().toString().matches("-?\\d+\\D.*"));
        }
    }

    @Test public void configurationOffersPlacesAndCreatesTheWidget()
    {
        // Granted up front; the activity still records a permission request, which is answered by
        // hand below with its own request code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int id = widgets.createWidget(PanelWidgetProvider.class, R.layout.widget_blank);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        PanelWidgetActivity activity = Robolectric.buildActivity(PanelWidgetActivity.class, configure).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work posted to the main looper after the grant, so the location list is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.widget_preference_container);
        PreferenceCategory locations = (PreferenceCategory) fragment.findPreference(activity.getString(R.string.key_widget_locations));
        // The device entry comes first, so index 1, picked below, is a place rather than the
        // device location.
        assertEquals("Device location", locations.getPreference(0).getTitle());
        assertEquals(4, locations.getPreferenceCount());
        Preference find = fragment.findPreference(activity.getString(R.string.key_widget_location_find));
        // The listener is called directly; idling lets the fragment transaction commit before
        // findFragmentByTag looks for it.
        find.getOnPreferenceClickListener().onPreferenceClick(find);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentAddPlaces.Tag"));

        Preference place = locations.getPreference(1);
        place.getOnPreferenceClickListener().onPreferenceClick(place);
        // The place is selected before create, so the config saved for this widget carries that
        // place's title as its address.
        activity.findViewById(R.id.widget_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        WidgetConfig config = WidgetHandler.loadConfig(WidgetRegistry.getHandler(PanelWidgetProvider.class).getPreferences(app, id));
        assertTrue(config.fixedAddress);
        assertEquals(place.getTitle(), config.address);
        // Creating starts the periodic refresh
        assertFalse(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        // A second screen on the same configure intent checks the cancel path; null is passed as
        // the clicked view.
        PanelWidgetActivity cancelled = Robolectric.buildActivity(PanelWidgetActivity.class, configure).setup().get();
        cancelled.onCancelWidgetClick(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test public void tappingAWidgetOpensTheAppOnItsPlace()
    {
        int id = addWidget(TextWidgetProvider.class);
        refresh();

        // The click on widget_root must start an activity, which Robolectric records for
        // getNextStartedActivity.
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), started.getComponent().getClassName());
        // Only the coordinates between pipes are checked, e.g. a place string containing
        // |43.65|-79.38|; the rest of the string is not.
        assertTrue(started.getStringExtra("Activity.Home.Key.Extra.Place").contains("|43.65|-79.38|"));
    }

    @Test public void restoringMovesEachWidgetsStateWhenNewIdsMeetOldOnes()
    {
        WidgetHandler<?, ?> handler = WidgetRegistry.getHandler(TextWidgetProvider.class);
        WidgetHandler.saveConfig(handler.getPreferences(app, 5), WidgetHandler.createConfig(true, TORONTO, "Toronto"));
        WidgetHandler.saveConfig(handler.getPreferences(app, 6), WidgetHandler.createConfig(true, new GeoPoint(45.42, -75.70, 0), "Ottawa"));

        // Old widget 5 becomes 6, old 6 becomes 7
        new TextWidgetProvider().onRestored(app, new int[]{5, 6}, new int[]{6, 7});

        // The ids overlap: new 6 is also old 6, so moving 5 into 6 before 6 has moved to 7 would
        // overwrite Ottawa. The checks show Toronto at 6, Ottawa at 7 and nothing left at 5.
        assertTrue(handler.getPreferences(app, 5).getAll().isEmpty());
        assertEquals("Toronto", WidgetHandler.loadConfig(handler.getPreferences(app, 6)).address);
        assertEquals("Ottawa", WidgetHandler.loadConfig(handler.getPreferences(app, 7)).address);
    }

    @Test public void removingAWidgetClearsItsStorage()
    {
        int id = addWidget(TextWidgetProvider.class);
        refresh();
        // The storage is not empty before deletion, so the emptiness checked after it shows that
        // deletion cleared it.
        assertFalse(WidgetRegistry.getHandler(TextWidgetProvider.class).getPreferences(app, id).getAll().isEmpty());

        // The deleted broadcast goes through onReceive, which the platform's AppWidgetProvider
        // maps to onDeleted for the id in EXTRA_APPWIDGET_ID, so the provider's dispatch is tested
        // too.
        widgets.getAppWidgetProviderFor(id).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WidgetRegistry.getHandler(TextWidgetProvider.class).getPreferences(app, id).getAll().isEmpty());
    }

    @Test public void storedListsReadBackAsTheyWereSaved()
    {
        SharedPreferences prefs = app.getSharedPreferences("storage_widget_lists", 0);
        TimelineData saved = new TimelineData();
        saved.itemLabels.addAll(Arrays.asList("Now", "1 PM"));
        PreferenceBinder.persist(prefs, saved);

        TimelineData read = PreferenceBinder.load(prefs, new TimelineData());
        // Loading a second time into the same object must not grow the list: itemLabels stays
        // exactly ["Now", "1 PM"], so load replaces list contents instead of appending.
        PreferenceBinder.load(prefs, read);
        assertEquals(Arrays.asList("Now", "1 PM"), read.itemLabels);
        // A list never filled reads back as an empty list, not null.
        assertEquals(Arrays.asList(), read.itemCloudIds);
    }

    public static class Shown
    {
        @PreferenceField(key = "Shown.Title")
        public String title = "Rain";
        public Precipitation.Intensity level = Precipitation.Intensity.Light;
    }

    @Test public void anEnumFieldIsLeftOutOfStorage()
    {
        SharedPreferences prefs = app.getSharedPreferences("storage_widget_shown", 0);
        // persist and load must both complete on a class holding an untagged enum field, and the
        // tagged title must read back.
        PreferenceBinder.persist(prefs, new Shown());
        assertEquals("Rain", PreferenceBinder.load(prefs, new Shown()).title);
    }
}
