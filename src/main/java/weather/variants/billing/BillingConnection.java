package weather.variants.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class BillingConnection {
    final com.android.billingclient.api.b billingClient;
    final Handler handler;
    int responseCode = -1;
    final List<BillingReadyCallback> pendingRequests = new ArrayList<>();

    ConnectionState connectionState = ConnectionState.NotReady;

    public BillingConnection(Context context, com.android.billingclient.api.h purchaseListener) {
        com.android.billingclient.api.b.a_2 builder = new com.android.billingclient.api.b.a_2(context, (byte) 0);
        builder.b = purchaseListener == null ? noOpListener : purchaseListener;
        if (builder.a == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (builder.b == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        this.billingClient = new com.android.billingclient.api.c(builder.a, builder.b);
        this.handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    public final void executeWhenReady(BillingReadyCallback runnable) {
        if (connectionState == ConnectionState.NotReady || connectionState == ConnectionState.Connecting) {
            pendingRequests.add(runnable);
        }

        if (connectionState == ConnectionState.NotReady) {
            connectionState = ConnectionState.Connecting;
            billingClient.a(new com.android.billingclient.api.d() {
                @Override
                public final void a(int responseCode) {
                    BillingConnection.this.responseCode = responseCode;
                    connectionState = responseCode == 0
                            ? ConnectionState.Ready
                            : ConnectionState.Error;

                    List<BillingReadyCallback> callbacks = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();

                    for (BillingReadyCallback callback : callbacks) {
                        callback.onReady(responseCode, connectionState == ConnectionState.Ready ? billingClient : null);
                    }
                }

                @Override
                public final void a() {
                    connectionState = ConnectionState.NotReady;
                }
            });
        } else {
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

    private final com.android.billingclient.api.h noOpListener = new com.android.billingclient.api.h() {
        @Override
        public final void a(int i, List<com.android.billingclient.api.g> list) {
            // No op.
        }
    };

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            if (msg.what != 1) {
                return false;
            }

            if (connectionState != ConnectionState.NotReady && connectionState != ConnectionState.Finalized) {
                try {
                    billingClient.a();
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
