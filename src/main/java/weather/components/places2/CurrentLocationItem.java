/*
 * Row for the repository's current place, showing a locate icon and a nearby title that includes
 * the place's display name when it has one.
 */
package weather.components.places2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import weather.components.places.Place;

final class CurrentLocationItem extends Item {
	/**
	 * Held for getString, so the fragment must be attached when the row is bound.
	 */
	final AddPlacesFragment fragment;
	final Place place;

	CurrentLocationItem(AddPlacesFragment fragment, Place place) {
		super(R.layout.nav_item_icon_text);
		this.fragment = fragment;
		this.place = place;
	}

	@Override
	public final void bind(View view) {
		TextView textView = (TextView) view.findViewById(R.id.nav_item_text);
		ImageView iconView = (ImageView) view.findViewById(R.id.nav_item_icon);

		textView.setText(place.hasName() ? fragment.getString(R.string.title_nearby_named, place.getDisplayName()) : fragment.getString(R.string.title_nearby));
		iconView.setImageResource(R.drawable.ic_action_locate_here);
	}
}
