// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 2.x, a billing
// service no registry serves): a bought product, as the store's JSON describes it.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mPurchaseToken;
    private final String mOriginalJson;

    Purchase(String packageName, String sku, String purchaseToken, long purchaseTime) {
        mPurchaseToken = purchaseToken;
        mOriginalJson = "{\"orderId\":" + JSONObject.quote("GPA." + purchaseToken)
                + ",\"packageName\":" + JSONObject.quote(packageName)
                + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseState\":0"
                + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken) + "}";
    }

    /** The purchase as JSON: orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken. */
    public String getOriginalJson() {
        return mOriginalJson;
    }

    /** A stand-in purchase is always paid. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    /** The answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
