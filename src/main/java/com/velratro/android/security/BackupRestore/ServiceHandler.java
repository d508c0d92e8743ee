package com.velratro.android.security.BackupRestore;

import com.velratro.android.security.network.HTTPManager;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Makes one blocking call to the backup server for ApiCall.
 */
class ServiceHandler {

    static final int POST = 2;

    /**
     * POST sends params as a JSON body, GET sends none. Returns the reply body, or null when the
     * server could not be reached or did not answer 200.
     */
    String makeServiceCall(String url, int method, JSONObject params) {
        HTTPManager.Response response = method == POST
                ? HTTPManager.getInstance().post(url, params == null ? "{}" : params.toString())
                : HTTPManager.getInstance().getCfgRequest(url);
        return response.getStatusCode() == HttpURLConnection.HTTP_OK ? response.getResponseBody() : null;
    }
}
