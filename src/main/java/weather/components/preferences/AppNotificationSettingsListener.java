/*
 * Preference click handler that opens the system notification settings screen for the activity's
 * own package.
 */
package weather.components.preferences;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

/**
 * Opens the system notification settings of this app (Android O and newer).
 */
public final class AppNotificationSettingsListener implements Preference.OnPreferenceClickListener {

	private final Activity activity;

	public AppNotificationSettingsListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		// The package extra selects whose settings open. Returning true marks the click as
		// handled.
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.getPackageName());
		this.activity.startActivity(intent);
		return true;
	}

}
