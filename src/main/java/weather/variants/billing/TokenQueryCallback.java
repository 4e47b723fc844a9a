/*
 * Once the connection is ready, queries the locally held purchases of one sku type synchronously
 * and passes the result to a BillingResultCallback. When no client is available, the callback gets
 * the code and a null result.
 */
package weather.variants.billing;

public final class TokenQueryCallback implements BillingReadyCallback {
    final String skuType;
    final BillingResultCallback callback;
    final BillingConnection connection;

    public TokenQueryCallback(BillingConnection connection, BillingResultCallback callback, String skuType) {
        this.connection = connection;
        this.callback = callback;
        this.skuType = skuType;
    }

    @Override
    public final void onReady(int responseCode, com.android.billingclient.api.BillingClient billingClient) {
        if (billingClient != null) {
            com.android.billingclient.api.Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            // The code passed on is the connection's setup code, not a code from the query result
            // itself.
            callback.onBillingResult(responseCode, result);
        } else {
            callback.onBillingResult(responseCode, null);
        }
    }
}
