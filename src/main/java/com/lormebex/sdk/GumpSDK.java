/*
 * Static entry point that holds the SDK's global configuration and routes the host app into the
 * SDK screens. init stores the app credentials, starts PushService, sends an activation record on
 * a background thread, then fetches remote init parameters and reports OK or ERR_FETCH_INIT_PARAMS
 * through the callback on the main thread. start either runs an exchange check that may show
 * ExchangeWindow, or opens ContainerActivity directly. pay stores the purchase callback and opens
 * PaymentActivity, which reads appId, appKey, payParam, channelId and screenLandscape from these
 * static fields. Because of this, init must run before start or pay, or their requests carry null
 * credentials.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.net.client.RequestInterceptor;
import com.lormebex.sdk.net.rest.DefaultRestClient;
import com.lormebex.sdk.net.rest.RestResponse;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.Logger;

import java.io.File;

import org.json.JSONObject;

/**
 * 此类用于接入SDK的接口入口
 */
public class GumpSDK {
    private static final String LOG_TAG = "GumpSDK";
    /**
     * 获取SDK版本号
     */
    public static final String SDK_VERSION = "3.3.14";
    public static final int SDK_BUILD = 25;
    /**
     * 状态码
     */
    public static final class CODE {
        /**
         * 成功完成
         */
        public static final int OK = 0;
        /**
         * 加载信息失败
         */
        public static final int ERR_FETCH_INIT_PARAMS = 130;
        /**
         * 用户取消登录
         */
        public static final int ERR_LOGIN_CANCELED = 110;
        /**
         * 登录失败
         */
        public static final int ERR_LOGIN_FAILED = 100;
    }

    /**
     * These static fields are shared process-wide: init and the setters write them, and the SDK
     * activities read them when they build their pages and requests.
     */
    public static String appId = null;
    public static String appKey = null;
    public static String fbId = null;
    public static int vkId = 0;
    /**
     * Defaults to "1000", the same value the four-argument init passes on.
     */
    public static String channelId = "1000";
    public static boolean logoShow = false;
    /**
     * ExchangeWindow and PaymentActivity read this in onCreate to lock their orientation, so it
     * must be set before either opens.
     */
    public static boolean screenLandscape = true;
    public static boolean debugState = false;
    public static boolean devMode = false;
    /**
     * Written only by the plannerId overload of pay, and it keeps its last value across later
     * payments; it stays null until that overload is used.
     */
    public static String payParam = null;
    public static boolean fbEnable = true;
    public static boolean vkEnable = false;
    public static boolean forceFbWithWeb = false;

    public static LoginStateListener userStateListener = null;
    /**
     * Replaced by every pay call; PaymentActivity calls onPurchaseCanceled on it when the user
     * backs out.
     */
    public static PurchaseCallback purchaseCallback = null;

    /**
     * 是否显示资源
     */
    public static void setLogoShow(boolean showLogo) {
        logoShow = showLogo;
    }

    public static void setFBEnable(boolean enable) {
        GumpSDK.fbEnable = enable;
    }

    public static void setVKEnable(boolean enable) {
        GumpSDK.vkEnable = enable;
    }

    public static void forceFBWithWeb() {
        // Only sets the flag; nothing in this class clears it again.
        GumpSDK.forceFbWithWeb = true;
    }

