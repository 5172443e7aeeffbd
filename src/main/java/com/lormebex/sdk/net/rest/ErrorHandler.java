/*
 * Logs a failed request and returns a response with result code -1 and with no data or body.
 */
package com.lormebex.sdk.net.rest;

import android.util.Log;

public class ErrorHandler {

    /** @param statusCode -1 when no answer came */
    public RestResponse handle(String url, int statusCode, Exception error) {
        Log.w("ErrorHandler", url + " failed, status " + statusCode + ": " + error);
        return new RestResponse(statusCode, -1, null, null);
    }
}
