/*
 * Takes an HttpParcel from each start intent, adds the device identifier to it and hands it to a
 * new background thread, which switches on the parcel's method.
 */
package com.velratro.android.security.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velratro.android.security.network.HttpParcel;
import com.velratro.android.security.util.BFUtils;

/**
 * This service receives HttpParcel requests and dispatches them on a background thread.
 */

public class DataSyncService extends Service {
    public static final String LOG_TAG = "DataSyncService";
    Context _context;

    @Override
    public void onCreate() {
        _context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no parcel under the data key is ignored, but the redelivery mode is still
        // returned.
        HttpParcel parcel = (HttpParcel) intent.getSerializableExtra("data");
        if (parcel != null) {
            Log.i(LOG_TAG, "Sending " + parcel.getRoute().toString());
            // The device identifier goes into the parcel's data map before the thread starts, so
            // the thread sees it.
            parcel.getData().put("device_identifier", BFUtils.getDeviceId(_context));
            sendData(parcel);
        }
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendData(final HttpParcel parcel) {
        // Each request gets its own thread; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendOverHttp(parcel);
            }
        }
        ).start();
    }

    private void sendOverHttp(HttpParcel parcel) {
        switch (parcel.getMethod()) {
            case get:
                break;
            case post:
                break;
            default:
        }
    }

    private void sendOverSMS(HttpParcel parcel) {
    }
}
