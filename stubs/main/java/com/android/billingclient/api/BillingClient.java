// Stand-in for Google Play Billing Library's BillingClient (2.x/3.x API): no Play Store here, so it
// answers unpaid. It connects, knows no products, never completes a purchase flow, and reports no
// purchase unless a test records one with setTestPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No purchase flow completes here, so the listener is never called.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * The purchase a test recorded; no app code, start, setting or date sets it.
     */
    private static volatile Purchase mTestPurchase;

    private boolean mConnected;

    private BillingClient() {
    }

    /**
     * Test-only: records a purchased, unacknowledged in-app product that queryPurchases then
     * returns, or forgets it when sku is null.
     */
    public static void setTestPurchase(String sku) {
        mTestPurchase = (sku == null) ? null : new Purchase(sku, UUID.randomUUID().toString());
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return mConnected;
    }

    /**
     * The listener is called before startConnection returns, unlike the library, which reports
     * setup later and asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        Purchase purchase = mTestPurchase;
        if (purchase != null && SkuType.INAPP.equals(skuType)) {
            purchases.add(purchase);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * No product catalogue is reachable: the answer is an empty list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<SkuDetails>());
    }

    /**
     * Shows nothing and always answers BILLING_UNAVAILABLE; the library opens the Play purchase
     * screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findPurchase(params.mPurchaseToken);
        if (purchase != null) {
            purchase.mAcknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = findPurchase(params.mPurchaseToken);
        if (purchase != null) {
            mTestPurchase = null;
        }
        listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken);
    }

    private static Purchase findPurchase(String purchaseToken) {
        Purchase purchase = mTestPurchase;
        return (purchase != null && purchase.getPurchaseToken().equals(purchaseToken)) ? purchase : null;
    }
}
