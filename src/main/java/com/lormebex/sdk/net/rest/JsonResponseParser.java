/*
 * Turns a body into a JSONObject and reads its "code" field, which is 0 when the field is absent.
 * A body that is not a JSON object gets code -1 and no data, but keeps its text.
 */
package com.lormebex.sdk.net.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {

    public RestResponse parse(int statusCode, String body) {
        try {
            JSONObject json = new JSONObject(body);
            return new RestResponse(statusCode, json.optInt("code"), json, body);
        } catch (JSONException e) {
            return new RestResponse(statusCode, -1, null, body);
        }
    }
}
