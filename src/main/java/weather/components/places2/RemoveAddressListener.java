/*
 * When the delete control is tapped, removes a saved place from the repository and its row from
 * the list.
 */
package weather.components.places2;

import android.view.View;

import java.util.Iterator;

import weather.components.places.Place;
import weather.components.places.PlacesRepository;

final class RemoveAddressListener implements View.OnClickListener {
	final AddPlacesFragment fragment;
	final EditableAddressItem item;
	final ItemAdapter adapter;

	RemoveAddressListener(AddPlacesFragment fragment, EditableAddressItem item, ItemAdapter adapter) {
		this.fragment = fragment;
		this.item = item;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		PlacesRepository repository = fragment.placeStore;

		Place place = item.place;
		// Holds the repository's shared lock while iterating and removing, so other code that
		// takes the same lock never sees the list mid-change.
		synchronized (PlacesRepository.lock) {
			Iterator<Place> iter = repository.places.iterator();
			while (iter.hasNext()) {
				Place next = iter.next();
				// Matches on label, so every stored place with the same label is removed, not just
				// this one.
				if (next.label.equals(place.label)) {
					iter.remove();
				}
			}

			repository.notifyPlacesChanged();
		}

		adapter.remove(item);
		adapter.notifyDataSetChanged();
	}
}
