/*
 * Hides the onboarding tip by removing its row from the adapter now and storing the dismissed
 * flag, so showDefaultList leaves the tip out from then on.
 */
package weather.components.places2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class DismissOnboardingListener implements View.OnClickListener {
	final AddPlacesFragment fragment;
	final ItemAdapter adapter;
	final Item item;

	DismissOnboardingListener(AddPlacesFragment fragment, ItemAdapter adapter, Item item) {
		this.fragment = fragment;
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		adapter.remove(item);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		// apply writes the flag in the background. The key must match the one read in
		// showDefaultList.
		preferences.edit().putBoolean("Places.Search.Onboarding.Dismissed", true).apply();
	}
}
