// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 2.x, a
// billing service no registry serves). Only the members the app's billing code calls: setup
// succeeds, a query offers every product asked for, no purchase is owned, and a purchase flow ends
// unpaid (USER_CANCELED) - unless a test has called completeNextPurchaseForTest. Answers come on
// the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static String sNextPurchaseToken;

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Purchases completed through this client and not consumed yet. */
    private final List<Purchase> mOwned = new ArrayList<Purchase>();

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the next purchase flow (of any client) completes, paid, with a purchase
     * holding purchaseToken, instead of ending unpaid.
     */
    public static synchronized void completeNextPurchaseForTest(String purchaseToken) {
        sNextPurchaseToken = purchaseToken;
    }

    private static synchronized String takeNextPurchaseToken() {
        String token = sNextPurchaseToken;
        sNextPurchaseToken = null;
        return token;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /** Starts the purchase of params' product; its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = takeNextPurchaseToken();
        final BillingResult result;
        final List<Purchase> purchases;
        if (token == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        } else {
            Purchase purchase = new Purchase(activity.getPackageName(), params.getSku(), token,
                    System.currentTimeMillis());
            synchronized (mOwned) {
                mOwned.add(purchase);
            }
            result = new BillingResult(BillingResponseCode.OK);
            purchases = Collections.singletonList(purchase);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Uses up an owned purchase, so it can be bought again; ITEM_NOT_OWNED for any other token. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        boolean owned = false;
        synchronized (mOwned) {
            for (Iterator<Purchase> it = mOwned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    owned = true;
                }
            }
        }
        final BillingResult result = new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    /** The owned purchases not consumed yet. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (mOwned) {
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<Purchase>(mOwned));
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchasesEnabled;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        /** As the real library, requires enablePendingPurchases(). */
        public BillingClient build() {
            if (!mPendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(mListener);
        }
    }
}
