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
    public final void onReady(int responseCode, com.android.billingclient.api.b billingClient) {
        if (billingClient != null) {
            com.android.billingclient.api.j.a_2 params = new com.android.billingclient.api.j.a_2((byte) 0);
            params.a.a = type;
            params.a.b = skus;
            billingClient.a(params.a, new com.android.billingclient.api.k() {
                @Override
                public final void a(int responseCode, List<com.android.billingclient.api.i> skuDetailsList) {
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
