/*
 * Handles a tap on the nearby row by selecting null, so selectPlace adds nothing to the repository
 * and passes null to setPinnedPlace before closing the dialog.
 */
package weather.components.places2;

import android.view.View;

final class CurrentLocationClickListener implements View.OnClickListener {
	final AddPlacesFragment fragment;

	CurrentLocationClickListener(AddPlacesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		AddPlacesFragment.selectPlace(fragment, null);
	}
}
