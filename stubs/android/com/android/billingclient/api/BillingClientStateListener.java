// Stand-in for BillingClientStateListener of the Play Billing Library 1.x.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
