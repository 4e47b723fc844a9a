/*
 * Lets a component hand out the RecyclerView it owns.
 */
package weather.components;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewProvider {
    RecyclerView getRecyclerView();
}
