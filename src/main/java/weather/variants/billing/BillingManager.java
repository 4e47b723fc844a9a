/*
 * Pairs a BillingConnection with a LifecycleGuard and offers a one-shot release. The first release
 * clears active and the guard's flag, so later async results are dropped, then asks the
 * connection's handler to end the client on the main looper. Any later release does nothing.
 */
package weather.variants.billing;

import android.content.Context;

public final class BillingManager {
    public BillingConnection billing;
    LifecycleGuard guard;

    boolean active = true;

    public BillingManager(Context context) {
        this(context, null);
    }

    public BillingManager(Context context, com.android.billingclient.api.PurchasesUpdatedListener purchaseListener) {
        billing = new BillingConnection(context, purchaseListener);
        guard = new LifecycleGuard(context);
    }

    public final void release() {
        if (active) {
            active = false;
            guard.alive = false;
            billing.handler.sendEmptyMessage(1);
        }
    }
}
