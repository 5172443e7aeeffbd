/*
 * Fetches push messages from a fixed push host. fetchMessages sends a GET request carrying the app
 * ID, device ID, stored push IDs, language and SDK version. It checks the response with
 * isResponseOk, then turns the JSON body into PushMessage objects through parseMessages. Any
 * rejected response or parse failure gives null, not an empty list, so callers must check for
 * null.
 */
package com.lormebex.sdk.push;

import android.content.Context;
import android.util.Log;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.net.rest.DefaultRestClient;
import com.lormebex.sdk.net.rest.RestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageFetcher {

    private static final String logTag = "PushFetchService";
    private String messagePath = "/v2/message/getMessage.do";
    private Context context;

    public PushMessageFetcher(Context context) {
        this.context = context;
    }

    /**
     * The response is accepted only when the result code is not negative, data is present and the
     * HTTP status is exactly 200. For example, a 204 status carrying data still returns false.
     */
    protected boolean isResponseOk(RestResponse resp){
        if(resp.getResultCode() < 0 || resp.getData() == null){

            return false;
        }
        if(resp.getStatusCode() == 200)
            return true;

        return false;
    }

    public List fetchMessages(String... params){
        //do request
        List ret = null;
        RestResponse resp = buildRequest(null, this.messagePath, params);
        if(isResponseOk(resp))
            ret = parseMessages(resp, this.messagePath, params);
        return ret;
    }

    /**
     *
     * @param baseUrl not used, the push host is always used
     */
    protected RestResponse buildRequest(String baseUrl, String path, String... params){
        // A new client is made on every request; the token header it carries comes from
        // DefaultRestClient's cache.
        DefaultRestClient client = DefaultRestClient
                .createWithBaseUrl(context, "http://ad.vendor.example");
        String pushIds = GumpPreference.getInstance(context).getPushIds();
        return client.get(path)
                .addParam("appId", GumpPreference.getInstance(context).getAppId())
                .addParam("deviceId", DeviceInfo.getDeviceId(context))
                .addParam("ids", pushIds)
                .addParam("lang", Locale.getDefault().getLanguage())
                .addParam("version", GumpSDK.SDK_VERSION)
                .execute();
    }

    /**
     *
     * @return the parsed messages, or null on failure
     */
    protected List parseMessages(RestResponse resp, String path, String... params){
        try{
            Log.d(logTag, path + "==>" + resp.getRawBody());
            JSONObject data = (JSONObject) resp.getData();
            if(data != null){
                // optInt returns 0 when "code" is missing, so a body without a code is treated as
                // a failure.
                int code = data.optInt("code");
                if(code == 100000){

                    // The interval is read once from the top level of the body and copied into
                    // every message.
                    long interval = data.optLong("interval");
                    JSONArray jsonList = data.optJSONArray("data");
                    List ret = new ArrayList();
                    // If "data" is missing, jsonList is null, or an element is not an object; the
                    // exception this raises is caught below and the method returns null.
                    for(int i = 0; i < jsonList.length(); i ++){

                        JSONObject jsonMsg = jsonList.optJSONObject(i);
                        PushMessage msg = new PushMessage();
                        msg.id = jsonMsg.optInt("id");
                        msg.type = jsonMsg.optInt("type");
                        msg.title = jsonMsg.optString("title");
                        msg.message = jsonMsg.optString("message");
                        msg.interval = interval;
                        ret.add(msg);
                    }
                    return ret;
                }
            }
        }catch (Exception e){

            e.printStackTrace();
            //only log
        }
        // Reached when data is null, the code is not 100000, or parsing threw.
        return null;
    }

}
