/*
 * Decides whether the Wi-Fi network the device is connected to uses WPA or WPA2, and warns the
 * user when it does not. checkSecuredNetwork is the entry point. After a location permission check
 * it takes one of two paths. On one it registers a one-shot scan-results receiver and starts a
 * scan, and the receiver's callback runs checkSecureWifi against the scan's capability strings. On
 * the other it reads the saved WifiConfiguration and classifies it through getSecurity and
 * getSecurityType. BSSIDs in the WifiDBHelper trusted list are skipped; an insecure result raises
 * a notification or starts AlertDialogActivity, while a secure one stops WifiScanService.
 */
package com.velratro.android.security.wifi_protection;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.velratro.android.security.R;
import com.velratro.android.security.receiver.HeadsUpNotificationReceiver;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.util.List;

/**
 * Each instance owns its own scan-results receiver, so the receiver registered by
 * checkSecuredNetwork is the same object that later unregisters itself.
 */
public class WifiConfig {

    /**
     * Internal codes returned by getSecurity; only getSecurityType reads them.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /**
     * Tests key management in priority order: WPA_PSK first, then WPA_EAP or IEEE8021X. Only when
     * none of these is set does a non-null first WEP key mean WEP; otherwise the network counts as
     * open. A config allowing both PSK and EAP is therefore reported as PSK.
     */
    private static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * EAP (WPA-Enterprise) networks are named like PSK ones, WPA2 when RSN is allowed, else WPA.
     */
    private static String getSecurityType(WifiConfiguration config) {
        switch(getSecurity(config)) {
            case SECURITY_WEP:
                return "WEP";
            case SECURITY_EAP:
            case SECURITY_PSK:
                if(config.allowedProtocols.get(WifiConfiguration.Protocol.RSN)){
                    return "WPA2";
                }else {
                    return "WPA";
                }
            default:
                return "NONE";
        }
    }

    /**
     * Only WPA and WPA2, personal or enterprise, count as secured. WEP and open networks return
     * false.
     */
    public static boolean isSecuredNetwork(WifiConfiguration config){
        // The result is one of WEP, WPA2, WPA or NONE; since "WPA2" contains "WPA", the first
        // contains test already matches both WPA values.
        String protocol = getSecurityType(config);
        Log.v("WifiConfig",protocol);
        return protocol.contains("WPA") || protocol.contains("WPA2");
    }

    /**
     * Runs on the scan-results path and judges security from the capabilities string of the access
     * point whose BSSID matches the current connection, not from the saved configuration.
     */
    private void checkSecureWifi(final Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int networkID = wifiManager.getConnectionInfo().getNetworkId();
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        String ssid = wifiManager.getConnectionInfo().getSSID();

        //check bssid present in white list
        WifiDBHelper wifiDBHelper = new WifiDBHelper(context);
        // A networkId of -1 or an SSID containing "unknown ssid" means there is no usable
        // connection, and a trusted BSSID needs no check. In these three cases the unlock-screen
        // service is stopped and nothing is shown.
        if (networkID == -1 || ssid.contains("unknown ssid") || wifiDBHelper.isWifiExistsInTrustedList(bssid)) {
            stopWifiScanService(context);
            return;
        }

        // securedNetwork starts true, so if no scan result matches the BSSID within the time
        // window, the network is treated as secured and no warning appears.
        boolean checkSecuredNetwork = true;
        boolean securedNetwork = true;
        long currentTimeMillis = System.currentTimeMillis();
        // Polls the scan results repeatedly for up to 3000 ms, leaving early as soon as the
        // current BSSID has been seen.
        long timeMillisToScan = currentTimeMillis + 3000;
        do {
            for (ScanResult scanResult : wifiManager.getScanResults()) {
                // When several results share the BSSID, the last one read decides securedNetwork.
                if (bssid.equals(scanResult.BSSID)) {
                    String capabilities = scanResult.capabilities;
                    // For example, capabilities such as "[WPA2-PSK-CCMP][ESS]" count as secured,
                    // while "[ESS]" or "[WEP]" do not.
                    securedNetwork = capabilities.contains("WPA") || capabilities.contains("WPA2");
                    checkSecuredNetwork = false;
                }
            }
            System.out.println(checkSecuredNetwork+"-checkSecureWifi- "+(System.currentTimeMillis() < timeMillisToScan));
        } while ( checkSecuredNetwork && System.currentTimeMillis() < timeMillisToScan);

        if (!securedNetwork) {
            //show notification
            Bundle bundle = new Bundle();
            // The SSID is stored without double quotes, and the network id doubles as the
            // notification id, so each network maps to its own notification.
            bundle.putString("BSSID", bssid);
            bundle.putString("SSID", ssid.replaceAll("\"", ""));
            bundle.putInt("NetworkId", networkID);
            bundle.putInt("NotificationId", networkID);
            Drawable largeIcon = context.getResources().getDrawable(R.drawable.wifi_alert, null);

            // The title and description come from the wi_fi_checker strings and the two button
            // labels are the modify and remind-me-later strings; the bundle travels with the
            // WifiAlertActivity and HeadsUpNotificationReceiver classes.
            BFUtils.showTimeSensitiveNotify(context, bundle, context.getResources().getString(R.string.wi_fi_checker), context.getResources().getString(R.string.wi_fi_checker_des),
                    largeIcon,context.getResources().getString(R.string.modify), context.getResources().getString(R.string.remind_me_later),
                    WifiAlertActivity.class, HeadsUpNotificationReceiver.class);
        }else {
            stopWifiScanService(context);
        }
    }

