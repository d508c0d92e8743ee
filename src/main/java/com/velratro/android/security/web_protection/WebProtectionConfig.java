/*
 * Keeps the web-protection settings (an enabled flag and a last-updated time) and moves them to
 * and from a preference store as one Gson JSON string. load() rebuilds an instance from that
 * string or falls back to a new default one. save() writes the current fields back under the same
 * file and key, so changes made through the setters persist only once save() is called.
 */
package com.velratro.android.security.web_protection;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velratro.android.security.util.BFUtils;

import java.util.Date;

public class WebProtectionConfig {
    private static final String LOG_TAG = "WebProtectionConfig";

    private static final String PREF_KEY_CONFIG = "WebProtectionConfig";
    private static final String PREF_FILE_NAME = "Config";
    public static final String UPDATE_URL = "https://sandbox.example/block.json";

    boolean enabled = false;
    /**
     * Set at construction, so a new or fallback config reports the time it was created.
     */
    Date lastUpdated = new Date();

    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    // Please use the following methods to load and save the config
    public static WebProtectionConfig load(Context context) {
        WebProtectionConfig config = null;

        String prefValue =  BFUtils.loadFromPrefStore(context, PREF_FILE_NAME, PREF_KEY_CONFIG);
        // Nothing is stored yet, so the default is disabled with lastUpdated set to now.
        if(prefValue == null){ // create a new config
            config = new WebProtectionConfig();
        } else {
            Gson gson = new Gson();
            try{
                // Fields absent from the JSON keep their constructor defaults; for example
                // {"enabled":true} yields enabled true and lastUpdated equal to the load time.
                config = gson.fromJson(prefValue, WebProtectionConfig.class);
            } catch (JsonSyntaxException jse){
                // Malformed text is not rethrown: the caller gets a default config, and the stored
                // string stays as it is until the next save().
                config = new WebProtectionConfig();
                Log.e(LOG_TAG, "Json syntax is wrong!!. " + jse.getMessage());
            } catch (IllegalStateException ise){
                config = new WebProtectionConfig();
                Log.e(LOG_TAG, "Json syntax is illegal!!. " + ise.getMessage());
            }
        }
        return config;
    }

    public void save(Context context) {
        Gson gson = new Gson();
        // Serializes the non-static, non-transient fields, so the constants above never reach the
        // stored JSON.
        String json = gson.toJson(this);
        BFUtils.saveInPrefStore(context, PREF_FILE_NAME, PREF_KEY_CONFIG, json);
    }
}
