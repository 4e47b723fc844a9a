package weather.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Swaps contentView for progressView when a local "InitialProgressMonitor.Action.Ready" broadcast
 * arrives. progressView starts INVISIBLE, so it keeps its layout space until then.
 */
public final class InitialProgressMonitor {

    public static void notifyReady(final Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("InitialProgressMonitor.Action.Ready"));
    }

    final BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the first broadcast swaps the views; later ones find progress already visible
            // and do nothing.
            if(progressView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }
        }
    };

    View contentView = null;
    View progressView = null;

    public InitialProgressMonitor(final View progressView, final View contentView) {
        this.progressView = progressView;
        this.contentView = contentView;

        this.progressView.setVisibility(View.INVISIBLE);
    }

}
