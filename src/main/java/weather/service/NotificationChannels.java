/*
 * Registers the two notification channels the notifier posts to: an alert channel at default
 * importance with blue lights and no badge, and an ongoing channel at low importance without a
 * badge. It does nothing below API 26, where channels do not exist.
 */
package weather.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.rainbreak.apps.weather.base.R;

public final class NotificationChannels {
  public static void createChannels(Context context) {
    // Creating a channel whose ID already exists is allowed, so this can run on every start; the
    // IDs must stay equal to the ones the notification builders pass.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      NotificationChannel channel;

      channel = new NotificationChannel("weather_alerts", context.getString(R.string.notify_channel_events_name), NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(context.getString(R.string.notify_channel_events_description));
      channel.setLightColor(Color.BLUE);
      channel.enableLights(true);
      channel.setShowBadge(false);
      manager.createNotificationChannel(channel);

      channel = new NotificationChannel("weather_ongoing", context.getString(R.string.notify_channel_ongoing_name), NotificationManager.IMPORTANCE_LOW);
      channel.setDescription(context.getString(R.string.notify_channel_ongoing_description));
      channel.setShowBadge(false);
      manager.createNotificationChannel(channel);
    }
  }
}
