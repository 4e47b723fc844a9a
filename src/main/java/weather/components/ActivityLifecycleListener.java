package weather.components;

import android.support.v7.app.e;

/**
 * Paired callbacks, so whatever is taken on attach can be dropped on detach.
 */
public interface ActivityLifecycleListener {
    void onActivityAttached(e activity);
    void onActivityDetached(e activity);
}
