// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library 2.x, a
// billing service no registry serves): the answer code of a billing call.
package com.android.billingclient.api;

public final class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    /** One of BillingClient.BillingResponseCode. */
    public int getResponseCode() {
        return mResponseCode;
    }
}
