/*
 * Once the connection is ready, queries details for the given skus of one type and forwards them
 * to a SkuDetailsCallback. The listener receives the list only with code 0. Any other query code,
 * or a missing client, yields a null list with that code.
 */
package weather.variants.billing;

import java.util.List;

final class SkuDetailsRequest implements BillingReadyCallback {
    final String type;
    final List skus;
    final SkuDetailsCallback listener;
    final BillingConnection connection;

    SkuDetailsRequest(BillingConnection connection, String type, List skus, SkuDetailsCallback listener) {
        this.connection = connection;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public final void onReady(int responseCode, com.android.billingclient.api.BillingClient billingClient) {
        // A null client means setup failed or the connection was finalised. In that case the
        // connection's code is reported without querying.
        if (billingClient != null) {
            com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
            params.setType(type);
            params.setSkusList(skus);
            billingClient.querySkuDetailsAsync(params.build(), new com.android.billingclient.api.SkuDetailsResponseListener() {
                @Override
                public final void onSkuDetailsResponse(int responseCode, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                    if (responseCode == 0) {
                        listener.onSkuDetailsLoaded(responseCode, skuDetailsList);
                    } else {
                        listener.onSkuDetailsLoaded(responseCode, null);
                    }
                }
            });
        } else {
            listener.onSkuDetailsLoaded(responseCode, null);
        }
    }
}
