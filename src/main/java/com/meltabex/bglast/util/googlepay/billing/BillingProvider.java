package com.meltabex.bglast.util.googlepay.billing;

/**
 * Gives access to the BillingManager of the screen that sells, and tells whether the premium item
 * is owned.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isPremiumPurchased();
}
