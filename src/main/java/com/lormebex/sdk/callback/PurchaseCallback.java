/*
 * Told of a purchase's cancellation, or of its success or failure with the order id.
 */
package com.lormebex.sdk.callback;

public interface PurchaseCallback {
    void onPurchaseCanceled();

    void onPurchaseSuccess(String orderId);

    void onPurchaseFailed(String orderId);
}
