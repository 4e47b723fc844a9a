/*
 * Base for the notification settings screens: each subclass names a shared preferences file and an
 * XML resource, and onCreate binds the preference manager to that private file before inflating
 * the XML, then adjusts the location switch and app settings entry if the XML contains them.
 */
package weather.components.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.rainbreak.apps.weather.base.R;

import app.location.LocationTracker;

public abstract class SettingsPreferenceFragment extends PreferenceFragment {

	protected abstract String getPreferencesName();
	protected abstract int getPreferencesXml();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Name and mode must be set before addPreferencesFromResource so the inflated preferences
		// read and write this file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(getPreferencesName());
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(getPreferencesXml());

		Preference preference = findPreference(getResources().getString(R.string.key_settings_location));
		if (preference != null) {
			// The location switch is disabled unless the app currently has location permission.
			preference.setEnabled(LocationTracker.hasLocationPermission(getActivity()));
		}

		preference = findPreference(getResources().getString(R.string.key_notifications_app_settings));
		if (preference != null) {
			final Activity activity = getActivity();
			// Below Android O the app settings entry gets no click listener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				preference.setOnPreferenceClickListener(new AppNotificationSettingsListener(activity));
			}
		}
	}

}
