// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing Library
// 2.x, a billing service no registry serves): the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless the result is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
