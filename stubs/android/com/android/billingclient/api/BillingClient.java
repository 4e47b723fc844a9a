// Stand-in for BillingClient of the Play Billing Library 1.x, for a device without the Play Store.
// The connection sets up; the product catalogue holds only the SkuDetails a test adds to
// skuDetails; the account owns only the purchases a test adds to purchases (nothing else adds
// one). With no Play Store to pay in, a purchase flow ends as cancelled (USER_CANCELED), unless a
// test has added a purchase of that SKU: the flow then ends with it, as if the user had bought it.
// Answers come on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final List<SkuDetails> skuDetails = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no listener too, unlike the library, whose build throws
         * IllegalArgumentException when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override public void run() {
                stateListener.onBillingSetupFinished(0);
            }
        });
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns every added purchase whatever skuType is, where the library returns only purchases
     * of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (params.skusList.contains(details.getSku())) {
                found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override public void run() {
                responseListener.onSkuDetailsResponse(0, found);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(params.sku)) {
                bought.add(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override public void run() {
                // 0 = OK, 1 = USER_CANCELED
                listener.onPurchasesUpdated(bought.isEmpty() ? 1 : 0, bought.isEmpty() ? null : bought);
            }
        });
        return 0;
    }
}
