/*
 * Makes an activity's status and navigation bars transparent on API 21 and later, so content draws
 * beneath them.
 */
package weather.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the screen draw beneath transparent status and navigation bars; the home drawer darkens
 * them again while it slides open.
 */
public final class ActivityTheme {

    public static void apply(final Activity activity) {
        // The bar colour setters need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            // The window must draw the system bar backgrounds for the colours set below to take
            // effect; older versions are left unchanged.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
