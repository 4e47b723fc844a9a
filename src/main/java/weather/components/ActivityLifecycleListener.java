package weather.components;

import android.support.v7.app.AppCompatActivity;

/**
 * Paired callbacks, so whatever is taken on attach can be dropped on detach.
 */
public interface ActivityLifecycleListener {
    void onActivityAttached(AppCompatActivity activity);
    void onActivityDetached(AppCompatActivity activity);
}
