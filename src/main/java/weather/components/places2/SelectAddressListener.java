/*
 * Tapping a saved place selects it through selectPlace, which adds it to the repository, pins it
 * and closes the dialog.
 */
package weather.components.places2;

import android.view.View;

import weather.components.places.Place;

final class SelectAddressListener implements View.OnClickListener {
	final AddPlacesFragment fragment;
	final Place place;

	SelectAddressListener(AddPlacesFragment fragment, Place place) {
		this.fragment = fragment;
		this.place = place;
	}

	@Override
	public final void onClick(View v) {
		AddPlacesFragment.selectPlace(fragment, place);
	}
}
