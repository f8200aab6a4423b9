// Stand-in for Google Play Billing Library's SkuDetails: a product's id and price. The stand-in
// BillingClient knows no products, so none is ever created.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
