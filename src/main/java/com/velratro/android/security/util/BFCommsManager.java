package com.velratro.android.security.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/** Turns the radios on for a locked (lost) phone, so that it can be reached. */
public class BFCommsManager {
    private static final String LOG_TAG = "BFCommsManager";

    /** Switches mobile data on. The platform allows this only to privileged apps; others are refused. */
    public static void enableMobileData(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManager.setDataEnabled(true);
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "Mobile data cannot be switched on: " + e.getMessage());
        }
    }
}
