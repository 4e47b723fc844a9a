/*
 * Reconciles the stored subscription with loaded purchase history. It then releases the billing
 * connection and reports through the ToggleListener whether a subscription is active. The starting
 * answer is the stored state, so a failed query leaves it unchanged. Only a successful query can
 * save a purchase or expire the stored one.
 */
package weather.variants;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weather.components.ToggleListener;
import weather.variants.billing.BillingManager;
import weather.variants.billing.PurchaseHistoryCallback;
import weather.variants.billing.SubscriptionActivity;
import weather.variants.billing.SubscriptionInfo;

public final class SubscriptionCheckListener implements PurchaseHistoryCallback {
    final Context context;
    final BillingManager billingManager;
    final ToggleListener listener;

    public SubscriptionCheckListener(Context context, BillingManager billingManager, ToggleListener listener) {
        this.context = context;
        this.billingManager = billingManager;
        this.listener = listener;
    }

    @Override
    public final void onHistoryLoaded(int responseCode, List<SubscriptionInfo> purchasesList) {
        long nowMs = System.currentTimeMillis();
        boolean expired = SubscriptionUtils.isSubscriptionExpired(context);

        if (responseCode == 0) {
            // Sorting by descending expiry means the first active entry is the latest-expiring
            // one. Because isActive is a threshold on expiry, if the first entry is inactive then
            // every later one is too.
            Collections.sort(purchasesList, new Comparator<SubscriptionInfo>() {
                @Override
                public final int compare(SubscriptionInfo lhs, SubscriptionInfo rhs) {
                    return Long.compare(rhs.expiryMs, lhs.expiryMs);
                }
            });

            for (SubscriptionInfo sub : purchasesList) {
                if (SubscriptionUtils.isActive(nowMs, sub.expiryMs)) {
                    SubscriptionActivity.saveSubscription(context, sub);
                    expired = false;
                    break;
                }
            }

            // The stored expiry is cleared only when the query succeeded and no purchase passed
            // the grace check.
            if (expired) {
                SubscriptionActivity.expireSubscription(context);
            }
        }

        // Release runs on every path and before the listener, so the connection is ended even when
        // the query failed.
        billingManager.release();
        listener.onToggled(!expired);
    }
}
