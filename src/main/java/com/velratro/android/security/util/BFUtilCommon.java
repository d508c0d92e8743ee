/*
 * Static helpers with no state of their own; callers name the preference file and key, except for
 * the push token, which always uses PUSH_PREF and PUSH_KEY.
 */
package com.velratro.android.security.util;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.util.Log;

/** Helpers shared by several screens: permission and role checks, multi-process prefs, the push token. */
public class BFUtilCommon {

    private static final String LOG_TAG = "K7Security";
    private static final String PUSH_PREF = "AppPreference";
    private static final String PUSH_KEY = "PushRegistrationId";

    public static boolean hasRequiredPermission(Context context, String[] permissions) {
        // True only when K7Tasks.checkRequiredPermission returns PERMISSION_GRANTED for the whole
        // array.
        return K7Tasks.checkRequiredPermission(context, permissions) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the app holds the call-screening role (Q+) or is the default dialer (N+). */
    public static boolean hasRequiredSettings(Context context) {
        // From Q on only the role counts, even for the default dialer; a missing system service
        // gives false on either path.
        if (BFUtils.isAtleastQ()) {
            RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
            return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    public static boolean loadBooleanMultiprocess(Context context, String preferenceFName, String keyName) {
        // MODE_MULTI_PROCESS rereads the file so values written by another process show; an absent
        // key reads as false.
        return context.getSharedPreferences(preferenceFName, Context.MODE_MULTI_PROCESS).getBoolean(keyName, false);
    }

    public static void saveInPrefStoreMultiprocess(Context context, String preferenceFName, String keyName, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceFName, Context.MODE_MULTI_PROCESS);
        // commit writes to disk before returning, so another process reading the file right after
        // sees the value.
        preferences.edit().putBoolean(keyName, value).commit();
    }

    public static void writeLog(String message) {
        // Every message is logged at error level under the K7Security tag.
        Log.e(LOG_TAG, message);
    }

    /** The push (FCM) token, as MyFirebaseMessagingService.onNewToken stored it; null before that. */
    public static String getRegistrationId(Context context) {
        return BFUtils.loadFromPrefStore(context, PUSH_PREF, PUSH_KEY);
    }

    public static void setRegistrationId(Context context, String registrationId) {
        BFUtils.saveInPrefStore(context, PUSH_PREF, PUSH_KEY, registrationId);
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255, so each byte gives exactly two digits: -1
            // becomes "ff", 10 becomes "0a"; an empty array gives an empty string.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static void sendFileScanRequest(Context context, String file) {
        BFUtils.sendFileScanRequest(context, file);
    }
}
