/*
 * Gives one place to read the API base address and the string keys that requests, the pay page and
 * the pay Bundle share, so each side spells a key the same way.
 */
package com.lormebex.sdk;

import com.lormebex.sdk.net.rest.DefaultRestClient;

public class ApiConfig {

    /**
     * Reads the static field on every call rather than caching it, so a base URL set later is
     * still returned.
     */
    public static String getApiBaseUrl() {
        return DefaultRestClient.baseUrl;
    }

    /**
     * Parameter names of the server's api, and the keys of the game's pay Bundle.
     */
    public static final class ApiParamKeys {
        public static final String AppId = "appId";
        public static final String AppKey = "appKey";
        /**
         * The result code key is "code", the same field that JsonResponseParser reads with optInt.
         */
        public static final String ResultCode = "code";
        public static final String ChannelId = "channelId";
        public static final String OrderId = "orderId";
        public static final String ProductId = "productId";
        public static final String ProductTitle = "productTitle";
        public static final String ProductDesc = "productDesc";
        public static final String ProductPrice = "productPrice";
        public static final String UserData = "userData";
        public static final String PayParam = "payParam";
        public static final String ContainerParams = "containerParams";
    }
}