    /**
     * One-shot listener for scan results: it runs the scan-based check once and then unregisters
     * itself, so every startScan needs a fresh registration beforehand.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkSecureWifi(context);
            context.unregisterReceiver(this);
        }

    };

    /**
     * closealert only matters on the saved-configuration branch, where a secured result with
     * closealert true also closes an open AlertDialogActivity.
     */
    public void checkSecuredNetwork(final Context context, boolean closealert) {
        // When BFUtils.isAtleastQ() is true only fine location is requested; otherwise both coarse
        // and fine are. A negative result ends the check with no action.
        int permissionResult = K7Tasks.checkRequiredPermission(context, BFUtils.isAtleastQ() ? new String[] {Manifest.permission.ACCESS_FINE_LOCATION} :
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        if (permissionResult < 0) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // On this branch the verdict comes later from the receiver; if startScan reports failure,
        // the check runs at once on whatever scan results the WifiManager already holds.
        if(BFUtils.isAtleastO()){
            IntentFilter wifiFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(receiver, wifiFilter);

            boolean success = wifiManager.startScan();
            if (!success) {
                checkSecureWifi(context);
            }
            return;
        }

        // Other branch: classifies the saved configuration of the current network instead of scan
        // results.
        int networkID = wifiManager.getConnectionInfo().getNetworkId();
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        String ssid = wifiManager.getConnectionInfo().getSSID();

        WifiDBHelper wifiDBHelper = new WifiDBHelper(context);
        boolean wifiPreset = wifiDBHelper.isWifiExistsInTrustedList(bssid);

        // A trusted BSSID returns without stopping the service or closing any dialog.
        if (wifiPreset) {
            return;
        }

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        // getConfiguredNetworks may return null; that case closes any open alert instead of
        // deciding.
        if (list != null) {
            WifiConfiguration currentConfig = null;
            for (WifiConfiguration i : list) {
                if(i == null){
                    break;
                }
                // A config matches only when both networkId and the SSID string agree; the SSIDs
                // are compared exactly, quotes included.
                if ((networkID == i.networkId) && (ssid.equals(i.SSID))) {
                    currentConfig = i;
                    break;
                }
            }

            // With no matching saved config nothing is decided, and no service or dialog is
            // touched.
            if (currentConfig == null) {
               return;
            }

            boolean securedNetwork = isSecuredNetwork(currentConfig);
            System.out.println(securedNetwork+"-checkWifi- "+closealert);
            if (securedNetwork) {
                stopWifiScanService(context);
                if (closealert) {
                    AlertDialogActivity.dialogClose = true;
                    closeAlertDialogIfOpen(context);
                }

            } else {
                // The static dialogClose flag is cleared before the alert is launched.
                // FLAG_ACTIVITY_NEW_TASK is required because the context here may be a service or
                // receiver rather than an activity.
                AlertDialogActivity.dialogClose = false;
                Intent intent = new Intent(context, AlertDialogActivity.class);
                intent.putExtra("BSSID", bssid);
                intent.putExtra("SSID", ssid.replaceAll("\"", ""));
                intent.putExtra("NetworkId", networkID);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } else {
            AlertDialogActivity.dialogClose = true;
            closeAlertDialogIfOpen(context);
        }
    }

    /**
     * Stops WifiScanService only while its static unlock_screen_running flag is set, which is
     * between its onStartCommand and its onDestroy.
     */
    private void stopWifiScanService(Context context) {
        if(WifiScanService.unlock_screen_running){
            Intent intentService = new Intent(context, WifiScanService.class);
            context.stopService(intentService);
        }
    }

    /**
     * Looks only at the top activity of the first task from getRunningTasks(1), and any null or
     * empty step returns quietly. Only when that activity is AlertDialogActivity is the close
     * broadcast sent, with START_SERVICE false.
     */
    public void closeAlertDialogIfOpen(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);

        if (runningTaskInfoList == null) {
            return;
        }
        if (runningTaskInfoList.size() == 0) {
            return;
        }

        ActivityManager.RunningTaskInfo foregAppTasks = runningTaskInfoList.get(0);

        if (foregAppTasks == null) {
            return;
        }

        if (foregAppTasks.topActivity == null) {
            return ;
        }

        String topActivity = foregAppTasks.topActivity.getClassName();
        if (topActivity.equals(AlertDialogActivity.class.getName())) {
            Intent i = new Intent(MyWifiReceiver.ALERT_DIALOG_CLOSE_BROADCAST);
            i.putExtra("START_SERVICE",false);
            context.sendBroadcast(i);
        }
    }
}