    /**
     * 初始化SDK
     *
     * @param ctx           上下文
     * @param appid         游戏ID, 用于获取初始化信息
     * @param appKey        秘匙, 用于获取初始化信息
     * @param channelId     渠道ID,非必要
     * @param initCbListner 获取初始化信息接口回调
     */
    public static void init(final Context ctx, final String appid, final String appKey, final String channelId, final InitializeCallback initCbListner) {
        Logger.log(LOG_TAG, "GumpSDK " + SDK_VERSION + " initializing...");
        Logger.log(LOG_TAG, "appId=" + appid);
        // The fields are assigned before recordActive starts its thread, so that thread already
        // sees the new appId.
        GumpSDK.appId = appid;
        GumpSDK.appKey = appKey;
        // Overwrites the default even when the caller passes null.
        GumpSDK.channelId = channelId;
        GumpPreference.getInstance(ctx).setAppId(appid);
        Intent intent = new Intent(ctx, PushService.class);
        // Called on every init; if the service is already running, Android only delivers another
        // onStartCommand, so the service's polling chain is not started twice.
        ctx.startService(intent);
        recordActive(ctx);
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so
        // initCbListner is always called on the main thread.
        new AsyncTask<Void, Void, RestResponse>() {

            protected RestResponse doInBackground(Void... arg0) {
                return DefaultRestClient.create(ctx).get("/v1/facebookparam.do")
                        .addParam(ApiConfig.ApiParamKeys.AppId, appid).addParam(ApiConfig.ApiParamKeys.AppKey, appKey)
                        .addParam("isAndroid", 1).execute();
            }

            protected void onPostExecute(RestResponse result) {
                JSONObject json = (JSONObject) result.getData();
                Logger.log(LOG_TAG, "init result:" + result.getRawBody());
                // Null data and a result code other than 100000 both end in ERR_FETCH_INIT_PARAMS.
                if (json != null) {
                    // optInt returns 0 when the code is absent, so a reply with no code counts as
                    // a failure.
                    if (json.optInt(ApiConfig.ApiParamKeys.ResultCode) == 100000) {
                        JSONObject data = json.optJSONObject("data");
                        // optString and optInt fall back to "" and 0 when the keys are missing,
                        // and success is still reported in that case.
                        fbId = data.optString("fbId");
                        vkId = data.optInt("vkId");
                        if (initCbListner != null) {
                            initCbListner.initComplete(CODE.OK);
                        }
                    } else {
                        if (initCbListner != null) {
                            initCbListner.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                        }
                    }
                } else {
                    if (initCbListner != null) {
                        initCbListner.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                    }
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * 初始化SDK
     *
     * @param context       上下文
     * @param appid         游戏ID, 用于获取初始化信息
     * @param appKey        秘匙, 用于获取初始化信息
     * @param initCbListner 获取初始化信息接口回调
     */
    public static void init(Context context, String appid, String appKey, InitializeCallback initCbListner) {
        // Delegates with channel "1000", the same value as the field's default.
        init(context, appid, appKey, "1000", initCbListner);
    }

    /**
     * Sends a one-shot activation event on its own thread; the status is only logged, so a failure
     * here never affects init's callback.
     */
    private static void recordActive(final Context ctx) {
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createWithBaseUrl(ctx, "http://ad.sdkvendor.example");
                client.addInterceptor(new RequestInterceptor());
                RestResponse result = client.get("/v1/record_active.do")
                        .addParam("timestamp", System.currentTimeMillis())
                        .addParam("sdk_app_id", appId).addParam("event", "active")
                        .addParam("device_id", DeviceInfo.getDeviceId(ctx)).addParam("sdk_ver", SDK_VERSION).execute();
                Logger.log("basepay", "/v1/record_active.do," + result.getStatusCode());
            }
        }.start();
    }

    /**
     * 是否在Debug模式中
     */
    public static void setDebugState(boolean state) {
        debugState = state;
        // Also switches the Logger level globally, so debug output follows this flag.
        Logger.logLevel = state ? Logger.LEVEL_DEBUG : Logger.LEVEL_RELEASE;
    }

    /**
     * get sdk version
     *
     * @return sdk version
     */
    public static String getVersion() {
        return SDK_VERSION;
    }

    public static void setScreenLandscape(boolean isLandscape) {
        screenLandscape = isLandscape;
    }

    /**
     * 设置监听账户登录状态
     */
    public static void setUserStateListener(LoginStateListener userStateListener) {
        GumpSDK.userStateListener = userStateListener;
    }

    /**
     * The action type travels to ContainerActivity as the "action_type" extra.
     */
    private static void openContainer(Activity act, int actionType) {
        Intent it = new Intent(act, ContainerActivity.class);
        it.putExtra("action_type", actionType);
        act.startActivity(it);
    }

    /**
     * Shows the exchange window when one is due, otherwise opens the container screen.
     */
    public static void start(final Activity activity) {
        // GumpPreference decides whether an exchange check is due; otherwise the stored action
        // type goes straight to the container.
        if (GumpPreference.getInstance(activity).shouldCheckExchange()) {
            checkExchange(activity);
        } else {
            int actionType = GumpPreference.getInstance(activity).getActionType();
            openContainer(activity, actionType);
        }
    }

    /**
     * Fetches the exchange offer and downloads its image off the main thread, returning {local
     * image path, download URL}. Any non-success reply, empty field or exception returns null
     * instead, and onPostExecute then falls back to the container, so the caller always ends on
     * one of the two screens.
     */
    private static void checkExchange(final Activity act) {
        new NetworkTask<Void, Void, String[]>(act) {
            protected String[] doInBackground(Void... params) {
                DefaultRestClient client = DefaultRestClient.createWithBaseUrl(act, "http://ad.sdkvendor.example");
                RestResponse result = client.get("/v1/pay/appExchange.do").addParam("appId", appId).execute();
                try {
                    Logger.log("Exchange", result.getRawBody() + "");
                    JSONObject json = (JSONObject) result.getData();
                    if (json != null && json.optInt(ApiConfig.ApiParamKeys.ResultCode) == 100000) {
                        // If "data" or "app" is missing, optJSONObject returns null and the
                        // chained call throws inside the try, which ends in the null fallback.
                        String downloadUrl = json.optJSONObject("data").optJSONObject("app").optString("downloadUrl");
                        String picUrl = json.optJSONObject("data").optJSONObject("app").optString("picUrl");
                        // An offer lacking either the picture or the link is skipped entirely
                        // rather than shown half-filled.
                        if (TextUtils.isEmpty(picUrl) || TextUtils.isEmpty(downloadUrl)) return null;

                        File bitmap = ImageFetcher.downloadBitmap(act, picUrl);
                        return new String[]{bitmap.getAbsolutePath(), downloadUrl};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(String[] result) {
                if (result != null) {
                    // Set before starting the window so that its onDestroy can rerun start with
                    // this same activity once the banner closes.
                    ExchangeWindow.returnActivity = act;
                    Intent it = new Intent(act, ExchangeWindow.class);
                    it.putExtra("bitmap", result[0]);
                    it.putExtra("downUrl", result[1]);
                    act.startActivity(it);
                } else {
                    int actionType = GumpPreference.getInstance(act).getActionType();
                    openContainer(act, actionType);
                }
                super.onPostExecute(result);
            }
        }.executeIfNetOk();
    }

    public static void logout(Activity act) {
        // Only notifies the listener; no stored credentials or state are cleared here.
        if (userStateListener != null) {
            userStateListener.onLogout();
        }
    }

    public static void pay(Activity act, Bundle params, String plannerId, PurchaseCallback callback) {
        // Stored before delegating, so PaymentActivity finds it when it builds the pay page URL.
        payParam = plannerId;
        pay(act, params, callback);
    }

    public static void pay(Activity act, Bundle params, PurchaseCallback callback) {
        // Only one callback is held at a time, so starting a second payment replaces the first
        // one's listener.
        GumpSDK.purchaseCallback = callback;
        Intent it = new Intent(act, PaymentActivity.class);
        it.putExtra(ApiConfig.ApiParamKeys.ContainerParams, params);
        act.startActivity(it);
    }
}
