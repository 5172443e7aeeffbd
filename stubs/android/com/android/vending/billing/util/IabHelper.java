package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing helper: the Play store is not on this host.
 * A purchase starts the store's screen and comes back unpaid, unless a test has called setPaid.
 */
public class IabHelper {
    private static final Set<String> paidProducts = new HashSet<String>();
    private int requestCode = -1;
    private String productId;
    private OnPurchaseFinishedListener listener;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid, String productId);
    }

    /** Only a test calls this: the store has been paid for the product. */
    public static void setPaid(String productId) {
        paidProducts.add(productId);
    }

    public void launchPurchaseFlow(Activity act, String productId, int requestCode, OnPurchaseFinishedListener listener) {
        this.productId = productId;
        this.requestCode = requestCode;
        this.listener = listener;
        // Google's helper gets a buy intent from the bound billing service and starts it with
        // startIntentSenderForResult; this stub starts a plain intent for the store's package
        // instead.
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        act.startActivityForResult(intent.putExtra("productId", productId), requestCode);
    }

    /** @return true when the result was this helper's purchase */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        OnPurchaseFinishedListener finished = listener;
        listener = null;
        finished.onPurchaseFinished(resultCode == Activity.RESULT_OK && isOwned(productId), productId);
        return true;
    }

    public boolean isOwned(String productId) {
        return paidProducts.contains(productId);
    }

    public void dispose() {
        listener = null;
    }
}
