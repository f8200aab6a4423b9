// Stand-in for Google Play Billing Library's SkuDetails: a product's id and price. The stand-in
// BillingClient knows no products, so none is ever created.
package com.android.billingclient.api;

public class SkuDetails {
    /**
     * Null here; the library gives the product id.
     */
    public String getSku() {
        return null;
    }

    public String getPrice() {
        return null;
    }
}
