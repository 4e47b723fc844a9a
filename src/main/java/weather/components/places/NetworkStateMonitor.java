/*
 * Publishes whether the device has a connected network as a boolean LiveData. onStart seeds the
 * value from the active network and then registers a receiver for connectivity broadcasts, which
 * overwrites it on each change. onStop unregisters that receiver, so each onStart must be paired
 * with an onStop before the next onStart.
 */
package weather.components.places;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LiveData;

public final class NetworkStateMonitor extends LifetimeModel {

    public final LiveData<Boolean> connected = new LiveData();

    /**
     * Treats a missing NetworkInfo, such as when no network exists, as disconnected.
     */
    private static boolean isConnected(NetworkInfo networkInfo) {
        return (networkInfo != null) && networkInfo.isConnected();
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reads the network info carried by the broadcast intent rather than asking for the
            // active network again.
            NetworkInfo networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent);
            boolean isConnected = isConnected(networkInfo);
            NetworkStateMonitor.this.connected.setValue(isConnected);
        }

    };

    @Override
    protected final void onStart() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The initial value is set before registering, so observers get a value even if no
        // broadcast arrives.
        NetworkInfo initialState = manager.getActiveNetworkInfo();
        connected.setValue(isConnected(initialState));
        // Now register for real updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected final void onStop() {
        getContext().unregisterReceiver(connectivityReceiver);
    }

}
