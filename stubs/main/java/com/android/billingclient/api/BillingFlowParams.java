// Stand-in for Google Play Billing Library's BillingFlowParams: the product a purchase flow is for.
// No purchase flow runs here, so the stand-in keeps no product.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
