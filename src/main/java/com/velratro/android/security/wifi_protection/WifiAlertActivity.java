/*
 * Full-screen alert about the network named in its launch extras, which closes itself once the
 * current connection is gone or looks secured. On every resume, and after the Wi-Fi panel returns,
 * it reads the live connection from WifiManager. A network id of -1, or a matching scan result
 * whose capabilities contain "WPA", finishes the screen with actionTaken set. Disconnect only
 * sends the user to the Wi-Fi settings or panel, so closing depends on that re-check. Trusting a
 * network whitelists it in WifiDBHelper and closes the screen. Back is blocked, and onPause stops
 * WifiScanService after an action or starts it otherwise.
 */
package com.velratro.android.security.wifi_protection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

import java.util.List;

public class WifiAlertActivity extends K7Activity {
    private WifiManager wifiManager;
    private WifiDBHelper db;
    /**
     * True when the alert closes because the user acted or the threat went away; onPause reads it
     * to choose between stopping and starting WifiScanService.
     */
    private boolean actionTaken = false;

    private Bundle bundle = null;
    private TextView wifissid = null;
    protected Context context = null;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_alert);
        context = this;
        db = new WifiDBHelper(context);
        bundle = getIntent().getExtras();

        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        wifissid = findViewById(R.id.txtbssid);

        TextView wifiSettings = findViewById(R.id.gotosettings);

        if (wifiSettings != null) {
        	wifiSettings.setOnTouchListener(new View.OnTouchListener()
        	{
        	    @Override
				public boolean onTouch(View v, MotionEvent event)
        	    {
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // One tap gives down, move and up events; the settings open once, on the up.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        startActivity(settingsIntent);
        	        return true;
        	    }
        	});

        }
        Button disconnect = findViewById(R.id.btndisconnect);
        if (disconnect != null) {
            disconnect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // there's a new way to enable and disable the wifi in Android Q
                    if (!BFUtils.isAtleastQ()) {
                        // Below Q the full Wi-Fi settings open in a new task; when the user comes
                        // back, onResume runs the connection check.
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                    } else {
                        // Settings.Panel.ACTION_WIFI exists only from Q on, which is why it sits
                        // on this branch.
                        Intent panelIntent = new Intent(android.provider.Settings.Panel.ACTION_WIFI);
                        // the result is handled in onActivityResult
                        startActivityForResult(panelIntent, 2351);
                    }

                }
            });
        }

        Button trustWifi = findViewById(R.id.wifitrust);
        if (trustWifi != null) {
            trustWifi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionTaken = true;
                    db.addWifiWL(bundle.getString("BSSID"), bundle.getString("SSID"));
                    WifiWhiteListActivity.refreshListView();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The panel's result code is not used; the live connection state decides instead, by the
        // same rules as onResume.
        if (requestCode == 2351) {
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            String bssid = wifiManager.getConnectionInfo().getBSSID();
            String ssid = wifiManager.getConnectionInfo().getSSID();

            Log.v("WifiScanReceiver", " networkid  :" + networkId);
            Log.v("WifiScanReceiver", " bssid  :" + bssid);
            Log.v("WifiScanReceiver", " ssid  :" + ssid);
            // getNetworkId() gives -1 when no network is connected, so the user has disconnected
            // and the alert closes.
            if (networkId == -1) {
                actionTaken = true;
                finish();
            }

            if (networkId != -1) {
                boolean action = false;

                List<ScanResult> nearByNetworks = wifiManager.getScanResults();
                // The last scan result with the connected BSSID decides: capabilities such as
                // "[WPA2-PSK-CCMP][ESS]" set action to true, an open "[ESS]" sets it to false, and
                // no match leaves it false.
                for (ScanResult net : nearByNetworks) {
                    if (bssid.equals(net.BSSID)) {
                        String capabilities = net.capabilities;
                        if (capabilities.contains("WPA") || capabilities.contains("WPA2"))
                            action = true;
                        else
                            action = false;
                    }
                }
                // Only a connection that now looks secured closes the alert; otherwise the alert
                // stays up for the user.
                if (action) {
                    actionTaken = true;
                    finish();
                }
            }
        }
    }
        @Override
        protected void onResume() {
            super.onResume();

            // If Wi-Fi protection was switched off while the alert waited, the alert closes and
            // counts as handled, so onPause stops the service.
            boolean wifi_saved_state = BFUtils.loadBooleanFromPrefStore(context, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER);
            if(!wifi_saved_state){
                actionTaken = true;
                finish();
            }

            // bundle comes from the intent read in onCreate; the SSID is appended to the localized
            // label.
            if (wifissid != null)
                wifissid.setText(getResources().getString(R.string.wifi_name) + bundle.getString("SSID"));

        // Same check as in onActivityResult, and it also runs on first display, so an alert raised
        // for a network that is already gone or secured closes right away.
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        String ssid = wifiManager.getConnectionInfo().getSSID();

        Log.v("WifiScanReceiver", " networkid  :" + networkId);
        Log.v("WifiScanReceiver", " bssid  :" + bssid);
        Log.v("WifiScanReceiver", " ssid  :" + ssid);
        if (networkId == -1) {
            actionTaken = true;
            finish();
        }

        if (networkId != -1) {
            boolean action = false;

            List<ScanResult> nearByNetworks = wifiManager.getScanResults();
            for (ScanResult net : nearByNetworks) {
                if (bssid.equals(net.BSSID)) {
                    String capabilities = net.capabilities;
                    if (capabilities.contains("WPA") || capabilities.contains("WPA2"))
                        action = true;
                    else
                        action = false;
                }
            }
            if (action) {
                actionTaken = true;
                finish();
            }
        }
    }

    /**
     * Left empty, so the back key does nothing and the user must pick an action or let the checks
     * close the screen.
     */
    @Override
    public void onBackPressed() {
        //disable going back to the previous activity
    }

    @Override
    protected void onPause() {
        super.onPause();

        boolean isServiceRunning = isMyServiceRunning(WifiScanService.class);
        // With actionTaken set, the scan service is stopped if it is running; otherwise it is
        // started so that it runs while the alert is unresolved.
        if (actionTaken) {
            if (isServiceRunning) {
                stopService(new Intent(context, WifiScanService.class));

            }
        }
        else {
            if (!isServiceRunning) {
                startService(new Intent(context, WifiScanService.class));
                Log.v("Service Started ?", " " + !isServiceRunning);
            }
        }
    }

    /**
     * Looks the service up by class name in ActivityManager's running-service list;
     * Integer.MAX_VALUE removes the cap on the list size.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
