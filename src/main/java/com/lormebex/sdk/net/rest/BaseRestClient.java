/*
 * A small GET client built on HttpURLConnection. The client holds settings that every Request
 * uses: headers, content and accept types, encodings, interceptors, a parser and an error handler.
 * get returns a Request that builds its URL from encoded parameters. execute sends the request,
 * reads the body, unzipping it if it is gzip, and parses it. Every failure, including a non-2xx
 * status, goes to the error handler, so execute returns a RestResponse instead of throwing.
 */
package com.lormebex.sdk.net.rest;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lormebex.sdk.net.client.RequestInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class BaseRestClient {
    /**
     * When true, every new Request adds model and osVersion right after the path, before any
     * parameters the caller adds.
     */
    protected static boolean appendDeviceParam = false;

    private final String baseUri;
    private JsonResponseParser responseParser = new JsonResponseParser();
    private ErrorHandler errorHandler = new ErrorHandler();
    private ContentType contentType;
    private ContentType[] acceptTypes;
    private String[] acceptEncoding;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<RequestInterceptor> interceptors = new ArrayList<RequestInterceptor>();

    public BaseRestClient(String baseUri) {
        this.baseUri = baseUri;
    }

    public void setResponseParser(JsonResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setAcceptTypes(ContentType[] acceptTypes) {
        this.acceptTypes = acceptTypes;
    }

    public void setAcceptEncoding(String[] acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addInterceptor(RequestInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public Request get(String path) {
        return new Request(path);
    }

    public class Request {
        private final StringBuilder url;
        private boolean hasQuery;

        Request(String path) {
            // Removes one trailing slash from the base and one leading slash from the path, then
            // joins them with a single slash, so "api/" and "/ping" give "api/ping".
            String base = baseUri.endsWith("/") ? baseUri.substring(0, baseUri.length() - 1) : baseUri;
            url = new StringBuilder(base).append('/').append(path.startsWith("/") ? path.substring(1) : path);
            // A path that already has a query, such as "ping?app=sdk", makes the next parameter
            // start with & instead of ?.
            hasQuery = path.contains("?");
            if (appendDeviceParam) {
                addParam("model", Build.MODEL).addParam("osVersion", Build.VERSION.RELEASE);
            }
        }

        public Request addParam(String name, Object value) {
            // Both name and value are percent-encoded, and the value goes through String.valueOf
            // first, so null becomes "null" and "push ack" becomes "push%20ack".
            url.append(hasQuery ? '&' : '?').append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
            hasQuery = true;
            return this;
        }

        public RestResponse execute() {
            String target = url.toString();
            // Stays -1 unless a status was read, which lets the error handler tell a missing
            // answer from an HTTP error.
            int status = -1;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(target).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // These headers are set after the custom ones and replace any custom header of the
                // same name; the interceptors run last and so see the final request.
                connection.setRequestProperty("Content-Type", contentType.mimeType);
                connection.setRequestProperty("Accept", TextUtils.join(", ", acceptTypes));
                connection.setRequestProperty("Accept-Encoding", TextUtils.join(", ", acceptEncoding));
                for (RequestInterceptor interceptor : interceptors) {
                    interceptor.intercept(connection);
                }
                status = connection.getResponseCode();
                // A non-2xx status is thrown here so that it reaches the error handler with the
                // real status, such as 404, instead of being parsed.
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status);
                }
                InputStream in = connection.getInputStream();
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                return responseParser.parse(status, read(in));
            } catch (Exception e) {
                return errorHandler.handle(target, status, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4 KB chunks until the stream ends, then decodes the whole buffer as UTF-8 at
        // once, so a character split across two chunks still decodes correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
