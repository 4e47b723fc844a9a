/*
 * Saved-place row whose delete control is wired to deleteListener.
 */
package weather.components.places2;

import android.view.View;

import com.rainbreak.apps.weather.base.R;

import weather.components.places.Place;

public final class EditableAddressItem extends AddressItem {
	View.OnClickListener deleteListener;

	public EditableAddressItem(Place place) {
		super(place, R.layout.nav_item_address_editable);
	}

	@Override
	public final void bind(View view) {
		super.bind(view);

		// Views are recycled across rows, so the else branch clears a listener that an earlier row
		// left on a reused view.
		if (deleteListener != null) {
			view.findViewById(R.id.nav_item_delete).setOnClickListener(deleteListener);
		} else {
			View delete = view.findViewById(R.id.nav_item_delete);
			delete.setOnClickListener(null);
			delete.setClickable(false);
		}
	}
}
