/*
 * Turns each HudItem into a freshly inflated card view, with the title and icon in one TextView
 * and the description in another. Because it implements CollectionUtils.Mapper, it can be passed
 * to CollectionUtils.mapTo, for example over the list that CardAssembler.buildCards returns.
 */
package weather.components.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import app.util.CollectionUtils;

/**
 * Maps HudItems to Views for display.
 *
 */
public final class HudItemViewFactory implements CollectionUtils.Mapper {

    final LayoutInflater inflater;

    final int layoutRes;

    final ViewGroup parent;

    public HudItemViewFactory(LayoutInflater inflater, ViewGroup parent) {
        this.inflater = inflater;
        // Every view this factory makes uses this single layout, so the hud_title and hud_desc ids
        // looked up in map must exist in it.
        this.layoutRes = R.layout.today_detail_hud_item;
        this.parent = parent;
    }

    @Override
    public Object map(Object input) {
        final HudItem item = (HudItem) input;
        // Passing parent with attachToRoot false gives the view the parent's layout params without
        // adding it, so the caller must add the returned view itself.
        final View card = inflater.inflate(layoutRes, parent, false);
        final TextView title = ((TextView) card.findViewById(R.id.hud_title));
        title.setText(item.title);
        // The icon goes on the start side, which flips with layout direction; an iconRes of 0 sets
        // no drawable.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        final TextView desc = ((TextView) card.findViewById(R.id.hud_desc));
        desc.setText(item.description);
        return card;
    }
}
