package weather.service;

import android.content.Context;
import android.location.Location;

import app.location.LocationTracker;

import weather.components.preferences.NotificationPreferences;
import weather.variants.SubscriptionUtils;
import weather.widgets.WidgetRegistry;

public final class WeatherScheduler {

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
            if (NotificationPreferences.load(context).ongoingEnabled) {
                WeatherNotifier.postOngoing(context, WeatherNotifier.placeholderNotification(
                        context, WeatherNotifier.HomeStatus.Initial));
            }
        }

        if (LocationTracker.hasLocationPermission(context.getApplicationContext())) {
            try {
                com.google.android.gms.location.e.a(context.getApplicationContext()).b()
                        .a(new com.google.android.gms.f.c() {
                            @Override
                            public final void a() {
                                refreshWeather(context, null);
                            }
                        })
                        .a(new com.google.android.gms.f.d() {
                            @Override
                            public final void a(Object o) {
                                Location location = (Location) o;
                                refreshWeather(context, location);
                            }
                        });
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        refreshWeather(context, null);
    }

    public static void syncSchedules(Context context) {
        if (!shouldUpdate(context)) {
            WeatherAlarmService.cancel(context);
            WeatherNetworkService.cancel(context);
        }

        NotificationPreferences preferences = NotificationPreferences.load(context);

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
            WeatherNotifier.cancelWarning(context);
        }

        if (!preferences.warningsEnabled) {
            WeatherNotifier.cancelEvent(context);
        }
    }

    static void refreshWeather(Context context, Location location) {
        WeatherAlarmService.update(context, location);
        WeatherNetworkService.schedule(context);
        WeatherAlarmService.schedule(context);
    }
}
