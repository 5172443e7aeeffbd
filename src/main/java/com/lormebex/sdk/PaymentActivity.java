/*
 * Hosts the payment web flow in a WebView that exposes a JavaScript bridge named "sdk". When
 * started without data, it builds the pay page URL from GumpSDK's static credentials and the
 * product Bundle passed by GumpSDK.pay. When started or re-delivered with a URI whose host is
 * "com.gump.sdk", it loads the result page for the order id taken from the URI path. Back
 * navigation walks the web history before reporting cancellation, and onDestroy releases the
 * billing helper, purchases receiver and session held statically by PaymentHelper and
 * PaymentSession.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormebex.sdk.pay.PaymentHelper;
import com.lormebex.sdk.pay.PaymentSession;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.ResourceHelper;
import com.lormebex.sdk.web.JSPay;

import java.net.URLEncoder;

public class PaymentActivity extends Activity {
    private static final String LOG_TAG = "PaymentActivity";
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(GumpSDK.screenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();

        String url = getUrlFromIntent(getIntent());
        if (url != null) {
            loadResult(url);
        } else {
            loadPayPage();
        }
    }

    /**
     * Example: host com.gump.sdk with path "/123" returns "/123"; any other host, or no data at
     * all, returns null.
     */
    private String getUrlFromIntent(Intent intent) {
        Uri urlPath = intent.getData();
        if (urlPath != null && "com.gump.sdk".equals(urlPath.getHost())) {
            return urlPath.getPath();
        }
        return null;
    }

    /**
     * Only result URIs are acted on here; any other intent delivered to the running activity is
     * ignored.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = getUrlFromIntent(intent);
        if (url != null) {
            loadResult(url);
        }
    }

    private void loadResult(String url) {
        // A bare "/" (length 1) loads nothing; "/123" becomes oid=123, because substring(1) drops
        // the leading slash.
        if (url.length() > 1) {
            // The bridge is registered before loadUrl so that the loaded page can reach it; this
            // one carries no query string.
            webView.addJavascriptInterface(new JSPay(this, webView, null), "sdk");
            webView.loadUrl(ApiConfig.getApiBaseUrl() + "/v2/p/result.do?oid=" + url.substring(1));
        }
    }

    private void loadPayPage() {
        StringBuilder sb = new StringBuilder(ApiConfig.getApiBaseUrl());
        // Example: landscape gives "/v3/wide/p/index.do", portrait gives "/v3/p/index.do".
        sb.append("/v3").append(GumpSDK.screenLandscape ? "/wide" : "").append("/p/index.do");
        StringBuilder par = new StringBuilder("?");
        par.append(ApiConfig.ApiParamKeys.AppId + "=" + GumpSDK.appId);
        par.append("&" + ApiConfig.ApiParamKeys.AppKey + "=" + GumpSDK.appKey);
        par.append("&" + ApiConfig.ApiParamKeys.PayParam + "=" + GumpSDK.payParam);
        // Expects the Bundle that GumpSDK.pay always puts under ContainerParams.
        Bundle ex = getIntent().getBundleExtra(ApiConfig.ApiParamKeys.ContainerParams);
        String orderId = ex.getString(ApiConfig.ApiParamKeys.OrderId);
        String productTitle = ex.getString(ApiConfig.ApiParamKeys.ProductTitle);
        String productDesc = ex.getString(ApiConfig.ApiParamKeys.ProductDesc);
        String userData = ex.getString(ApiConfig.ApiParamKeys.UserData);
        // getFloat yields 0 when the price key is absent.
        float productPrice = ex.getFloat(ApiConfig.ApiParamKeys.ProductPrice);

        par.append("&").append(ApiConfig.ApiParamKeys.ChannelId).append("=").append(GumpSDK.channelId);
        par.append("&").append(ApiConfig.ApiParamKeys.OrderId).append("=").append(orderId);
        // Only the title and description are URL-encoded, and both must be non-null; every other
        // value is appended exactly as given.
        par.append("&").append(ApiConfig.ApiParamKeys.ProductTitle).append("=").append(URLEncoder.encode(productTitle));
        par.append("&").append(ApiConfig.ApiParamKeys.ProductDesc).append("=").append(URLEncoder.encode(productDesc));
        par.append("&sdk_ver=" + GumpSDK.SDK_VERSION);
        par.append("&operator=" + DeviceInfo.getOperator(getApplicationContext()));
        // par ends with the price key and "="; the price, isgp and sessionKey values are appended
        // only to sb. The query handed to JSPay therefore stops at an empty price, while the
        // loaded URL has the full query. Example: a price of 4.99 makes the URL end in
        // "=4.99&isgp=...&sessionKey=...".
        par.append("&").append(ApiConfig.ApiParamKeys.ProductPrice).append("=");
        sb.append(par);
        sb.append(productPrice);
        sb.append("&isgp=" + DeviceInfo.isGooglePlayInstalled(getApplicationContext()));
        sb.append("&sessionKey=" + userData);
        webView.addJavascriptInterface(new JSPay(this, webView, par.toString()), "sdk");
        webView.loadUrl(sb.toString());
    }

    /**
     * Updates a view, so callers must be on the main thread.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * The "pay_container" layout must contain views named "mycard_web", "loading_prog" and
     * "title".
     */
    private void initViews() {
        setContentView(ResourceHelper.getLayoutId(getApplicationContext(), "pay_container"));
        webView = findViewById(ResourceHelper.getViewId(this, "mycard_web"));
        progressBar = findViewById(ResourceHelper.getViewId(this, "loading_prog"));
        titleView = findViewById(ResourceHelper.getViewId(this, "title"));
        // The two client fields are built by field initializers, which run before onCreate, so
        // they are never null here.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        WebSettings ws = webView.getSettings();
        // JavaScript is required for the "sdk" bridge; turning off the cache makes every load
        // fetch fresh from the server.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first; when there is no helper, or it consumes the
        // result, the super call is skipped.
        if (PaymentHelper.billingHelper == null) return;
        if (PaymentHelper.billingHelper.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first, and only the root page leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Cancellation is reported only when the user leaves through Back; any other way of
            // finishing does not call it.
            if (GumpSDK.purchaseCallback != null) {
                GumpSDK.purchaseCallback.onPurchaseCanceled();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static helpers are cleared so the next PaymentActivity starts fresh.
        // unregisterReceiver throws unless the receiver was registered through this activity.
        if (PaymentHelper.billingHelper != null) {
            PaymentHelper.billingHelper.dispose();
            PaymentHelper.billingHelper = null;
        }
        if (PaymentHelper.purchasesReceiver != null) {
            unregisterReceiver(PaymentHelper.purchasesReceiver);
            PaymentHelper.purchasesReceiver = null;
        }
        PaymentSession.reset();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_TAG, "url:" + url);
            // "sms:" links go to the messaging app through ACTION_SENDTO, and every other URL
            // loads in this same WebView. Returning true tells the WebView the app has handled the
            // navigation.
            if (url.startsWith("sms:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar shows when a page starts, tracks its 0 to 100 progress through chromeClient,
            // and hides when the page finishes.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };
}
