/*
 * Receives the billing setup response code and the client, which is null unless the connection is
 * ready.
 */
package weather.variants.billing;

public interface BillingReadyCallback {
    void onReady(int responseCode, com.android.billingclient.api.BillingClient billingClient);
}
