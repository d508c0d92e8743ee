/*
 * Runs as a long-lived service that reacts to package changes, new files in the Download folder,
 * SIM and cell changes, and the Wi-Fi protection setting. On Android O and above, onCreate
 * registers the package receiver and puts the service in the foreground. It also builds a
 * phone-state listener. onStartCommand attaches that listener when SIM-change locking is on,
 * restarts the folder watch and brings the Wi-Fi receiver in line with the saved setting. The file
 * watcher sends a scan request for each matching new file, and onDestroy unregisters the
 * receivers, detaches the listener and stops the watcher.
 */
package com.velratro.android.security.service;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.malware_protection.scan.ScanMessageReceiver;
import com.velratro.android.security.receiver.AppInstallReceiver;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;
import com.velratro.android.security.wifi_protection.MyWifiReceiver;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This background service listens for application install, update and removal through AppInstallReceiver,
 * watches the Download folder for new files to scan and manages the Wi-Fi protection receiver.
 */

public class AppInstallService extends Service {
    /**
     * Identifies the foreground notification; startForeground and stopForeground(true) both act on
     * this one notification.
     */
    private static final int NOTIFICATION_ID = 1035;
    /**
     * Static, so it outlives any single instance of the service; startWatching stops whatever
     * observer is left here before replacing it.
     */
    public static FileObserver fileObserver;
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener;
    private BroadcastReceiver receiver;
    private MyWifiReceiver myWifiReceiver;
    private Context mContext;

    @Override
    public void onCreate() {

        // The anonymous listener and file observer below use this field as their context.
        this.mContext = this;
        Log.v("AppInstalService", " AppInstalService Started");
        this.myWifiReceiver = new MyWifiReceiver();
        // A new instance has registered nothing yet, whatever a killed one left saved.
        BFUtils.saveInPrefStore(this, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER_REGISTERED, false);
            // Below O the package receiver is not registered here and the service stays in the
            // background; onDestroy checks the same version before unregistering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter appInstallFilter = new IntentFilter();
                appInstallFilter.addAction("android.intent.action.PACKAGE_ADDED");
                appInstallFilter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
                appInstallFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                // Package broadcasts carry a package: data URI, and a filter without this scheme
                // would not match them.
                appInstallFilter.addDataScheme("package");
               receiver = new AppInstallReceiver();
                registerReceiver(receiver, appInstallFilter);            // AppInstallReceiver registered with PACKAGE_ADDED, REPLACED, FULLY_REMOVED
                Notification notification = BFUtils.displayNotification(this, getString(R.string.channel_Name), getString(R.string.realTime_title));
                startForeground(NOTIFICATION_ID, notification);
            }

