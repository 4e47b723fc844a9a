package weather.components;

import android.support.v7.app.AppCompatActivity;

/**
 * Reports the selected item id together with the activity hosting it.
 */
public interface ActivityItemListener {
    void onItemSelected(AppCompatActivity activity, int id);
}
