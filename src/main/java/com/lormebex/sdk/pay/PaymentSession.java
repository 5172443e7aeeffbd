/*
 * Static state for the pending purchase, shared by the flow callback and the broadcast listener;
 * PaymentHelper nulls both fields when a purchase finishes.
 */
package com.lormebex.sdk.pay;

/** The Google Play purchase under way. */
public class PaymentSession {
    public static String orderId = null;
    public static String productId = null;

    public static void reset() {
        orderId = null;
        productId = null;
    }
}
