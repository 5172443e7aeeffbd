/*
 * Builds preconfigured REST clients for the SDK. create picks the base URL, switching to the dev
 * URL when GumpSDK.devMode is set. createWithBaseUrl sets up form-encoded requests, JSON and gzip
 * responses, an error handler, and two default headers: a device token and the SDK version. The
 * token is Base64 of a JSON object holding the Android ID and device ID. It is kept in a static
 * field, so it is built only once per process unless building it fails.
 */
package com.lormebex.sdk.net.rest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRestClient extends BaseRestClient{

    private static final String devBaseUrl = "http://devsdk.vendor.example";
    /** default api url */
    public static String baseUrl = "http://api.vendor.example";

    private static String cachedToken = "";

    /**
     *
     * @param baseUri service base url
     */
    protected DefaultRestClient(String baseUri) {
        super(baseUri);
    }

    public static DefaultRestClient create(Context context){

        if(GumpSDK.devMode){

            // Overwriting the public static baseUrl means later create calls, and any other reader
            // of baseUrl, keep the dev URL even if devMode is later cleared.
            baseUrl = devBaseUrl;
        }
        Log.d("DefaultRestclient", "baseUri:" + baseUrl);
        return createWithBaseUrl(context, baseUrl);
    }

    public static DefaultRestClient createWithBaseUrl(Context context, String baseUrl){

        DefaultRestClient ret = new DefaultRestClient(baseUrl);
        // An unqualified assignment inside a static method must target a static field, so this
        // flag holds for every client, not only ret.
        appendDeviceParam = true;
        ret.setResponseParser(new JsonResponseParser());
        //set error handler
        ret.setErrorHandler(new ErrorHandler());
        //build request content type
        ret.setContentType(ContentType.FORM);
        // build response content type, try to parse json format
        ret.setAcceptTypes(new ContentType[]{ContentType.JSON});
        ret.setAcceptEncoding(new String[]{"gzip"});
        //build default request headers
        ret.addHeader("token", buildToken(context));
        ret.addHeader("X-SDK-VER", GumpSDK.SDK_VERSION);
        return ret;
    }

    /**
     * Returns the cached token when it is non-empty. If JSON building throws, cachedToken stays
     * empty and that empty string is sent as the header, and the next call tries again.
     */
    private static String buildToken(Context context){
        //generate token
        if (cachedToken != null && cachedToken.length() > 0)
            return cachedToken;
        try {
            JSONObject json = new JSONObject();
            json.put("androidId", DeviceInfo.getAndroidId(context));
            json.put("deviceId", DeviceInfo.getDeviceId(context));
            // NO_WRAP keeps the encoded token on one line so it is a valid header value; getBytes
            // uses the platform default charset.
            cachedToken = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  cachedToken;
    }

    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // Masks the flags so that only the debuggable bit decides the result; a
            // NameNotFoundException leaves the result false.
            if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                debuggable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return debuggable;
    }
}
