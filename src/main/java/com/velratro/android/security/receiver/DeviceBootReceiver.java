/*
 * Restores device-protection work after a broadcast; the action is not checked. It starts the
 * screen-lock service when lock-on-restart is enabled, reads SIM information when both listed
 * permissions pass the check, and schedules all tasks. An IncompatibleClassChangeError is caught
 * and logged instead of crashing the receiver.
 */
package com.velratro.android.security.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.util.K7Tasks;

/**
 * Device boot receiver
 */
public class DeviceBootReceiver extends BroadcastReceiver {

    /**
     * These are the permissions that must pass checkRequiredPermission before SIM information is
     * read.
     */
    private final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private String LOG_TAG = "DeviceBootReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "Broadcast Received : " + intent.getAction());

        try{
            // Lock screen start app on every boot if required
            AntiTheftConfig config = AntiTheftConfig.load(context);
            if(config.shouldLockOnRestart()){
                Log.v(LOG_TAG,"Should lock on restart option is ON.");
                ScreenLockService.start(context);
            }
            // readSIMInfo runs only when checkRequiredPermission returns 0 for the listed
            // permissions.
            if(K7Tasks.checkRequiredPermission(context,permissions)==0){
                K7Tasks.readSIMInfo(context);
            }
            // Task scheduling runs whatever the lock and permission outcomes were, unless an
            // earlier call threw the caught error.
            K7Tasks.scheduleAllTasks(context);
        }catch (IncompatibleClassChangeError e){
            Log.e(LOG_TAG,"IncompatibleClassChangeError: "+e);
        }


    }
}
