// Stand-in for BillingFlowParams of the Play Billing Library 1.x.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The stand-in's purchase flow looks at the SKU alone.
     */
    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public Builder setReplaceSkusProration(boolean replaceSkusProration) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
