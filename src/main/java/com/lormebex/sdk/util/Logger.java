/*
 * Writes debug logs only when logLevel is LEVEL_DEBUG; the default, LEVEL_RELEASE, suppresses
 * every message.
 */
package com.lormebex.sdk.util;

import android.util.Log;

public class Logger {
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_RELEASE = 1;
    public static int logLevel = LEVEL_RELEASE;

    public static void log(String tag, String msg) {
        if (logLevel == LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }
}
