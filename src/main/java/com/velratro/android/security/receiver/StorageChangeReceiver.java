/*
 * Logs the action of every broadcast delivered to it and takes no other action.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StorageChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "BCReceiverTest";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Log.v(LOG_TAG, "Broadcast Received : " + intent.getAction());    
    }
    
}
