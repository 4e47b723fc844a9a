package weather.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Swaps splashView for contentView when a local "InitialProgressMonitor.Action.Ready" broadcast
 * arrives. contentView starts INVISIBLE, so it keeps its layout space until then.
 */
public final class InitialProgressMonitor {

    public static void notifyReady(final Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("InitialProgressMonitor.Action.Ready"));
    }

    final BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the first broadcast swaps the views; later ones find the content already visible
            // and do nothing.
            if(contentView.getVisibility() != View.VISIBLE) {
                splashView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    };

    View splashView = null;
    View contentView = null;

    public InitialProgressMonitor(final View contentView, final View splashView) {
        this.contentView = contentView;
        this.splashView = splashView;

        this.contentView.setVisibility(View.INVISIBLE);
    }

}
