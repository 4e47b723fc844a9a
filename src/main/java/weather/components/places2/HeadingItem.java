/*
 * Section heading row; its layout's root view must be a TextView, because bind casts the view
 * directly.
 */
package weather.components.places2;

import android.view.View;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

public final class HeadingItem extends Item {
	private final String text;

	public HeadingItem(String text) {
		super(R.layout.nav_item_heading);
		this.text = text;
	}

	@Override
	public final void bind(View view) {
		super.bind(view);
		((TextView) view).setText(text);
	}
}
