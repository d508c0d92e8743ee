/*
 * Holds the switches and blocking modes of call and SMS filtering, saved through Gson. load builds
 * a new object from the stored string and save writes every field back, so setter changes last
 * only once save runs. Turning a filter off keeps its mode, so turning it back on restores that
 * mode.
 */
package com.velratro.android.security.privacy;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velratro.android.security.util.BFUtils;

/**
 * Call and SMS filtering settings, stored as one JSON string in the "Config" preference file, as
 * WebProtectionConfig is. The receivers and the call screening service read only the modes, so a
 * filter that is off reports the mode None: no blocking mode stays in force while it is off.
 */
public class PrivacyConfig {
    private static final String LOG_TAG = "PrivacyConfig";

    private static final String PREF_KEY_CONFIG = "PrivacyConfig";
    private static final String PREF_FILE_NAME = "Config";

    /**
     * The field names are the JSON keys Gson writes. A key that is missing from the stored string
     * reads back as the default given here.
     */
    boolean callFilteringEnabled = false;
    boolean smsFilteringEnabled = false;
    boolean blockSmsFromNonNumeric = false;
    PrivacyMode callFilteringMode = PrivacyMode.None;
    PrivacyMode smsFilteringMode = PrivacyMode.None;

    /**
     * Only the switches are checked here, so a filter that is on with mode None still counts as
     * enabled.
     */
    public boolean isEnabled() {
        return callFilteringEnabled || smsFilteringEnabled;
    }

    public boolean isCallFilteringEnabled() {
        return callFilteringEnabled;
    }

    public void enableCallFiltering() {
        callFilteringEnabled = true;
    }

    public void disableCallFiltering() {
        callFilteringEnabled = false;
    }

    public PrivacyMode getCallFilteringMode() {
        // A null mode, whether from JSON null or from setCallFilteringMode(null), also reads as
        // None.
        return callFilteringEnabled && callFilteringMode != null ? callFilteringMode : PrivacyMode.None;
    }

    public void setCallFilteringMode(PrivacyMode mode) {
        callFilteringMode = mode;
    }

    public boolean isSmsFilteringEnabled() {
        return smsFilteringEnabled;
    }

    public void enableSMSFiltering() {
        smsFilteringEnabled = true;
    }

    public void disableSMSFiltering() {
        smsFilteringEnabled = false;
    }

    public PrivacyMode getSmsFilteringMode() {
        // Same rule as getCallFilteringMode: off, or a null mode, gives None.
        return smsFilteringEnabled && smsFilteringMode != null ? smsFilteringMode : PrivacyMode.None;
    }

    public void setSmsFilteringMode(PrivacyMode mode) {
        smsFilteringMode = mode;
    }

    public boolean isBlockSmsFromNonNumeric() {
        return blockSmsFromNonNumeric;
    }

    public static PrivacyConfig load(Context context) {
        // No stored value, a stored JSON null and malformed JSON each yield a new object with both
        // filters off and both modes None.
        String prefValue = BFUtils.loadFromPrefStore(context, PREF_FILE_NAME, PREF_KEY_CONFIG);
        if (prefValue == null) {
            return new PrivacyConfig();
        }
        try {
            PrivacyConfig config = new Gson().fromJson(prefValue, PrivacyConfig.class);
            return config == null ? new PrivacyConfig() : config;
        } catch (JsonSyntaxException | IllegalStateException e) {
            Log.e(LOG_TAG, "Json syntax is wrong!!. " + e.getMessage());
            return new PrivacyConfig();
        }
    }

    public void save(Context context) {
        BFUtils.saveInPrefStore(context, PREF_FILE_NAME, PREF_KEY_CONFIG, new Gson().toJson(this));
    }
}
