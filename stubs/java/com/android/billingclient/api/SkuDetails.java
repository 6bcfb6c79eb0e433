// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 2.x, a
// billing service no registry serves): a product the store offers.
package com.android.billingclient.api;

public class SkuDetails {

    private final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    /** The product id. */
    public String getSku() {
        return mSku;
    }
}
