/*
 * Reads device facts: a random id kept in the SDK's preferences file, the system ANDROID_ID, the
 * network operator from the telephony service, and whether the com.android.vending package is
 * installed.
 */
package com.lormebex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lormebex.sdk.GumpPreference;

import java.util.UUID;

public class DeviceInfo {

    /** a random UUID made on first use and kept */
    public static String getDeviceId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(GumpPreference.PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        // The id is made once and saved, so later calls return the same value until the app's data
        // is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOperator(Context ctx) {
        return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static boolean isGooglePlayInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
