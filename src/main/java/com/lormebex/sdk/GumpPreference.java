/*
 * Wraps the private "gump_sdk" SharedPreferences file for the SDK's stored values: app id, a
 * comma-separated list of push ids, last exchange time and action type. Every getInstance call
 * builds a new wrapper over the same file. Writes use apply, so they show in memory at once and
 * reach disk asynchronously.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GumpPreference {
    public static final String PREF_NAME = "gump_sdk";
    private static final long EXCHANGE_PERIOD = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs;

    private GumpPreference(Context ctx) {
        prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static GumpPreference getInstance(Context ctx) {
        return new GumpPreference(ctx);
    }

    public void setAppId(String appId) {
        prefs.edit().putString("app_id", appId).apply();
    }

    public String getAppId() {
        return prefs.getString("app_id", null);
    }

    /**
     * Adds a comma only when the list is not empty, so saving 1 and then 2 gives "1,2"; duplicate
     * ids are not filtered out.
     */
    public void savePushId(String id) {
        String ids = getPushIds();
        prefs.edit().putString("push_ids", TextUtils.isEmpty(ids) ? id : ids + "," + id).apply();
    }

    public String getPushIds() {
        return prefs.getString("push_ids", "");
    }

    public void setLastExchangeTime(long time) {
        prefs.edit().putLong("last_exchange_time", time).apply();
    }

    /** true when no exchange window was shown in the last 24 hours */
    public boolean shouldCheckExchange() {
        // The period is 86,400,000 ms; when nothing has been stored, the default of 0 makes this
        // true.
        return System.currentTimeMillis() - prefs.getLong("last_exchange_time", 0) >= EXCHANGE_PERIOD;
    }

    public int getActionType() {
        return prefs.getInt("action_type", 0);
    }
}
