/*
 * Sees each connection just before its request is sent; the default only logs the method and the
 * URL.
 */
package com.lormebex.sdk.net.client;

import com.lormebex.sdk.util.Logger;

import java.net.HttpURLConnection;

public class RequestInterceptor {

    public void intercept(HttpURLConnection connection) {
        Logger.log("RequestInterceptor", connection.getRequestMethod() + " " + connection.getURL());
    }
}
