/*
 * Handles package-added broadcasts. onReceive takes the package name from the intent's data URI
 * and, when application scanning is enabled, registers a scan-request receiver and sends an app
 * scan request for that package. StoreAppAsynTask compares the package against its stored app-list
 * row, asks SafetyNet whether the app is listed as harmful, and then writes an install, uninstall
 * or update record on a background executor. The receiver, the task and the update helpers share
 * static fields (packageManager, phaPojo, isPlayProtected, modStValue, packageName, tel). The
 * task's executor reads packageManager, which is assigned only in onReceive.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.malware_protection.ScheduledScanConfig;
import com.velratro.android.security.malware_protection.scan.ScanMessageReceiver;
import com.velratro.android.security.telemetry.TeleUtil;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Monitors app install
 */
public class AppInstallReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "AppInstallReceiver";
    /**
     * Assigned on every onReceive call and read later by the task's executor runnable, so it holds
     * the manager from the most recent broadcast.
     */
    private static PackageManager packageManager;
    /**
     * Built by the SafetyNet callback when the package appears in the harmful-apps list, then
     * passed into the database rows written for the package.
     */
    private static ApplistDetails.PhaPojo phaPojo = null;
    private static boolean isPlayProtected=false;
    /**
     * -1 means no modification state has been chosen; the insert step is skipped while it holds
     * -1.
     */
    private static int modStValue = -1;
    private static String packageName;
    private static TeleUtil tel;

    /**
     * Positions are the integers stored as an app's modification status, and they do not follow
     * declaration order: NewlyInstall is declared second but maps to 3.
     */
    public enum AppModificationState {

        Install, NewlyInstall, Update, Uninstall, None;

        public int toPosition() {
            switch (this) {
                case Install:
                    return 0;
                case Update:
                    return 1;
                case Uninstall:
                    return 2;
                case NewlyInstall:
                    return 3;
                default:
                    return 4;
            }
        }

        /**
         * Inverse of toPosition, so fromPosition(Update.toPosition()) gives Update back; any value
         * outside 0..3, such as -1, gives None.
         */
        public static AppModificationState fromPosition(int i) {
            switch (i) {
                case 0:
                    return Install;
                case 1:
                    return Update;
                case 2:
                    return Uninstall;
                case 3:
                    return NewlyInstall;
                default:
                    return None;
            }
        }

    }

    public ApplistDetails.PhaPojo getPhaPojo() {
        return phaPojo;
    }

    /**
     * Writes the static field, so the value is shared by every instance and by the task and
     * helpers.
     */
    public void setPhaPojo(ApplistDetails.PhaPojo phaPojo) {
        AppInstallReceiver.phaPojo = phaPojo;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        packageManager = context.getPackageManager();

        Log.v(LOG_TAG, "Broadcast Received : " + intent.getAction());
        Log.i("Test:::::>>", "Appinstall Reciever");
        // Every action other than package-added returns here without any scan request.
        if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            return;
        }
        // The data URI has the form "package:<name>", so splitting on ':' and taking index 1 turns
        // "package:com.example.app" into "com.example.app".
        String installedPackageName = intent.getData().toString().split(":")[1];
        Log.i(LOG_TAG, "Package installed : " + installedPackageName);

        // The scan-request receiver is registered before the request is sent, and both steps are
        // skipped when scheduled scanning of applications is turned off.
        if(ScheduledScanConfig.getInstance(context).shouldScanApplications()){
            new ScanMessageReceiver().registerScanRequestReceiver(context,ScanMessageReceiver.APP_SCAN_REQUEST);
            BFUtils.sendAppScanRequest(context,installedPackageName);
        }
    }

    /**
     * Runs on a new thread: reads the package's version name and last update time, then writes
     * them to the database along with the current isPlayProtected, phaPojo and the given state. It
     * formats the date through tel, so doInBackground must already have assigned tel.
     */
    private static void updateAppVersionInfo(Intent intent, int mdStValue, final Context context) {
        final String package_name = intent.getData().toString().split(":")[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager()
                            .getPackageInfo(package_name, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.updatePhaAppDataWhileAppupdate(package_name, packageInfo.versionName,
                        tel.dateFormater(packageInfo.lastUpdateTime), isPlayProtected, phaPojo, mdStValue, 0);
            }
        }).start();

    }

    /**
     * The local packageName shadows the static field. On a new thread it records the given state
     * for the package, for example position 2 (Uninstall) after a full removal.
     */
    public static void updateHelper(Intent intent, final int mdStValue, final Context context) {
        final String packageName = intent.getData().toString().split(":")[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.updateAppDetails(packageName, mdStValue, 0);
            }
        }).start();
    }

    /**
     * doInBackground decides whether a scan is needed and starts the database write. onPostExecute
     * then uses shouldScan to decide whether to send a scan request.
     */
    private static class StoreAppAsynTask extends AsyncTask<Void, Void, Boolean> {

        private Intent intent;
        private Context mCtx;
        private String action ="";
        /**
         * Becomes false when a package-added broadcast arrives for a package already stored as
         * Install, NewlyInstall or Update, so onPostExecute sends no rescan.
         */
        boolean shouldScan=true;

        StoreAppAsynTask(Context ctx, Intent mintent) {
            mCtx = ctx;
            this.intent = mintent;
            // The action is read once here; doInBackground, the executor and onPostExecute all
            // branch on it.
            action = mintent.getAction().toString();
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            // Sets the static packageName, which the SafetyNet callback, the executor runnable and
            // onPostExecute read later.
            packageName = intent.getData().toString().split(":")[1];
            Log.i(LOG_TAG, " Package installed : " + packageName);
            final DatabaseHelper dbHelper = new DatabaseHelper(mCtx);
            // Assigns the static tel that the callback, the executor and updateAppVersionInfo use
            // to format dates and look up market names.
            tel = new TeleUtil(mCtx);
            ApplistDetails applistDetails = dbHelper.fetchByPckName(packageName);

            // A missing row or an Uninstall row (status 2) selects Install (0). A row with status
            // 0, 1 or 3 on package-added leaves modStValue unchanged and clears shouldScan. For
            // example, a stored status of 2 gives modStValue 0, and a new row is inserted.
            if (applistDetails == null) {
                modStValue = AppModificationState.Install.toPosition();
            } else if (applistDetails.getModStatus() == AppModificationState.Uninstall.toPosition()) {
                modStValue = AppModificationState.Install.toPosition();

            }   else if ( (applistDetails.getModStatus() == AppModificationState.Install.toPosition() || applistDetails.getModStatus() == AppModificationState.NewlyInstall.toPosition()
                    || applistDetails.getModStatus() == AppModificationState.Update.toPosition() ) && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                shouldScan=false;
            }


            // listHarmfulApps completes asynchronously, so doInBackground returns shouldScan
            // before this listener runs. The scan decision therefore never depends on the
            // harmful-app result.
            SafetyNet.getClient(mCtx).listHarmfulApps()
                    .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
                        @Override
                        public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
                            if (task.isSuccessful()) {
                                SafetyNetApi.HarmfulAppsResponse result = task.getResult();
                                List<HarmfulAppsData> appList = result.getHarmfulAppsList();
                                // Only the first entry whose package name matches is used. Its
                                // SHA-256 becomes a hex string, and its category becomes a decimal
                                // string, in the PhaPojo.
                                for (HarmfulAppsData har : appList){
                                    String appPackageName = har.apkPackageName;
                                    if (appPackageName.equals(packageName)) {
                                        isPlayProtected = true;
                                        String marketName = tel.getMarketName(packageName);
                                        phaPojo = new ApplistDetails.PhaPojo(BFUtilCommon.toHexString(har.apkSha256), String.valueOf(har.apkCategory), marketName, tel.getStoreName(marketName));
                                        break;
                                    }
                                }
                            }
                            // Runs the database work on a single-thread executor instead of on the
                            // thread that delivers the completion callback. This happens whether
                            // or not the SafetyNet task succeeded.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                                        Log.i("Status===>", "Added===>");
                                        int userId = intent.getIntExtra(Intent.EXTRA_UID, 0);
                                        PackageInfo info = null;
                                        try {
                                            info = packageManager.getPackageInfo(packageName, 0);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        // Stores 1 when the FLAG_SYSTEM bit is set in the
                                        // application flags, and 0 otherwise.
                                        boolean isSystem = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                        String name = info.applicationInfo.loadLabel(mCtx.getPackageManager()).toString();
                                        // Skips the insert when no modification state has been
                                        // chosen.
                                        if (modStValue == -1) {
                                            return;
                                        }
                                        try {
                                            // Any exception from building or inserting the row is
                                            // caught and printed, so a failed insert does not stop
                                            // the receiver.
                                            ApplistDetails item = new ApplistDetails(name, packageName, info.versionName, tel.dateFormater(info.firstInstallTime),
                                                    tel.dateFormater(info.lastUpdateTime), isSystem ? 1 : 0, isPlayProtected, phaPojo, 0, 0, modStValue);
                                            dbHelper.insertSingleApp(item);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                                        Log.i("Status===>", "fULL Removed===>" + intent.getStringExtra(Intent.EXTRA_USER));
                                        AppInstallReceiver.updateHelper(intent, AppModificationState.Uninstall.toPosition(), mCtx);
                                    } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                                        Log.i("Status===>", "Replaced===>");
                                        updateAppVersionInfo(intent, AppModificationState.Update.toPosition(), mCtx);
                                    }
                                }
                            });
                        }
                    });
            return shouldScan;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Removals never trigger a scan, whatever shouldScan holds.
            if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED))
                return;
            if(ScheduledScanConfig.getInstance(mCtx).shouldScanApplications() && shouldScan){
                new ScanMessageReceiver().registerScanRequestReceiver(mCtx,ScanMessageReceiver.APP_SCAN_REQUEST);
                BFUtils.sendAppScanRequest(mCtx,packageName);
            }

        }
    }

}
