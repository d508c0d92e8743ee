/*
 * Keeps a list of trusted SIM cards and the current SIM in one process-wide instance, stored as a
 * single JSON string through Gson. load returns the cached instance or builds it from the stored
 * string. Callers then change it with setCurrentSIM and the list methods, and nothing reaches
 * storage until save serializes the whole object again. SIMs are matched only by serial number,
 * through SIMInfo.isSameAs.
 */
package com.velratro.android.security.antitheft;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.util.ArrayList;
import java.util.List;

public class TrustedSIMConfig {

    private static final String PREF_STORE_FILE_NAME = "TrustedSIMConfigFile";
    private static final String PREF_STORE_KEY = "TrustedSIMConfigKey";
    /**
     * Gson serializes this list together with mCurrentSIM; static fields such as instance and the
     * key names are not part of the JSON.
     */
    private ArrayList<SIMInfo> mTrustedSIMs;
    private SIMInfo mCurrentSIM = null;
    private static TrustedSIMConfig instance;
    private static final String LOG_TAG = "TrustedSIMConfig";

    /**
     * Reads the store only on the first call. Later calls return the same cached instance and
     * ignore their context, so in-memory changes made elsewhere are seen without reloading. When
     * nothing is stored, the config starts with an empty trusted list.
     */
    public static TrustedSIMConfig load(Context context) {
        if (instance == null) {
            String json = BFUtils.loadFromPrefStore(context, PREF_STORE_FILE_NAME, PREF_STORE_KEY);
            if (json == null)
                instance = new TrustedSIMConfig();
            else
                instance = new Gson().fromJson(json, TrustedSIMConfig.class);
        }
        return instance;
    }

    private TrustedSIMConfig() {
        mTrustedSIMs = new ArrayList<>();
    }

    public void setCurrentSIM(SIMInfo SIM) {
        mCurrentSIM = SIM;
    }

    public SIMInfo getCurrentSIM() {
        return mCurrentSIM;
    }

    public void save(Context context) {
        BFUtils.saveInPrefStore(context, PREF_STORE_FILE_NAME, PREF_STORE_KEY, new Gson().toJson(this));
    }

    public SIMInfo getFreshSIM() {
        return new SIMInfo();
    }

    public void addToTrustedSIMs(SIMInfo SIM) {
        if (mTrustedSIMs != null) {
            mTrustedSIMs.add(SIM);
        }
    }

    /**
     * Removes only the first entry whose serial number matches; a null argument or an unknown SIM
     * leaves the list unchanged.
     */
    public void removeFromTrustedSIMs(SIMInfo SIM) {
        if (SIM != null) {
            int index = getIndexOf(SIM);
            if (index >= 0) {
                mTrustedSIMs.remove(index);
            }
        }
    }

    public ArrayList<SIMInfo> getTrustedSIMs() {
        return mTrustedSIMs;
    }

    public boolean contains(SIMInfo SIM) {
        return (SIM != null) && (getIndexOf(SIM) != -1);
    }

    /**
     * Linear scan that returns the position of the first trusted SIM with the same serial, or -1.
     * For example, with trusted serials A, B and a current SIM with serial B, the result is 1. A
     * SIM with a null serial matches nothing, so contains reports false for it.
     */
    private int getIndexOf(SIMInfo SIM) {
        if (SIM != null) {
            int count = 0;
            for (SIMInfo iter : mTrustedSIMs) {
                Log.v(LOG_TAG, "Comparing TrustedSIM_" + count + " (" + iter.getSerialNumber() + ") with currentSIM (" + SIM.getSerialNumber() + ")");
                if (iter.isSameAs(SIM))
                    return count;
                count++;
            }
        }
        return -1;
    }

    public void saveSubscriptionId(Context context){
        // Returns without doing anything below Android N or when READ_PHONE_STATE is not granted.
        if(!BFUtils.isAtleastN() || K7Tasks.checkRequiredPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE})!=PackageManager.PERMISSION_GRANTED){
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptionInfoList = manager.getActiveSubscriptionInfoList();
        // Also returns when the active subscription list is null.
        if(subscriptionInfoList == null){
            return;
        }
        for (SubscriptionInfo info: subscriptionInfoList) {
            telephonyManager.createForSubscriptionId(info.getSubscriptionId());
        }
    }

    public class SIMInfo {
        String mSerialNumber;
        String mPhoneNumber;

        public void setSerialNumber(String serialNumber) {
            mSerialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return mSerialNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        /**
         * Compares serial numbers only and ignores the phone number; a null serial on this side
         * never matches.
         */
        public boolean isSameAs(SIMInfo otherSIM) {
            return (otherSIM != null) && mSerialNumber != null && mSerialNumber.equals(otherSIM.getSerialNumber());
        }
    }
}
