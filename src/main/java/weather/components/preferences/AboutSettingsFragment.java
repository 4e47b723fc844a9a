/*
 * Builds the about screen from two preference resources, fills in the version and subscription
 * summaries, and wires four tappable entries to actions. The update and rate entries both open the
 * store page, contact opens an email composer, and privacy opens a web page in a browser. The
 * subscription summary is derived from the stored subscription expiry and auto-renew flag each
 * time the preferences are created, so it reflects the store as it is when the screen opens.
 */
package weather.components.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import weather.components.StoreLauncher;
import weather.variants.billing.SubscriptionStore;

public final class AboutSettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {

	private final Preference.OnPreferenceClickListener updatesListener = new Preference.OnPreferenceClickListener() {
		public final boolean onPreferenceClick(Preference pref) {
			StoreLauncher.openStorePage(getActivity());
			// Returning true marks the click as handled so no further preference handling runs.
			return true;
		}
	};

	private final Preference.OnPreferenceClickListener rateListener = new Preference.OnPreferenceClickListener() {
		public final boolean onPreferenceClick(Preference pref) {
			StoreLauncher.openStorePage(getActivity());
			return true;
		}
	};

	private final Preference.OnPreferenceClickListener contactListener = new Preference.OnPreferenceClickListener() {
		public final boolean onPreferenceClick(Preference pref) {
			Context context = getActivity();
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@weather-dev.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "Rainbreak Weather Feedback");
			// The composer is started only if some app can handle the mailto intent, so on a
			// device without a mail client the tap does nothing instead of throwing.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			}
			return true;
		}
	};

	private final Preference.OnPreferenceClickListener privacyListener = new Preference.OnPreferenceClickListener() {

		public final boolean onPreferenceClick(Preference pref) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.weather-dev.example/apps/rainbreak/privacy.htm"));
			// Any failure to start the browser, such as no activity handling the URL, is logged
			// and swallowed; the click still counts as handled.
			try {
				getActivity().startActivity(intent);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			return true;
		}
	};

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Both resources are appended to the same screen, the about entries first and then the
		// version entry.
		addPreferencesFromResource(R.xml.settings_about);
		addPreferencesFromResource(R.xml.settings_version);

		Preference version = findPreference(getResources().getString(R.string.key_prefs_general_version));
		if (version != null) {
			version.setSummary(getResources().getString(R.string.app_name) + "\nBuild 5.01.02-ES");
		}

		Preference subscription = findPreference(getResources().getString(R.string.key_prefs_general_subscription));
		if (subscription != null) {
			SubscriptionStore subscriptionStore = SubscriptionStore.load(getActivity());

			String pString;
			// An expiry of zero means no subscription was stored and selects the Essentials text;
			// any other value is treated as Premium and its date is shown.
			if (subscriptionStore.expiryMs != 0L) {
				String expiryDate = new SimpleDateFormat("MMMM d, yyyy").format(new Date(subscriptionStore.expiryMs));
				StringBuilder str = new StringBuilder();
				str.append("Premium: ");
				// Auto-renew is checked before the date, so a renewing subscription reads Renews
				// even if its expiry has passed; otherwise the expiry is compared with now, e.g.
				// an expiry one day ago reads Expired.
				if (subscriptionStore.autoRenew) {
					str.append("Renews");
				} else if (subscriptionStore.expiryMs >= System.currentTimeMillis()) {
					str.append("Expires");
				} else {
					str.append("Expired");
				}
				str.append(" ");
				str.append(expiryDate);
				str.append(". Everything from Essentials, plus future radar, incoming precipitation, notifications and more.");
				pString = str.toString();
			} else {
				pString = "Essentials: Hourly forecasts, daily forecasts and severe weather advisories. Subscribe for Premium access.";
			}

			subscription.setSummary(pString);
		}

		// These lookups are not null-checked, so each key must exist in one of the two resources
		// added above.
		findPreference(getString(R.string.key_prefs_about_updates)).setOnPreferenceClickListener(updatesListener);
		findPreference(getString(R.string.key_prefs_about_rate)).setOnPreferenceClickListener(rateListener);
		findPreference(getString(R.string.key_prefs_about_contact)).setOnPreferenceClickListener(contactListener);
		findPreference(getString(R.string.key_prefs_about_privacy)).setOnPreferenceClickListener(privacyListener);
	}

}
