package com.velratro.android.security.antitheft.comm;

import com.google.gson.Gson;

/** A tracker server answer, read with Gson: {"status":..,"deviceid":..,"message":..}. */
public class APIResponse {
    private APIResponseStatus status;
    private String deviceid;
    private String message;

    public APIResponse(APIResponseStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    /** The answer in a response body; a missing or unreadable answer is a Failure. */
    public static APIResponse fromJson(String body) {
        APIResponse response = null;
        try {
            response = new Gson().fromJson(body, APIResponse.class);
        } catch (RuntimeException e) {
        }
        if (response == null || response.status == null) {
            response = new APIResponse(APIResponseStatus.Failure, "No valid answer from the server");
        }
        return response;
    }

    public APIResponseStatus getStatus() {
        return status;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getMessage() {
        return message;
    }
}
