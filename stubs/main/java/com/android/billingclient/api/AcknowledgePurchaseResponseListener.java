// Stand-in for Google Play Billing Library's AcknowledgePurchaseResponseListener: the result of an
// acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
