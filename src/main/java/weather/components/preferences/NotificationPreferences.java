/*
 * Snapshot of the notification settings, read from and written to the Settings.Notifications
 * shared preferences that the notification settings fragments also edit. load seeds the file with
 * XML defaults on first use, then copies each key into a new instance, keeping the field
 * initialisers as fallbacks; save writes the fields back. Rain lead times are stored as
 * whole-minute strings and held here in milliseconds. A static lock serialises load and save
 * within the process.
 */
package weather.components.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rainbreak.apps.weather.base.R;

public final class NotificationPreferences {

	/**
	 * Shared by load and save so a first-run reset cannot interleave with a write.
	 */
	private static final Object LOCK = new Object();

	public boolean locationEnabled = false;
	public boolean warningsEnabled = false;
	public boolean ongoingEnabled = false;
	public boolean vibrateEnabled = false;
	public String playSound = "";
	public boolean blinkEnabled = true;
	public boolean rainAlertsEnabled = false;
	/**
	 * Default start lead time of 15 minutes, which is 900000 ms.
	 */
	public long rainStartMillis = 15 * 60 * 1000L;
	/**
	 * A negative lead time is what hasRainAlertEnabled treats as that alert being off.
	 */
	public long rainStopMillis = -60 * 1000L;

	private NotificationPreferences() {}

	/**
	 * Reads a string preference holding whole minutes and converts it to milliseconds, e.g. "20"
	 * gives 1200000 and "-1" gives -60000; an empty or non-numeric value falls back to def.
	 */
	private static long readMinutesPreference(Context context, SharedPreferences preferences, int resId, long def) {
		String value = preferences.getString(context.getResources().getString(resId), "");
		if (!value.isEmpty()) {
			try {
				return Integer.parseInt(value) * (60 * 1000L);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		return def;
	}

	public static NotificationPreferences load(Context context) {
		synchronized (LOCK) {
			SharedPreferences preferences = context.getSharedPreferences("Settings.Notifications", Context.MODE_PRIVATE);

			// A missing version marks a fresh or wiped file: it is cleared, filled with the
			// defaults declared in settings_notifications and stamped with version 4. Any stored
			// version, whatever its value, skips this block.
			int preferencesVersion = preferences.getInt("Settings.Notifications.Version", -1);
			if (preferencesVersion == -1) {
				preferences.edit().clear().apply();
				// The final true makes the defaults be read again even if the library has already
				// recorded applying them.
				PreferenceManager.setDefaultValues(context, "Settings.Notifications", Context.MODE_PRIVATE, R.xml.settings_notifications, true);
				preferences.edit().putInt("Settings.Notifications.Version", 4).apply();
			}

			NotificationPreferences notificationPreferences = new NotificationPreferences();
			// Each read passes the current field value as its default, so keys absent from the
			// file keep the initialisers above.
			notificationPreferences.locationEnabled = preferences.getBoolean(context.getString(R.string.key_settings_location), notificationPreferences.locationEnabled);
			notificationPreferences.ongoingEnabled = preferences.getBoolean(context.getResources().getString(R.string.key_notifications_ongoing), notificationPreferences.ongoingEnabled);
			notificationPreferences.warningsEnabled = preferences.getBoolean(context.getString(R.string.key_notifications_warnings), notificationPreferences.warningsEnabled);
			notificationPreferences.rainAlertsEnabled = preferences.getBoolean(context.getString(R.string.key_notifications_rain_alerts), notificationPreferences.rainAlertsEnabled);
			notificationPreferences.rainStartMillis = readMinutesPreference(context, preferences, R.string.key_notifications_rain_start, notificationPreferences.rainStartMillis);
			notificationPreferences.rainStopMillis = readMinutesPreference(context, preferences, R.string.key_notifications_rain_stop, notificationPreferences.rainStopMillis);
			notificationPreferences.playSound = preferences.getString(context.getResources().getString(R.string.key_notifications_play_sound), notificationPreferences.playSound);
			notificationPreferences.blinkEnabled = preferences.getBoolean(context.getResources().getString(R.string.key_notifications_blink), notificationPreferences.blinkEnabled);
			notificationPreferences.vibrateEnabled = preferences.getBoolean(context.getResources().getString(R.string.key_notifications_vibrate), notificationPreferences.vibrateEnabled);

			return notificationPreferences;
		}
	}
	
	public static void save(Context context, NotificationPreferences notificationPreferences) {
		synchronized (LOCK) {
			SharedPreferences.Editor edit = context.getSharedPreferences("Settings.Notifications", Context.MODE_PRIVATE).edit();
			edit.putBoolean(context.getResources().getString(R.string.key_settings_location), notificationPreferences.locationEnabled);
			edit.putBoolean(context.getResources().getString(R.string.key_notifications_ongoing), notificationPreferences.ongoingEnabled);
			edit.putBoolean(context.getString(R.string.key_notifications_warnings), notificationPreferences.warningsEnabled);
			edit.putBoolean(context.getString(R.string.key_notifications_rain_alerts), notificationPreferences.rainAlertsEnabled);
			// Integer division truncates toward zero when converting to minutes, e.g. 90000 ms is
			// stored as 1 and read back as 60000.
			edit.putString(context.getString(R.string.key_notifications_rain_start), Long.toString(notificationPreferences.rainStartMillis / (1000L * 60L)));
			edit.putString(context.getString(R.string.key_notifications_rain_stop), Long.toString(notificationPreferences.rainStopMillis / (1000L * 60L)));
			edit.putString(context.getResources().getString(R.string.key_notifications_play_sound), notificationPreferences.playSound);
			edit.putBoolean(context.getResources().getString(R.string.key_notifications_blink), notificationPreferences.blinkEnabled);
			edit.putBoolean(context.getResources().getString(R.string.key_notifications_vibrate), notificationPreferences.vibrateEnabled);
			edit.apply();
		}
	}

	/**
	 * Requires the location setting plus at least one kind of notification, e.g. location on,
	 * ongoing and warnings off, rain alerts on with a 15-minute start still returns true.
	 */
	public final boolean shouldNotify() {
		return locationEnabled && (ongoingEnabled || warningsEnabled || hasRainAlertEnabled());
	}

	/**
	 * Rain alerts count only when switched on and at least one lead time is non-negative; with the
	 * defaults start is 900000, so the result follows rainAlertsEnabled.
	 */
	public final boolean hasRainAlertEnabled() {
		return (rainAlertsEnabled && rainStartMillis >= 0)
				|| (rainAlertsEnabled && rainStopMillis >= 0);
	}
}
