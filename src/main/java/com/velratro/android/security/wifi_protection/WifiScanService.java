/*
 * A started service that listens for the user-present broadcast, sent when the device is unlocked,
 * and on each one asks WifiConfig to check the current network. The static unlock_screen_running
 * flag is true from onStartCommand until onDestroy, and WifiConfig reads it to decide whether to
 * stop the service. The service stops itself when the Wi-Fi checker preference is off, when no
 * network is connected, or when onTaskCompleted is called.
 */
package com.velratro.android.security.wifi_protection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.velratro.android.security.BackupRestore.OnTaskCompleted;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.util.BFUtils;

import org.json.JSONObject;

public class WifiScanService extends Service implements OnTaskCompleted{

    private WifiManager wifiManager;
    public static boolean unlock_screen_running = false;

    @Override
    public void onTaskCompleted(JSONObject response) {
        stopSelf();
    }

    public WifiScanService() {
    }

    ScreenLockReceiver screenLockReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("WifiScanService", "onCreate");
        screenLockReceiver = new ScreenLockReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("WifiScanService", "onStartCommand");
        unlock_screen_running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenLockReceiver, filter);
        // START_NOT_STICKY means the system does not recreate the service on its own after its
        // process is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("WifiScanService", "Service Stopped in onDestroy");
        unlock_screen_running = false;
        unregisterReceiver(screenLockReceiver);
    }

    /**
     * Inner class so it can reach the service's stopSelf and getBaseContext.
     */
    private class ScreenLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The toggle is read on every unlock, so turning the checker off stops the service at
            // the next unlock.
            boolean wifiCheckerToggleStatus = BFUtils.loadBooleanFromPrefStore(getBaseContext(),K7Application.WIFIPROTECTION, K7Application.WIFICHECKER);
            if(!wifiCheckerToggleStatus){
                stopSelf();
                return;
            }
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            Log.v("WifiScanReceiver", "WifiScanReceiver :"+wifiManager.getConnectionInfo().getNetworkId());
            // stopSelf only requests a stop, and execution carries on to the BSSID check below.
            if (wifiManager.getConnectionInfo().getNetworkId() == -1) {
                stopSelf();
            }
            String bssid = wifiManager.getConnectionInfo().getBSSID();
            Log.v("WifiScanReceiver", " ssid  :"+wifiManager.getConnectionInfo().getSSID());
            if(bssid != null){
                WifiConfig wifiConfig = new WifiConfig();
                // closealert is true here, so a secured result also closes any open alert.
                wifiConfig.checkSecuredNetwork(context, true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
