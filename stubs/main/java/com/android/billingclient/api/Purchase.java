// Stand-in for Google Play Billing Library's Purchase: an owned in-app product. Only
// BillingClient.setTestPurchase (a test's own call) creates one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return mBillingResult;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }
    }

    private final String mSku;
    private final String mPurchaseToken;
    volatile boolean mAcknowledged;

    Purchase(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    /**
     * A test records only completed purchases; pending ones come from a purchase flow, which
     * never completes here.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
