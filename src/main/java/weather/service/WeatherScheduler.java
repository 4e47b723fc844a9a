/*
 * Decides whether background weather work is needed and starts or stops it. Work is needed when
 * notifications are enabled under a live subscription, or when any widget exists.
 * requestLocationUpdate posts a placeholder ongoing notification and asks the fused location
 * provider for the last known location. It hands that location, or null, to refreshWeather, which
 * sends an immediate update, schedules the default network refresh and starts location updates.
 * syncSchedules is the teardown side: it stops that work and cancels each notification whose
 * preference is off.
 */
package weather.service;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.location.LocationTracker;

import weather.components.preferences.NotificationPreferences;
import weather.variants.SubscriptionUtils;
import weather.widgets.WidgetRegistry;

public final class WeatherScheduler {

    /**
     * Notifications count only while the subscription is inside its grace window. Widgets keep
     * updates needed whatever the subscription state.
     */
    public static boolean shouldUpdate(Context context) {
        boolean canNotify = !SubscriptionUtils.isSubscriptionExpired(context)
                && NotificationPreferences.load(context).shouldNotify();
        boolean canWidget = WidgetRegistry.hasWidgets(context);
        return canNotify || canWidget;
    }

    public static void requestLocationUpdate(Context context) {
        if (!shouldUpdate(context)) {
            return;
        }

        NotificationPreferences prefs = NotificationPreferences.load(context);
        if (prefs.shouldNotify()) {
            NotificationChannels.createChannels(context);
            // The ongoing notification is posted in its Initial placeholder state before any
            // location or weather is known.
            if (NotificationPreferences.load(context).ongoingEnabled) {
                WeatherNotifier.postOngoing(context, WeatherNotifier.placeholderNotification(
                        context, WeatherNotifier.HomeStatus.Initial));
            }
        }

        // Without permission, or when the call throws SecurityException, control falls through to
        // refreshWeather with a null location.
        if (LocationTracker.hasLocationPermission(context.getApplicationContext())) {
            try {
                LocationServices.getFusedLocationProviderClient(context.getApplicationContext()).getLastLocation()
                        .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public final void onCanceled() {
                                refreshWeather(context, null);
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public final void onSuccess(Location location) {
                                refreshWeather(context, location);
                            }
                        });
                // Returning here leaves the refresh to the listeners, which run later. A cancelled
                // task still refreshes, using a null location.
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        refreshWeather(context, null);
    }

    /**
     * There is no return after stopping the work, so the notification cancelling below also runs
     * when updates are no longer needed.
     */
    public static void syncSchedules(Context context) {
        if (!shouldUpdate(context)) {
            WeatherAlarmService.stopLocationUpdates(context);
            WeatherNetworkService.cancelRefresh(context);
        }

        NotificationPreferences preferences = NotificationPreferences.load(context);

        // With notifications off, all three kinds are cancelled at once. Otherwise each kind is
        // cancelled only when its own preference is off.
        if (!preferences.shouldNotify()) {
            WeatherNotifier.cancelOngoing(context);
            WeatherNotifier.cancelWarning(context);
            WeatherNotifier.cancelEvent(context);
            return;
        }

        if (!preferences.ongoingEnabled) {
            WeatherNotifier.cancelOngoing(context);
        }

        if (!preferences.hasRainAlertEnabled()) {
            WeatherNotifier.cancelEvent(context);
        }

        if (!preferences.warningsEnabled) {
            WeatherNotifier.cancelWarning(context);
        }
    }

    /**
     * The immediate update uses the given location, which may be null. The periodic refresh and
     * location updates are then started.
     */
    static void refreshWeather(Context context, Location location) {
        WeatherAlarmService.sendImmediateUpdate(context, location);
        WeatherNetworkService.scheduleDefault(context);
        WeatherAlarmService.startLocationUpdates(context);
    }
}
