package com.velratro.android.security.network;

import com.velratro.android.security.type.HttpMethod;
import com.velratro.android.security.type.HttpRoute;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One request for DataSyncService, handed over as a Serializable intent extra: the route, the
 * fields (a mutable copy, so the service can add its own) and the HTTP method.
 */
public class HttpParcel implements Serializable {

    private final HttpRoute route;
    private final HashMap<String, String> data;
    private final HttpMethod method;

    public HttpParcel(HttpRoute route, Map<String, String> data, HttpMethod method) {
        this.route = route;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.method = method;
    }

    public HttpRoute getRoute() {
        return route;
    }

    public Map<String, String> getData() {
        return data;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
