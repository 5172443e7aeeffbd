/*
 * Bridge object exposed to the pay page's JavaScript. Its exposed methods are called off the UI
 * thread, so each one posts its work to the UI thread. That work sets the screen title, or reports
 * a web payment result and closes the screen, or starts a Google Play purchase for the order id
 * found in the page's query.
 */
package com.lormebex.sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.pay.PaymentHelper;

public class JSPay {
    private final Activity activity;
    private final WebView webView;
    private final String params;

    /** @param params the pay page's query, null on the result page */
    public JSPay(Activity activity, WebView webView, String params) {
        this.activity = activity;
        this.webView = webView;
        this.params = params;
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PaymentActivity) activity).setTitleText(title);
            }
        });
    }

    @JavascriptInterface
    public void payResult(final int code, final String orderId) {
        activity.runOnUiThread(new Runnable() {
            // Any code other than GumpSDK.CODE.OK counts as a failure, and the screen closes even
            // when no callback is set.
            @Override
            public void run() {
                if (GumpSDK.purchaseCallback != null) {
                    if (code == GumpSDK.CODE.OK) {
                        GumpSDK.purchaseCallback.onPurchaseSuccess(orderId);
                    } else {
                        GumpSDK.purchaseCallback.onPurchaseFailed(orderId);
                    }
                }
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void googlePay(final String productId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PaymentHelper.purchase(activity, webView, orderId(), productId);
            }
        });
    }

    private String orderId() {
        if (params != null) {
            // Skips the query's first character, then scans its pairs: "?orderId=o1&x=2" gives
            // "o1". The value is returned undecoded, and the result is null when no pair matches.
            for (String pair : params.substring(1).split("&")) {
                if (pair.startsWith(ApiConfig.ApiParamKeys.OrderId + "=")) {
                    return pair.substring(ApiConfig.ApiParamKeys.OrderId.length() + 1);
                }
            }
        }
        return null;
    }
}
