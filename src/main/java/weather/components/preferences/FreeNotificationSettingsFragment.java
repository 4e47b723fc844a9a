/*
 * Notification settings screen for users whose subscription has expired, backed by the shared
 * Settings.Notifications file and the free-tier XML. While the screen is started it listens for
 * preference changes and, when the location setting changes, records in the onboarding store that
 * the location question was already asked.
 */
package weather.components.preferences;

import android.content.SharedPreferences;

import com.rainbreak.apps.weather.base.R;

import weather.components.onboarding.OnboardingStore;

public final class FreeNotificationSettingsFragment extends SettingsPreferenceFragment {

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			if (getResources().getString(R.string.key_settings_location).equals(key)) {
				OnboardingStore.markAlreadyAsked(getActivity(), "Status.Location");
			}
		}
	};

	@Override
	protected final String getPreferencesName() {
		return "Settings.Notifications";
	}

	@Override
	protected final int getPreferencesXml() {
		return R.xml.settings_notifications_free;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so the listener fires only while the screen
		// is visible.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}

	@Override
	public final void onStop() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
		super.onStop();
	}

}
