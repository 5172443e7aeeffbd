/*
 * Runs a Google Play purchase for an order from the pay page. purchase records the order and
 * product in PaymentSession, creates the shared billing helper when needed, and registers a
 * purchases receiver only if none exists yet. It then launches the purchase flow. The flow's
 * result, and also a later broadcast that shows the product as owned, both end in
 * onPurchaseFinished. That method clears the session and tells the purchase callback, and on
 * success it loads the server's result page for the order.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;

public class PaymentHelper {
    private static final int REQUEST_PURCHASE = 10001;
    public static IabHelper billingHelper = null;
    public static IabBroadcastReceiver purchasesReceiver = null;

    public static void purchase(Activity act, final WebView webView, String orderId, String productId) {
        PaymentSession.orderId = orderId;
        PaymentSession.productId = productId;
        if (billingHelper == null) {
            billingHelper = new IabHelper();
        }
        if (purchasesReceiver == null) {
            purchasesReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                @Override
                public void receivedBroadcast() {
                    // The broadcast acts only while a purchase is pending and the product is
                    // owned; once the session is cleared, later broadcasts do nothing.
                    if (PaymentSession.productId != null && billingHelper.isOwned(PaymentSession.productId)) {
                        onPurchaseFinished(webView, true);
                    }
                }
            });
            act.registerReceiver(purchasesReceiver, new IntentFilter(IabBroadcastReceiver.ACTION), Context.RECEIVER_EXPORTED);
        }
        billingHelper.launchPurchaseFlow(act, productId, REQUEST_PURCHASE, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean paid, String productId) {
                PaymentHelper.onPurchaseFinished(webView, paid);
            }
        });
    }

    private static void onPurchaseFinished(WebView webView, boolean paid) {
        // The order id is read before reset clears it, because the callback and the result URL
        // still need it.
        String orderId = PaymentSession.orderId;
        PaymentSession.reset();
        if (paid) {
            if (GumpSDK.purchaseCallback != null) {
                GumpSDK.purchaseCallback.onPurchaseSuccess(orderId);
            }
            webView.loadUrl(ApiConfig.getApiBaseUrl() + "/v2/p/result.do?oid=" + orderId);
        } else if (GumpSDK.purchaseCallback != null) {
            GumpSDK.purchaseCallback.onPurchaseFailed(orderId);
        }
    }
}