            // The listener is only built here; it receives nothing until onStartCommand passes it
            // to listen.
            telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    // SIM info is reread only once the radio reports being in service, not for
                    // out-of-service or emergency-only states.
                    if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                        K7Tasks.readSIMInfo(mContext);
                    }
                    super.onServiceStateChanged(serviceState);
                }

                @Override
                public void onCellInfoChanged(List<CellInfo> cellInfo) {
                    // Any cell info change rereads SIM info, with no state check.
                    K7Tasks.readSIMInfo(mContext);

                    super.onCellInfoChanged(cellInfo);
                }


            };

        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reloaded on each start command, so a changed anti-theft setting takes effect at the next
        // start.
        AntiTheftConfig atConfig = AntiTheftConfig.load(mContext);
        if (atConfig.shouldLockOnSIMChange()) {
            // Below M the listener is never attached, so SIM changes are not watched there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                String[] neededPermission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
                // The listener is attached only when checkRequiredPermission reports
                // PERMISSION_GRANTED for phone state and coarse location together.
                if (K7Tasks.checkRequiredPermission(mContext, neededPermission) == PackageManager.PERMISSION_GRANTED) {
                    if (telephonyManager != null) {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_INFO);
                    }
                }
            }
        }

        // For example, with storage at /storage/emulated/0 this watches
        // /storage/emulated/0/Download/.
        String path = Environment.getExternalStorageDirectory().toString() + "/Download/";
        startWatching(path);

        wifisettings();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a restart with a null intent still runs these steps.
        return START_STICKY;
    }

    private void startWatching(final String fPath) {
        // Before R only CREATE is delivered, so the MOVED_TO check in onEvent can match only on R
        // and above, where all events arrive.
        int mask = BFUtils.isAtleastR() ? FileObserver.ALL_EVENTS : FileObserver.CREATE;
        // A repeated start command replaces the observer, so the earlier one stops first.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        // The observer watches only this folder, not its subfolders.
        fileObserver = new FileObserver(fPath, mask) {
            @Override
            public void onEvent(int event, @Nullable String fileName) {
                // The system can report events with no file name; those are dropped.
                if (fileName == null) {
                    return;
                }
                // Only names ending in apk, com, txt or zip go on; for example, setup.apk passes
                // and photo.jpg is ignored.
                if (fileName.endsWith("apk") || fileName.endsWith("com") || fileName.endsWith("txt") || fileName.endsWith("zip")) {
                    // The event value is compared exactly, so a file counts only when it is
                    // created in the folder or moved into it.
                    if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO) {
                        System.out.println(event + " ****onEvent***** " + fileName);
                        if (fileName != null) {
                            File apkFile = new File(fPath, fileName);
                            // The file can be gone by the time the event is handled, for example a
                            // temporary file renamed right after it was created.
                            if (!apkFile.exists()) {
                                return;
                            }
                            // Skip incomplete browser downloads
                            if (!(fileName.contains("com.google.Chrome") || fileName.contains("crdownload") || fileName.contains("pending"))) {
                                // A ScanMessageReceiver is registered (once per process) for
                                // SCAN_REQUEST, the broadcast sendFileScanRequest sends.
                                ScanMessageReceiver scanMessageReceiver = new ScanMessageReceiver();
                                scanMessageReceiver.registerScanRequestReceiver(mContext, ScanMessageReceiver.SCAN_REQUEST);
                                try {
                                    // If the canonical path cannot be computed, the error is
                                    // printed and the file is not scanned.
                                    BFUtilCommon.sendFileScanRequest(mContext, apkFile.getCanonicalPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                }
            }
        };
        // Events are delivered only after this call and until stopWatching is called.
        fileObserver.startWatching();
    }

    /**
     * WIFICHECKER turns protection on. WIFICHECKER_REGISTERED records this instance's
     * registration, so the receiver is registered once and unregistered only after that.
     */
    private void wifisettings() {
        // Example: with the setting on and nothing registered, the flag is saved as true and the
        // receiver is registered; the next start sees both true and does nothing. If the setting
        // is turned off later, the flag is cleared and the receiver unregistered.
        boolean access_flag = BFUtils.loadBooleanFromPrefStore(this, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER);
        boolean receiver_registered = BFUtils.loadBooleanFromPrefStore(this, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER_REGISTERED);
        if (access_flag && !receiver_registered) {
            BFUtils.saveInPrefStore(this, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER_REGISTERED, true);
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(myWifiReceiver, intentFilter);

        } else if (!access_flag && receiver_registered) {
            BFUtils.saveInPrefStore(this, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER_REGISTERED, false);
            unregisterReceiver(myWifiReceiver);

        }
    }

    @Override
    public void onDestroy() {
        // Matches the version check in onCreate, since receiver is assigned and the foreground
        // started only on O and above.
        if (BFUtils.isAtleastO()) {
            unregisterReceiver(receiver);
            stopForeground(true);
        }

        // LISTEN_NONE detaches the listener whether or not onStartCommand attached it.
        TelephonyManager telephony = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        if (telephony != null) {
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        // The flag was reset to false in onCreate, so it is true only if wifisettings registered
        // the receiver during this instance.
        if (BFUtils.loadBooleanFromPrefStore(this, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER_REGISTERED)) {
            unregisterReceiver(myWifiReceiver);
        }

        super.onDestroy();
    }
}
