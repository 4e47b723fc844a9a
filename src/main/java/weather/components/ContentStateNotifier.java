/*
 * Forwards the weather screen's content-shown event to InitialProgressMonitor.notifyReady and
 * keeps no state of its own.
 */
package weather.components;

import android.content.Context;

/**
 * Told when the weather screen shows content or an error, so the splash can make way for it.
 */
public final class ContentStateNotifier {

    public static void onContentShown(final Context context) {
        // Repeated calls are harmless: only the first Ready broadcast swaps the views.
        InitialProgressMonitor.notifyReady(context);
    }
}
