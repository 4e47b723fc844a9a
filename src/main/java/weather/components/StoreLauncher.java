/*
 * Starts a view intent on a market details URI built from the calling activity's own package name.
 */
package weather.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this package's own store listing.
 */
public final class StoreLauncher {

    public static void openStorePage(final Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        // startActivity throws ActivityNotFoundException when no installed app handles market
        // links.
        activity.startActivity(intent);
    }
}
