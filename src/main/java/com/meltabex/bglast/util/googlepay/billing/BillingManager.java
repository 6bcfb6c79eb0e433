package com.meltabex.bglast.util.googlepay.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Talks to the billing client for one activity: connects on creation, then reports the setup, the
 * purchases the client hands over (new ones and ones left unconsumed) and each consumption to the
 * BillingUpdatesListener. A request made while disconnected reconnects first.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    /** Tokens already sent to consumeAsync, so a purchase is consumed once. */
    private final Set<String> mTokensToBeConsumed = new HashSet<String>();

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result, Purchase purchase);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Called by the billing client when a purchase flow ends. Only an OK result carries purchases
     * on to the listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated: response " + billingResult.getResponseCode());
        }
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
            final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Opens the store's purchase screen for skuDetails; the type comes with skuDetails.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    /**
     * Consumes the purchase with purchaseToken, bought by userId, and reports the result with the
     * purchase to onConsumeFinished.
     */
    public void consumeAsync(final String purchaseToken, String userId, final Purchase purchase) {
        if (!mTokensToBeConsumed.add(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        Log.i(TAG, "consumeAsync for user " + userId);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode(), purchase);
                    }
                });
            }
        });
    }

    /**
     * Hands purchases the client still holds (bought but not consumed) to the listener, so they
     * get consumed and sent to the server.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null
                && !result.getPurchasesList().isEmpty()) {
            mBillingUpdatesListener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
