/*
 * Turns a Place into a list row with a title and an optional subtitle. Both are computed once in
 * the constructor and written to two text views in bind, which hides either view when its text is
 * empty.
 */
package weather.components.places2;

import android.view.View;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.DecimalFormat;

import weather.components.places.Place;

public class AddressItem extends Item {
	/**
	 * Package-private so RemoveAddressListener can match the row's place.
	 */
	final Place place;
	private final String title;
	private final String subtitle;

	public AddressItem(Place place) {
		this(place, R.layout.nav_item_address);
	}

	/**
	 * The display name is the title, or the coordinates when name and label are both empty. A label
	 * equal to the name, or a first label line equal to it, is left out of the subtitle.
	 */
	protected AddressItem(Place place, int layoutId) {
		super(layoutId);

		this.place = place;

		String placeName = place.getDisplayName().trim();
		String text = place.label.trim();

		String[] lines = text.split("\n");

		if (!text.isEmpty() && placeName.equals(text)) {
			title = placeName;
			subtitle = "";
		} else if (lines.length > 0 && !text.isEmpty()) {
			// For example, the name "Paris" with the label "Paris\nFrance" gives the title "Paris"
			// and the subtitle "France". A label of "Île-de-France" is kept whole as the subtitle.
			if (placeName.equals(lines[0])) {
				title = placeName;

				StringBuilder bodyText = new StringBuilder();

				for (int i = 1; i < lines.length; i++) {
					if (bodyText.length() > 0) {
						bodyText.append("\n");
					}

					bodyText.append(lines[i]);
				}

				subtitle = bodyText.toString();
			} else {
				title = placeName;
				subtitle = text;
			}
		} else if (placeName.isEmpty() && text.isEmpty()) {
			// For example, 48.856613, 2.352222 becomes "48.8566, 2.3522": at most four decimals
			// and no trailing zeros.
			DecimalFormat format = new DecimalFormat("#.####");
			title = String.format("%s, %s", format.format(place.coordinates.latitude), format.format(place.coordinates.longitude));
			subtitle = "";
		} else {
			title = placeName;
			subtitle = text;
		}
	}

	@Override
	public void bind(View view) {
		super.bind(view);

		TextView textView = (TextView) view.findViewById(R.id.nav_item_text);
		textView.setText(title);
		textView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);

		TextView descriptionView = (TextView) view.findViewById(R.id.nav_item_body);
		descriptionView.setText(subtitle);
		descriptionView.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
