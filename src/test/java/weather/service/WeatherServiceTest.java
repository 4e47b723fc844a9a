/*
 * Robolectric tests of the background work. Each test drives an entry point directly:
 * WeatherScheduler, WeatherNetworkService, WeatherAlarmService, a widget provider, or receivers
 * resolved from the manifest. It then reads the outcome back from the shadows of
 * NotificationManager, AlarmManager and AppWidgetManager and from the application's log of sent
 * broadcasts. A WeatherApiServer started once for the class answers the network requests. As the
 * tests read them, notification id 0 is the ongoing weather card, 1 is the warning and 2 is the
 * rain alert.
 */
package weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import elrivik.geo.GeoPoint;
import weather.components.places.Device;
import weather.components.preferences.NotificationPreferences;
import weather.stubserver.WeatherApiServer;
import weather.variants.billing.SubscriptionStore;
import weather.widgets.WidgetRegistry;
import weather.widgets.providers.WidgetHandler;
import weather.widgets.text.TextWidgetProvider;

/**
 * The background jobs through the services and receivers the manifest declares, fed by the
 * replacement server. St. John's always gets a warning from it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest
{
    /**
     * Altitude 0.
     */
    static final GeoPoint ST_JOHNS = new GeoPoint(47.56, -52.71, 0);
    /**
     * Static, so one server serves every test; it is started in startServer and stopped in
     * stopServer.
     */
    private static final WeatherApiServer server = new WeatherApiServer();

    /**
     * Instance fields are evaluated again for each test, so they pick up that test's application
     * and its fresh shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @BeforeClass public static void startServer() throws Exception
    {
        server.start();
    }

    @AfterClass public static void stopServer()
    {
        server.stop();
    }

    @Before public void enableNotifications()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationPreferences preferences = NotificationPreferences.load(app);
        preferences.locationEnabled = preferences.ongoingEnabled = preferences.warningsEnabled = true;
        NotificationPreferences.save(app, preferences);
    }

    /** Places a text widget fixed on Toronto; it makes the background work run. */
    int placeWidget()
    {
        // The widget exists on the shadow AppWidgetManager before its config is saved in its
        // handler's preferences under its id.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TextWidgetProvider.class, R.layout.widget_blank);
        WidgetHandler.saveConfig(WidgetRegistry.getHandler(TextWidgetProvider.class).getPreferences(app, widget),
                WidgetHandler.createConfig(true, new GeoPoint(43.65, -79.38, 0), "Toronto"));
        return widget;
    }

    /** Hands a broadcast to the receivers the manifest declares for it, as the system does. */
    void deliver(Intent intent) throws Exception
    {
        // Resolving through the package manager means the test fails, with the intent as its
        // message, when no manifest receiver matches. Each matching receiver is then created by
        // reflection through its no-argument constructor and called synchronously.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse(intent.toString(), receivers.isEmpty());
        for (ResolveInfo receiver : receivers)
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /** The last broadcast sent with the action. */
    Intent sent(String action)
    {
        Intent sent = null;
        // The whole broadcast log is scanned, so a later matching broadcast replaces an earlier
        // one. The result is null if none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                sent = intent;
        return sent;
    }

    /** The scheduled alarm whose intent has the action, or null. */
    ShadowAlarmManager.ScheduledAlarm alarm(String action)
    {
        // The first scheduled alarm whose PendingIntent carries an intent with this action is
        // returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm;
        return null;
    }

    /** Fires the alarm's intent into WeatherAlarmService, as its receiver enqueues it. */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm)
    {
        // Uses the intent saved in the alarm's PendingIntent rather than sending it, so the work
        // runs on the test thread right away.
        runAlarmService(shadowOf(alarm.operation).getSavedIntent());
    }

    static void runAlarmService(Intent intent)
    {
        // onHandleWork is called directly between create and destroy, so all the work is finished
        // when this returns.
        ServiceController<WeatherAlarmService> service = Robolectric.buildService(WeatherAlarmService.class).create();
        service.get().onHandleWork(intent);
        service.destroy();
    }

    String text(int id)
    {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Returns null when no notification with this id is posted, which the tests use to check a
        // cancel.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test public void schedulerStartsAndStopsWhatThePreferencesAsk() throws Exception
    {
        // A subscription is saved first, auto-renewing and expiring 86400000 ms (24 hours) from
        // now.
        SubscriptionStore.save(app, "sku", "token", System.currentTimeMillis() + 86400000L, true);
        WeatherScheduler.requestLocationUpdate(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Loading local weather...", text(0));
        // 1200000 ms is a 20-minute repeat.
        assertEquals(1200000L, alarm("com.google.android.gms.gcm.ACTION_TASK_READY").interval);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The location request's PendingIntent is captured now, so its cancellation can be checked
        // after location is turned off.
        PendingIntent updates = shadowOf(locations).getLocationUpdatePendingIntents().get(0);
        // The immediate update goes to WeatherAlarmReceiver, which enqueues the work
        deliver(sent("Action.ImmediateUpdate"));
        // The enqueued work appears as the pending job with id 1000, backed by
        // WeatherAlarmService.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(WeatherAlarmService.class.getName(), job.getService().getClassName());

        NotificationPreferences preferences = NotificationPreferences.load(app);
        preferences.locationEnabled = false;
        NotificationPreferences.save(app, preferences);
        // With location disabled in the saved preferences, syncSchedules is expected to remove the
        // repeating alarm, end the location request and take down the ongoing card.
        WeatherScheduler.syncSchedules(app);

        assertNull(alarm("com.google.android.gms.gcm.ACTION_TASK_READY"));
        // The request ends with its intent, cancelled as the removal builds it anew
        assertTrue(shadowOf(updates).isCanceled());
        assertNull(text(0));
    }

    @Test public void periodicTaskRefreshesNotificationsAndWidgets() throws Exception
    {
        NotifierRuntime.saveLocation(app, System.currentTimeMillis(), ST_JOHNS);
        int widget = placeWidget();
        WeatherNetworkService.scheduleDefault(app);
        // The service is started with the intent that scheduleDefault put into the alarm, so it
        // receives what the alarm would deliver.
        ServiceController<WeatherNetworkService> service = Robolectric.buildService(WeatherNetworkService.class,
                shadowOf(alarm("com.google.android.gms.gcm.ACTION_TASK_READY").operation).getSavedIntent()).create().startCommand(0, 1);
        // Waits up to 600 × 50 ms, which is 30 s of real time, for the service to stop itself
        // after its work is done.
        for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++)
            Thread.sleep(50);
        service.destroy();

        // The card opens with the temperature, as the widget shows it
        assertTrue(text(0).matches("-?\\d+\\D.*"));
        assertEquals("Weather advisory", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        TextView temperature = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widget_temperature);
        assertTrue(temperature.getText().toString().matches("-?\\d+\\D.*"));
    }

    @Test public void aWidgetPlacedAloneAsksForTheUpdateThatFillsIt() throws Exception
    {
        // No saved location or widget config is provided; the device's last known GPS position at
        // St. John's is what the update can use.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Device.location(ST_JOHNS.latitude, ST_JOHNS.longitude));
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TextWidgetProvider.class, R.layout.widget_blank);
        TextWidgetProvider provider = new TextWidgetProvider();
        // The enabled and then update broadcasts go to the provider in the order the system sends
        // them. The idle lets the provider's posted work send the immediate update that the next
        // line runs.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
        shadowOf(Looper.getMainLooper()).idle();

        runAlarmService(sent("Action.ImmediateUpdate"));
        TextView temperature = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widget_temperature);
        assertTrue(temperature.getText().toString().matches("-?\\d+\\D.*"));
    }

    @Test public void locationUpdateRefreshesSooner() throws Exception
    {
        placeWidget();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WeatherAlarmService.startLocationUpdates(app);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(ST_JOHNS.latitude);
        fix.setLongitude(ST_JOHNS.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The location broadcast is addressed explicitly to WeatherAlarmReceiver.
        assertEquals(WeatherAlarmReceiver.class.getName(), sent("Action.Location").getComponent().getClassName());
        runAlarmService(sent("Action.Location"));

        // Handling the fix stores it as the last location.
        assertEquals(ST_JOHNS.latitude, NotifierRuntime.load(app).lastLocation.latitude, 0.001);
        // 300000 ms (5 minutes) against the 20-minute interval of the first test is the sooner
        // refresh that the test name refers to.
        assertEquals(300000L, alarm("com.google.android.gms.gcm.ACTION_TASK_READY").interval);
    }

    @Test public void bootAndAppUpdateRearmTheSchedule() throws Exception
    {
        placeWidget();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED})
        {
            // The refresh is cancelled before each delivery, so the alarm found afterwards must
            // have been armed by that broadcast.
            WeatherNetworkService.cancelRefresh(app);
            deliver(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(action, alarm("com.google.android.gms.gcm.ACTION_TASK_READY"));
        }
    }

    @Test public void alertsAndTheirClearsRemoveOnlyTheirOwnNotification()
    {
        // An immediate refresh at St. John's posts the advisory and arms its clear a day later
        placeWidget();
        Intent update = new Intent("Action.ImmediateUpdate").putExtra("Extra.Immediate.Location", ST_JOHNS);
        runAlarmService(update);
        assertEquals("Weather advisory", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        ShadowAlarmManager.ScheduledAlarm warningClear = alarm("Action.NotifyWarning.Clear");
        // The clear is due 86400000 ms (24 hours) after now on the elapsed-realtime clock, within
        // a one-minute tolerance.
        assertEquals(SystemClock.elapsedRealtime() + 86400000L, warningClear.triggerAtTime, 60000L);

        long now = System.currentTimeMillis();
        Bundle extras = new Bundle();
        extras.putString("Extras.Notify.Event", "Rain");
        WeatherAlarmService.scheduleRainAlert(app, new NotificationSpec(now + 600000L, 1200000L, now + 900000L,
                "Rain starting", "Starting at noon", R.drawable.nic_rain, 0xFF1976D2, extras), new Intent());
        // Firing the rain alarm posts notification 2 with the spec's text; its clear then removes
        // only that id.
        fire(alarm("Action.NotifyRain"));
        assertEquals("Starting at noon", text(2));

        fire(alarm("Action.NotifyRain.Clear"));
        assertNull(text(2));
        assertNotNull(text(1));

        // The warning clear removes id 1 and leaves the ongoing card, id 0, in place.
        fire(warningClear);
        assertNull(text(1));
        assertNotNull(text(0));
    }

    @Test public void threeHoursWithoutDataShowTheUnavailableCard()
    {
        placeWidget();
        WeatherAlarmService.scheduleUnavailableAlarm(app);
        ShadowAlarmManager.ScheduledAlarm unavailable = alarm("Action.Unavailable");
        // 3 × 3600000 ms is 10800000 ms, or three hours, checked within one minute.
        assertEquals(SystemClock.elapsedRealtime() + 3 * 3600000L, unavailable.triggerAtTime, 60000L);

        fire(unavailable);
        assertEquals("Local weather unavailable", text(0));
    }
}
