/*
 * Base list row: layoutRes is both the layout to inflate and the view-type key, and a null
 * clickListener makes the row disabled.
 */
package weather.components.places2;

import android.view.View;

public class Item {
	final int layoutRes;
	View.OnClickListener clickListener;

	public Item(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public void bind(View view) {
	}
}
