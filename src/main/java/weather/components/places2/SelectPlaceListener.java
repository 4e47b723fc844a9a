/*
 * Tapping a search result selects it through selectPlace, which adds it to the repository, pins it
 * and closes the dialog.
 */
package weather.components.places2;

import android.view.View;

import weather.components.places.Place;

final class SelectPlaceListener implements View.OnClickListener {
	final AddPlacesFragment fragment;
	final Place place;

	SelectPlaceListener(AddPlacesFragment fragment, Place place) {
		this.fragment = fragment;
		this.place = place;
	}

	@Override
	public final void onClick(View v) {
		AddPlacesFragment.selectPlace(fragment, place);
	}
}
