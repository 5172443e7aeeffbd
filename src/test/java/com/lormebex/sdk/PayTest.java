/*
 * Robolectric tests for the pay screen. Each test calls GumpSDK.pay for order o1, opens the
 * PaymentActivity that pay started, and takes the JSPay bridge registered on its web view as
 * "sdk". The tests then call the bridge as the page would, drive Google Play results and purchase
 * broadcasts, and send order and SMS links. They check the loaded URL, the callback reports and
 * the cleanup.
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.pay.PaymentHelper;
import com.lormebex.sdk.util.ResourceHelper;
import com.lormebex.sdk.web.JSPay;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PayTest extends SdkTestBase {
    private static final String RESULT_PAGE = "http://api.vendor.example/v2/p/result.do?oid=o1";
    private final List<String> reported = new ArrayList<>();
    private ActivityController<PaymentActivity> payScreen;
    private JSPay sdk;

    @Before
    public void openPay() {
        // The receiver is static and is registered only when null, so clearing it lets each test's
        // first googlePay register a fresh one.
        PaymentHelper.purchasesReceiver = null; // a screen left open by an earlier test
        GumpSDK.appId = "1001";
        GumpSDK.appKey = "demo-key";
        Bundle order = new Bundle();
        order.putString(ApiConfig.ApiParamKeys.OrderId, "o1");
        order.putString(ApiConfig.ApiParamKeys.ProductTitle, "Coins");
        order.putString(ApiConfig.ApiParamKeys.ProductDesc, "A bag of coins");
        order.putFloat(ApiConfig.ApiParamKeys.ProductPrice, 0.99f);
        GumpSDK.pay(game, order, new PurchaseCallback() {
            public void onPurchaseCanceled() {
                reported.add("canceled");
            }

            public void onPurchaseSuccess(String orderId) {
                reported.add("success " + orderId);
            }

            public void onPurchaseFailed(String orderId) {
                reported.add("failed " + orderId);
            }
        });
        // The activity is built from the intent that pay started, so it receives the same order
        // extras.
        payScreen = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        sdk = (JSPay) shadowOf(webView()).getJavascriptInterface("sdk");
    }

    private WebView webView() {
        return payScreen.get().findViewById(ResourceHelper.getViewId(game, "mycard_web"));
    }

    private String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void payPageShowsTheOrder() throws Exception {
        // The page URL must begin with appId and appKey, and the page fetched from it must show
        // the description, order id and price and call sdk.googlePay.
        assertTrue(lastUrl().startsWith("http://api.vendor.example/v3/wide/p/index.do?appId=1001&appKey=demo-key&"));
        String page = new String(new URL(lastUrl()).openStream().readAllBytes());
        assertTrue(page, page.contains("A bag of coins, order o1: 0.99") && page.contains("sdk.googlePay("));
        sdk.setTitle("Coins");
        assertEquals("Coins", ((TextView) payScreen.get().findViewById(ResourceHelper.getViewId(game, "title"))).getText());
    }

    @Test
    public void webResultIsReportedAndClosesThePage() {
        // A non-OK code is reported as a failure and the OK code as a success; either way the
        // screen finishes.
        sdk.payResult(1, "o1");
        sdk.payResult(GumpSDK.CODE.OK, "o1");
        assertEquals(List.of("failed o1", "success o1"), reported);
        assertTrue(payScreen.get().isFinishing());
    }

    @Test
    public void googlePlayUnpaidKeepsThePayPageThenPaidShowsTheResult() {
        String payPage = lastUrl();
        // On the first pass the product is unpaid, so the flow fails and the pay page stays;
        // setPaid then makes the second pass succeed and load the result page.
        for (int i = 0; i < 2; i++) {
            sdk.googlePay("com.example.game.coins");
            ShadowActivity.IntentForResult store = shadowOf(payScreen.get()).getNextStartedActivityForResult();
            shadowOf(payScreen.get()).receiveResult(store.intent, Activity.RESULT_OK, new Intent());
            assertEquals(i == 0 ? payPage : RESULT_PAGE, lastUrl());
            IabHelper.setPaid("com.example.game.coins");
        }
        assertEquals(List.of("failed o1", "success o1"), reported);
    }

    @Test
    public void purchasesBroadcastRechecksAndClosingCleansUp() {
        sdk.googlePay("broadcast.pearls");
        Intent updated = new Intent(IabBroadcastReceiver.ACTION);
        // Exactly one purchases receiver is registered after googlePay.
        assertEquals(1, shadowOf(game.getApplication()).getReceiversForIntent(updated).size());
        IabHelper.setPaid("broadcast.pearls");
        game.sendBroadcast(updated);
        // Idling the main looper delivers the broadcast, whose owned check reports success without
        // any flow result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success o1"), reported);
        // Destroying the screen must unregister the receiver and drop the billing helper.
        payScreen.pause().stop().destroy();
        assertEquals(0, shadowOf(game.getApplication()).getReceiversForIntent(updated).size());
        assertNull(PaymentHelper.billingHelper);
    }

    @Test
    public void orderLinkLoadsItsResultAndAnEmptyOneNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gumpsdk://com.gump.sdk/o1"));
        // Links with the gumpsdk scheme resolve to PaymentActivity; a link with no order leaves
        // the page as it was, and one ending in o1 loads that order's result page.
        assertEquals(PaymentActivity.class.getName(), game.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        String payPage = lastUrl();
        payScreen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gumpsdk://com.gump.sdk/")));
        assertEquals(payPage, lastUrl());
        payScreen.newIntent(link);
        assertEquals(RESULT_PAGE, lastUrl());
    }

    @Test
    public void smsLinksGoToTheSmsAppAndBackCancels() {
        // An sms: link must go to an ACTION_SENDTO activity instead of loading in the web view,
        // and pressing Back afterwards reports a cancellation.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "sms:12345");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(payScreen.get()).getNextStartedActivity().getAction());
        payScreen.get().onBackPressed();
        assertEquals(List.of("canceled"), reported);
    }
}
