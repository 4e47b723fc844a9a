/*
 * Adapts Item rows to a ListView and gives each distinct layout its own view type, so a recycled
 * view is reused only for a row with the same layout.
 */
package weather.components.places2;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.Collection;

public final class ItemAdapter extends ArrayAdapter<Item> {
	/**
	 * Maps each layout id to a dense type index in first-seen order; heading, address, heading
	 * gives 0, 1, 0.
	 */
	private SparseIntArray viewTypes = new SparseIntArray();

	public ItemAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public final void addAll(Collection<? extends Item> items) {
		for (Item item : items) {
			if (viewTypes.get(item.layoutRes, -1) < 0) {
				viewTypes.put(item.layoutRes, viewTypes.size());
			}
		}

		super.addAll(items);
	}

	@Override
	public final void addAll(Item[] items) {
		// Routed through the collection overload so new layouts get registered.
		addAll(Arrays.asList(items));
	}

	@Override
	public final int getItemViewType(int position) {
		Item item = getItem(position);
		return viewTypes.get(item.layoutRes);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(item.layoutRes, parent, false);
		}

		// A recycled view has the same view type, and so the same layout, which means bind only
		// needs to refresh its content.
		item.bind(convertView);

		return convertView;
	}

	@Override
	public final int getViewTypeCount() {
		// Returns at least 1, because ListView rejects a count below 1 even for an empty adapter.
		return Math.max(viewTypes.size(), 1);
	}

	@Override
	public final boolean isEnabled(int position) {
		Item item = getItem(position);
		return item.clickListener != null;
	}
}
