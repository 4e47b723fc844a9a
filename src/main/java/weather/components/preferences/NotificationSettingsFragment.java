/*
 * Full notification settings screen, editing the Settings.Notifications file through the
 * settings_notifications XML. While started, a listener maps changes of the location, ongoing,
 * warnings and rain alert keys to onboarding status keys and marks each one as already asked. When
 * the fragment is destroyed it resyncs the weather schedules and requests a location update, so
 * the edited settings take effect once the user leaves.
 */
package weather.components.preferences;

import android.content.SharedPreferences;

import com.rainbreak.apps.weather.base.R;

import weather.components.onboarding.OnboardingStore;
import weather.service.WeatherScheduler;

public final class NotificationSettingsFragment extends SettingsPreferenceFragment {

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			String askedKey;
			if (getResources().getString(R.string.key_settings_location).equals(key)) {
				askedKey = "Status.Location";
			} else if (getResources().getString(R.string.key_notifications_ongoing).equals(key)) {
				askedKey = "Status.Notifications.Widget";
			} else if (getResources().getString(R.string.key_notifications_warnings).equals(key)) {
				askedKey = "Status.Notifications.Advisories";
			} else if (getResources().getString(R.string.key_notifications_rain_alerts).equals(key)) {
				askedKey = "Status.Notifications.Incoming";
			} else {
				// Changes to any other key, such as sound or vibrate, do not touch the onboarding
				// store.
				return;
			}

			OnboardingStore.markAlreadyAsked(getActivity(), askedKey);
		}
	};

	@Override
	protected final String getPreferencesName() {
		return "Settings.Notifications";
	}

	@Override
	protected final int getPreferencesXml() {
		return R.xml.settings_notifications;
	}

	@Override
	public final void onDestroy() {
		// These run before super.onDestroy, while the fragment is still attached to its activity,
		// so getActivity returns the host.
		WeatherScheduler.syncSchedules(getActivity());
		WeatherScheduler.requestLocationUpdate(getActivity());
		super.onDestroy();
	}

	@Override
	public final void onStart() {
		super.onStart();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}

	@Override
	public final void onStop() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
		super.onStop();
	}
	
}
