package com.velratro.android.security.telemetry;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.EventURLDetails;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;
import com.velratro.android.security.util.BFUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds one telemetry report: the app and device snapshots without the fields the user turned
 * off, and the blocked URLs. Started through K7Tasks.callTelemetryIntendService, with the extras
 * "TriggerType" and "IsDSMUpdate". No telemetry server is defined for this build, so the report
 * is only logged; nothing runs at all unless K7Application.TELEMETRY_TRIGGER is set.
 */
public class TelemetryIntentService extends IntentService {
    private static final String LOG_TAG = "TelemetryService";
    private static final int NOTIFICATION_ID = 1036;

    public TelemetryIntentService() {
        super("TelemetryIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from O on, so it must enter the foreground at once.
        if (BFUtils.isAtleastO()) {
            startForeground(NOTIFICATION_ID, BFUtils.displayNotification(this, getString(R.string.channel_Name), getString(R.string.telemetry_notification)));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!K7Application.TELEMETRY_TRIGGER || intent == null) {
            return;
        }
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            Set<String> excluded = new HashSet<>();
            for (TeleFieldsList field : dbHelper.fetchTeleFields()) {
                if (Boolean.FALSE.equals(field.getFieldStatus())) {
                    excluded.add(field.getFieldName());
                }
            }
            JSONObject report = new JSONObject();
            report.put("TriggerType", intent.getStringExtra("TriggerType"));
            report.put("IsDSMUpdate", intent.getBooleanExtra("IsDSMUpdate", false));
            FieldsListHelper.toJSON(new AppInfoHelper(this).getTheAppInfo(), excluded, report);
            FieldsListHelper.toJSON(new DeviceInfoHelper(this).getAllDeviceInfo(), excluded, report);
            JSONArray urls = new JSONArray();
            for (EventURLDetails url : dbHelper.fetchBlockedURLs()) {
                urls.put(new JSONObject().put("URL", url.getUrlName()).put("BT", url.getUrlBlockTime())
                        .put("BR", url.getUrlBlockedBrowserName()));
            }
            report.put("URLs", urls);
            Log.i(LOG_TAG, report.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }
    }
}
