package com.velratro.android.security.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Blocking HTTP client over HttpURLConnection, called from worker threads only. It never returns
 * null: a request that fails to connect gives a Response with status -1, no body and no headers.
 */
public class HTTPManager {

    private static final String LOG_TAG = "HTTPManager";
    private static final int TIMEOUT_MS = 20000;
    private static HTTPManager instance;

    private HTTPManager() {
    }

    public static synchronized HTTPManager getInstance() {
        if (instance == null) {
            instance = new HTTPManager();
        }
        return instance;
    }

    /**
     * Posts the map as an application/x-www-form-urlencoded form; a null value is sent empty.
     */
    public Response post(String url, Map<String, String> form) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        }
        return request(url, "POST", "application/x-www-form-urlencoded", body.toString(), null);
    }

    /**
     * Posts a JSON body.
     */
    public Response post(String url, String json) {
        return request(url, "POST", "application/json", json, null);
    }

    /**
     * Posts a JSON body with the session cookie.
     */
    public Response post(String url, String json, String cookie) {
        return request(url, "POST", "application/json", json, cookie);
    }

    /**
     * GET of a configuration or check URL.
     */
    public Response getCfgRequest(String url) {
        return request(url, "GET", null, null, null);
    }

    private Response request(String url, String method, String contentType, String body, String cookie) {
        HttpURLConnection connection = null;
        try {
            // Surrounding white space is dropped, as Android's own client does (a Base64 value
            // ends in a line break).
            connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Header names are looked up as the callers spell them ("RegStatus", "ST"), whatever
            // case the server or the protocol gives them.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            return new Response(status, in == null ? null : readAll(in), headers);
        } catch (IOException | RuntimeException e) {
            Log.w(LOG_TAG, method + " " + url + " failed: " + e);
            return new Response(-1, null, Collections.<String, List<String>>emptyMap());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static class Response {
        private final int statusCode;
        private final String responseBody;
        private final Map<String, List<String>> responseHeaders;

        Response(int statusCode, String responseBody, Map<String, List<String>> responseHeaders) {
            this.statusCode = statusCode;
            this.responseBody = responseBody;
            this.responseHeaders = responseHeaders;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public Map<String, List<String>> getResponseHeaders() {
            return responseHeaders;
        }
    }
}
