/*
 * Keeps one shared instance that holds the session cookie from the last successful sign-in. signIn
 * posts the credentials and saves the cookie on LoginSuccess. changePassword builds on that: it
 * signs in with the old password first, then posts the new one with the fresh cookie. Every call
 * goes through the private post helper, which joins the tracker base URL and path and sends the
 * map as JSON.
 */
package com.velratro.android.security.antitheft;

import com.google.gson.Gson;
import com.velratro.android.security.antitheft.comm.APIResponse;
import com.velratro.android.security.antitheft.comm.APIResponseStatus;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.network.HTTPManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The anti-theft account on the tracker server: sign-in (keeping the session cookie), password
 * reset and password change. Blocking calls: run them off the UI thread.
 */
public class User {
    private static User instance;
    /**
     * Holds only the name=value part of the first Set-Cookie header. It is set solely by a
     * successful signIn and is never cleared here.
     */
    private String cookie;

    private User() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances, each with its
     * own cookie.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public APIResponse signIn(String email, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        HTTPManager.Response response = post(AntiTheftRegistrationService.SIGNIN_PATH, body, null);
        APIResponse result = APIResponse.fromJson(response.getResponseBody());
        if (result.getStatus() == APIResponseStatus.LoginSuccess && response.getResponseHeaders() != null) {
            List<String> cookies = response.getResponseHeaders().get("Set-Cookie");
            if (cookies != null && !cookies.isEmpty()) {
                // Attributes after the first semicolon are dropped, e.g. "sid=ab12; Path=/;
                // HttpOnly" keeps "sid=ab12".
                cookie = cookies.get(0).split(";")[0];
            }
        }
        return result;
    }

    public String getCookie() {
        return cookie;
    }

    /** Asks the server to mail a password reset link to the account's address. */
    public APIResponse resetPassword(String email) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        return APIResponse.fromJson(post(AntiTheftRegistrationService.FORGOT_PW_PATH, body, null).getResponseBody());
    }

    /** Signs in with the old password, then sets the new one. */
    public APIResponse changePassword(String email, String oldPassword, String newPassword) {
        APIResponse result = signIn(email, oldPassword);
        // A wrong old password stops here and returns the sign-in answer itself, so the change
        // request is never sent.
        if (result.getStatus() != APIResponseStatus.LoginSuccess) {
            return result;
        }
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", newPassword);
        return APIResponse.fromJson(post(AntiTheftRegistrationService.CHANGE_PW_PATH, body, cookie).getResponseBody());
    }

    private HTTPManager.Response post(String path, Map<String, String> body, String cookie) {
        String url = BaseConfig.TrackerUrl() + path;
        String json = new Gson().toJson(body);
        // Without a cookie the plain post is used; with one, the overload that sends the cookie
        // along.
        return cookie == null ? HTTPManager.getInstance().post(url, json) : HTTPManager.getInstance().post(url, json, cookie);
    }
}
