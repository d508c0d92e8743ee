/*
 * Restarts the app's background components when a broadcast arrives; the action is not checked.
 * When telemetry is enabled it first fills the telemetry tables and schedules telemetry work. It
 * then starts UpdateService, reinitializes the native URL scanner with the definitions directory,
 * and starts AppInstallService if that service is not already running.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.malware_protection.update.UpdateService;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.telemetry.TeleUtil;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;
import com.velratro.android.security.web_protection.scanner.NativeScanner;

/**
 * Starts application's components when app has been upgraded
 */
public class AppUpgradeReceiver extends BroadcastReceiver {

    /**
     * These name the preference store and key whose flag records that the installed-app data has
     * been saved once.
     */
    private final String APPS_LOADED_IN_DB = "APPS_LOADED_IN_DB";
    private final String App_Stored ="App_Stored";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (K7Application.TELEMETRY_TRIGGER) {
            createAppstableforTelemetry(context);
            K7Tasks.telemetrySchedule(context);
        }
        Intent i = new Intent(context, UpdateService.class);
        i.putExtra("Foreground", false);
        // From Android O on, a service started this way must call startForeground soon after it
        // starts, as Android requires.
        if (BFUtils.isAtleastO())
            context.startForegroundService(i);
        else
            context.startService(i);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // When the engine is already initialized, the old definitions are unloaded and the
            // engine finished before it is initialized again, so fresh definitions load. Otherwise
            // the flag is set and the engine is initialized for the first time.
            if (K7Activity.engineInitialized) {
                NativeScanner.K7UrlScn_unload_dats();
                NativeScanner.K7UrlScn_finish();
                NativeScanner.K7UrlScn_initialize();
                NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(context));
            } else {
                K7Activity.engineInitialized = true;
                NativeScanner.K7UrlScn_initialize();
                NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(context));
            }
        }
        // AppInstallService is started only when it is not already running.
        final boolean isRunning = BFUtils.isMyServiceRunning(context, AppInstallService.class);
        Log.v("AppUpgradeReceiver", "*** " + isRunning);
        if (!isRunning) {
            Intent intent1 = new Intent(context, AppInstallService.class);
            if (BFUtils.isAtleastO()) {
                context.startForegroundService(intent1);
            } else {
                context.startService(intent1);
            }
        }
    }


    private void createAppstableforTelemetry(Context context) {
        TeleUtil tel = new TeleUtil(context);
        // App data is stored once; after the flag is saved as true, later broadcasts skip this
        // step.
        boolean isAppStored = BFUtils.loadBooleanFromPrefStore(context, APPS_LOADED_IN_DB, App_Stored);
        if (!isAppStored) {
            tel.storeAppData();
            BFUtils.saveInPrefStore(context, APPS_LOADED_IN_DB, App_Stored, true);
        }

        // Field data is stored only while this flag is true; it is then reset to false, so the
        // step runs once each time the flag is set.
        if (BFUtils.loadBooleanFromPrefStore(context, "TELFIELDS_LOADED_IN_DB", "Fields_Stored")) {
            tel.storeTeleFieldsData();
            BFUtils.saveInPrefStore(context, "TELFIELDS_LOADED_IN_DB", "Fields_Stored", false);
        }
    }
}
