/*
 * Pairs each content type with its MIME string; toString returns that string, so a joined Accept
 * header lists MIME strings.
 */
package com.lormebex.sdk.net.rest;

public enum ContentType {
    FORM("application/x-www-form-urlencoded"),
    JSON("application/json");

    public final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
