/*
 * The immutable result of one request: the HTTP status, or -1 when none was read; the result code
 * from the body, or -1 on any failure; the parsed data; and the raw body.
 */
package com.lormebex.sdk.net.rest;

public class RestResponse {
    private final int statusCode;
    private final int resultCode;
    private final Object data;
    private final String rawBody;

    public RestResponse(int statusCode, int resultCode, Object data, String rawBody) {
        this.statusCode = statusCode;
        this.resultCode = resultCode;
        this.data = data;
        this.rawBody = rawBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getData() {
        return data;
    }

    public String getRawBody() {
        return rawBody;
    }
}
