/*
 * Wraps one BillingClient and funnels every caller through a single connection attempt. Callbacks
 * given to executeWhenReady are queued until setup finishes. They then all receive the response
 * code, plus the client if setup succeeded or null if it failed. Later callers are answered at
 * once from the cached state. Teardown goes through a main-looper handler: message 1 ends the
 * connection and moves to Finalized, after which callers get code 1 and a null client. The state
 * fields are plain and unsynchronised.
 */
package weather.variants.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

public final class BillingConnection {
    final BillingClient billingClient;
    final Handler handler;
    /**
     * Holds -1 until setup reports, then the setup code, and 1 once the connection is finalised.
     */
    int responseCode = -1;
    final List<BillingReadyCallback> pendingRequests = new ArrayList<>();

    ConnectionState connectionState = ConnectionState.NotReady;

    /**
     * Field initialisers run before the constructor body, so noOpListener and handlerCallback are
     * already set here even though they are declared further down.
     */
    public BillingConnection(Context context, PurchasesUpdatedListener purchaseListener) {
        this.billingClient = BillingClient.newBuilder(context).setListener(purchaseListener == null ? noOpListener : purchaseListener).build();
        this.handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    public final void executeWhenReady(BillingReadyCallback runnable) {
        // The callback is queued before startConnection, so even the first caller is in the list
        // when setup finishes.
        if (connectionState == ConnectionState.NotReady || connectionState == ConnectionState.Connecting) {
            pendingRequests.add(runnable);
        }

        if (connectionState == ConnectionState.NotReady) {
            connectionState = ConnectionState.Connecting;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public final void onBillingSetupFinished(int responseCode) {
                    BillingConnection.this.responseCode = responseCode;
                    // Any non-zero setup code leaves the state at Error. Error is sticky: later
                    // calls get the stored code and a null client, with no retry.
                    connectionState = responseCode == 0
                            ? ConnectionState.Ready
                            : ConnectionState.Error;

                    // Taking a snapshot and clearing the queue first leaves it empty before any
                    // callback runs, and each queued callback runs exactly once.
                    List<BillingReadyCallback> callbacks = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();

                    for (BillingReadyCallback callback : callbacks) {
                        callback.onReady(responseCode, connectionState == ConnectionState.Ready ? billingClient : null);
                    }
                }

                @Override
                public final void onBillingServiceDisconnected() {
                    // A disconnect resets the state to NotReady, so the next executeWhenReady
                    // starts a new connection.
                    connectionState = ConnectionState.NotReady;
                }
            });
        } else if (connectionState != ConnectionState.Connecting) {
            // Ready, Error and Finalized answer synchronously on the caller's thread. Connecting
            // only queues.
            runnable.onReady(responseCode, connectionState == ConnectionState.Ready ? billingClient : null);
        }
    }

    private enum ConnectionState {
        NotReady,
        Connecting,
        Ready,
        Error,
        Finalized
    }

    /**
     * Used when no purchase listener is supplied, because the builder is always given a listener.
     */
    private final PurchasesUpdatedListener noOpListener = new PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(int i, List<Purchase> list) {
            // No op.
        }
    };

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // Only message 1, the one BillingManager.release sends, is handled.
            if (msg.what != 1) {
                return false;
            }

            // NotReady has no connection to end, and Finalized has already ended it, so repeated
            // messages end the client only once.
            if (connectionState != ConnectionState.NotReady && connectionState != ConnectionState.Finalized) {
                try {
                    billingClient.endConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                responseCode = 1;
                connectionState = ConnectionState.Finalized;
            }

            return true;
        }
    };
}
