package weather.components;

import android.support.v7.app.e;

/**
 * Reports the selected item id together with the activity hosting it.
 */
public interface ActivityItemListener {
    void onItemSelected(e activity, int id);
}
