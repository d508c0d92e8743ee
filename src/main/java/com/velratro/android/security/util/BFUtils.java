/*
 * Static helpers for an Android app. They cover API-level checks, posting notifications, and
 * sending scan requests as broadcasts limited to the app's own package, with an activity-log entry
 * for most of them. They also read and write values in several SharedPreferences files and query
 * device state: location, battery, network, RAM, storage, accessibility, admin and
 * battery-optimization status. Some methods share state: the fixed notification channel id, and
 * the preference files "Config", "SetupWizard" and PREFERENCE_FNAME. onAcceptTask writes the
 * "SetupWizardShown" flag that loadMainActivity reads to choose between the dashboard and the EULA
 * screen.
 */
package com.velratro.android.security.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velratro.android.rusecurity.web_protection.MyAccessibilityService;
import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.EULAActivity;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.SplashScreen;
import com.velratro.android.security.app_management.K7AppProfile;
import com.velratro.android.security.log.ActivityLog;
import com.velratro.android.security.log.ActivityLogDBHelper;
import com.velratro.android.security.malware_protection.scan.ScanRequest;
import com.velratro.android.security.receiver.DeviceSecurityAdminReceiver;
import com.velratro.android.security.registration.SubscriptionStatus;
import com.velratro.android.security.registration.SubscriptionType;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.setup_wizard.SetupWizardActivity;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.type.ScanType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything here is static except turnonWifichecker, which can only be called on an instance of
 * this class.
 */
public class BFUtils {
    /**
     * Key names in the PREFERENCE_FNAME file. The backup, device-id, product-key and check-key
     * accessors below spell the same strings inline, so a change to one of these values must be
     * mirrored there.
     */
    public static final String CONFIG_BACKUP_CONTACTS = "BackupContacts";
    public static final String CONFIG_BACKUP_DATE = "BackupDate";
    public static final String CONFIG_BACKUP_KEY = "BackupKey";
    public static final String CONFIG_BACKUP_LABEL = "BackupLabel";
    public static final String CONFIG_BACKUP_SMS = "BackupSms";
    public static final String CONFIG_BACKUP_STATUS = "BackupStatus";
    public static final String CONFIG_CHECK_KEY = "CheckKey";
    public static final String CONFIG_DEVICE_ID = "deviceId";
    public static final String CONFIG_SERVER = "https://s3-ap-southeast-1.amazonaws.com";
    /**
     * Name of the SharedPreferences file used by the backup, device-id, product-key and check-key
     * accessors. It is opened in private mode (0 is the same value as MODE_PRIVATE).
     */
    public static final String PREFERENCE_FNAME = "AppPreference";
    /**
     * Tag used by getRunningAppPackages; other methods log under literal tags instead.
     */
    private static final String LOG_TAG = "BFUtil";

    /**
     * Channel id shared by the four-argument generateNotification, showTimeSensitiveNotify and
     * createNotificationChannel(Context). Once the platform has created a channel, re-creating it
     * with the same id does not change its importance, lights or vibration.
     */
    private static String NOTIFICATION_CHANNEL_ID = "10001";
    private static String NOTIFICATION_CHANNEL_NAME = "K7 Mobile Security";

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastJ_17() {
        // Compares against API 17 (JELLY_BEAN_MR1).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastJ_18() {
        // Compares against API 18 (JELLY_BEAN_MR2).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastL() {
        // Compares against API 22 (LOLLIPOP_MR1), not 21, so a device on API 21 gets false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastM() {
        // API 23 and up; the notification helpers use this to decide whether
        // PendingIntent.FLAG_IMMUTABLE may be passed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastO() {
        // API 26 and up, the level from which notifications need a channel.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastO_MR1() {
        // API 27 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }


    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastQ() {
        // API 29 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastR() {
        // API 30 and up; isAutoresetWarning depends on it because isAutoRevokeWhitelisted exists
        // only from that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastS() {
        // API 31 and up; isIgnoredBO reports true without asking the system below this level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * @return true if condition matches, otherwise false.
     */
    public static boolean isAtleastT() {
        // API 33 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Checks each entry of getRunningServices (Integer.MAX_VALUE means no cap on the count) by
     * comparing its class name with serviceClass.getName(). From API 26 the platform returns only
     * the caller's own services, so the check is meaningful only for this app's services.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Once a match has set the flag, this guard keeps later non-matching entries from
            // resetting it to false.
            if (!serviceRunning) {
                serviceRunning = service.service.getClassName().equals(serviceClass.getName());
            }
        }
        return serviceRunning;
    }

    /**
     * Convenience overloads: each delegates to the four-argument form, targeting DashboardActivity
     * unless a class is given, and uses the default title when appName is null.
     */
    public static void generateNotification(Context context, String notificationMessage, String appName) {
        generateNotification(context, notificationMessage, appName, DashboardActivity.class);
    }

    public static void generateNotification(Context context, String notificationMessage) {
        generateNotification(context, notificationMessage, null, DashboardActivity.class);
    }

    public static void generateNotification(Context context, String notificationMessage, Class classname) {
        generateNotification(context, notificationMessage, null, classname);
    }

    public static void generateNotification(Context context, String notificationMessage, String appName, Class classname) {
        // Both null and empty appName fall back to the title string resource; any other value is
        // used as is.
        final String notificationTitle = appName == null || appName.length() == 0 ? context.getString(R.string.k7_notification_title) : appName;
        Intent notifyIntent = new Intent(context, classname);
        // If the target activity is already on top of its task, it receives the intent again
        // instead of a second copy being stacked.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from API 23, so older devices pass 0; from API 31 a
        // PendingIntent must state its mutability or creation fails.
        int pintentflg = 0;
        if (BFUtils.isAtleastM()) {
            pintentflg = PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with an extra-less intent for the same class matches any earlier
        // PendingIntent built the same way, so the system hands back that one.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notifyIntent, pintentflg);
        // No channel is given here; on API 26 and up it is set at the channel block below before
        // build().
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon);


        // Auto-cancel is off, so tapping opens the target without removing the notification.
        mBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingNotificationIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up the channel must exist before notify, so it is created here each time;
        // repeated calls leave an existing channel's settings unchanged.
        if (isAtleastO()) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            long[] vibratePattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            mChannel.setVibrationPattern(vibratePattern);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Fixed notification id 0: each call replaces the notification this app last posted with
        // id 0, including one from the notifyNum overload called with 0.
        mNotificationManager.notify(0, mBuilder.build());

    }

    /**
     * Unlike the overloads above, the caller chooses the notification id, so notifications with
     * different notifyNum values coexist. The notification is timestamped now, auto-cancels on
     * tap, and is given no channel id.
     */
    public static void generateNotification(Context context, int notifyNum, String notificationMessage, String appName, Class classname) {
        long when = System.currentTimeMillis();
        final String notificationTitle = appName == null || appName.length() == 0 ? context.getString(R.string.k7_notification_title) : appName;
        Intent notifyIntent = new Intent(context, classname);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int pintentflg = 0;
        if (BFUtils.isAtleastM()) {
            pintentflg = PendingIntent.FLAG_IMMUTABLE;
        }
        // Uses the same request code 0 as the four-argument overload, so both resolve to one
        // shared PendingIntent when they target the same class.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notifyIntent, pintentflg);
        Notification notificationI = new NotificationCompat.Builder(context)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setSmallIcon(R.drawable.icon)
                .setWhen(when)
                .setContentIntent(pendingNotificationIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .build();

        // Setting FLAG_AUTO_CANCEL on the built notification has the same effect as
        // setAutoCancel(true) on the builder.
        notificationI.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyNum, notificationI);
    }


    public static void showTimeSensitiveNotify(Context appContext, Bundle bundle, String title, String msg, Drawable appIcon,
                                               String remove_button, String close_button, Class<?> ntf_notify, Class<?> ntf_action) {
        // The bundle should carry an int "NotificationId"; if it is absent the id is 0. That one
        // value is the notification id and the request code of all three PendingIntents, so each
        // notification's intents stay separate from other ids'.
        int notificationId = bundle.getInt("NotificationId");
        Intent intent = new Intent(appContext.getApplicationContext(), ntf_notify);
        intent.putExtras(bundle);
        // The delete and close intents go to the same ntf_action class. They differ only by
        // action, which is also the button label, and that difference keeps their two
        // PendingIntents distinct despite the shared request code.
        Intent deleteIntent = new Intent(appContext.getApplicationContext(), ntf_action);
        deleteIntent.putExtras(bundle);
        deleteIntent.setAction(remove_button);
        Intent closeIntent = new Intent(appContext.getApplicationContext(), ntf_action);
        closeIntent.putExtras(bundle);
        closeIntent.setAction(close_button);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // bundle, so a repost for the same id carries fresh data.
        int pintentflg = PendingIntent.FLAG_UPDATE_CURRENT;
        if (BFUtils.isAtleastM()) {
            pintentflg = pintentflg | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext.getApplicationContext(), notificationId, intent, pintentflg);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(appContext.getApplicationContext(), notificationId, deleteIntent, pintentflg);
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(appContext.getApplicationContext(), notificationId, closeIntent, pintentflg);
        // The channel must exist on API 26 and up before the notify call at the end; this reuses
        // the shared channel id.
        createNotificationChannel(appContext);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        // High priority drives heads-up display before API 26; from API 26 the channel's high
        // importance does.
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.addAction(R.drawable.cancel, close_button, pendingCloseIntent);
        mBuilder.addAction(R.drawable.delete, remove_button, pendingDeleteIntent);
        if (appIcon != null) {
            // The icon must be a BitmapDrawable; any other Drawable subclass fails this cast with
            // ClassCastException.
            mBuilder.setLargeIcon(((BitmapDrawable) appIcon).getBitmap());
        }
        // Dismiss notification once user touches it and launches activity
        mBuilder.setOngoing(true);
        // setOngoing(true) on the previous line stops the user from swiping the notification away,
        // so it leaves the shade through this auto-cancel on tap or a cancel by notificationId.
        mBuilder.setAutoCancel(true);
        mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        // With highPriority true the system may launch ntf_notify directly, for example on a
        // locked screen. On newer Android versions this also needs the full-screen-intent
        // permission; otherwise it falls back to a heads-up notification.
        mBuilder.setFullScreenIntent(pendingIntent, true);
        NotificationManagerCompat.from(appContext).notify(notificationId, mBuilder.build());
    }

    /**
     * Private channel setup for showTimeSensitiveNotify, with the same id, name, importance,
     * lights and vibration as the block in generateNotification; it does nothing below API 26.
     */
    private static void createNotificationChannel(Context context) {
        if (isAtleastO()) {
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            long[] vibratePattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            mChannel.setVibrationPattern(vibratePattern);
            NotificationManager notificationManager =
                    context.getApplicationContext()
                            .getSystemService(NotificationManager.class);
            // Fails fast with NullPointerException if the notification service is unavailable,
            // rather than at the create call.
            Objects.requireNonNull(notificationManager);
            notificationManager.createNotificationChannel(mChannel);

        }
    }

    /**
     * setPackage restricts delivery to receivers in this app's own package. The ScanRequest
     * travels as the "data" extra, so it must be Parcelable or Serializable. The broadcast is sent
     * through the application context and is asynchronous.
     */
    private static void sendScanRequest(Context context, ScanRequest data) {
        Intent intent = new Intent();
        intent.setAction("com.velratro.android.security.SCAN_REQUEST");
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", data);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Uses a separate action from sendScanRequest, so app scans reach whichever receiver registers
     * for that action; this one is sent on the given context.
     */
    private static void sendAppScanRequest(Context context, ScanRequest data) {
        Intent intent = new Intent();
        intent.setAction("com.velratro.android.security.APP_SCAN_REQUEST");
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the request, then writes the log entry right away; because sendBroadcast is
     * asynchronous, the entry is written whether or not the scan starts.
     */
    public static void sendScheduledScanRequest(Context context) {
        ScanRequest request = new ScanRequest();
        request.setType(ScanType.ScheduledScan);
        request.setMessage(context.getResources().getString(R.string.schedule_scan_progress));
        BFUtils.sendScanRequest(context, request);
        addLog(context, ActivityType.ScheduledScan, context.getResources().getString
                (R.string.schedule_scan_started));
    }

    public static void sendDemandScanRequest(Context context) {
        ScanRequest request = new ScanRequest();
        request.setType(ScanType.DemandScan);
        request.setMessage(context.getResources().getString(R.string.scan_progress));
        BFUtils.sendScanRequest(context, request);
        addLog(context, ActivityType.DemandScan, context.getResources().getString
                (R.string.demand_scan_started));
    }

    /**
     * Unlike the start requests, stopping writes no activity-log entry.
     */
    public static void sendStopScanRequest(Context context) {
        ScanRequest request = new ScanRequest();
        request.setType(ScanType.StopScanning);
        request.setMessage(context.getResources().getString(R.string.demand_scan_stopping));
        BFUtils.sendScanRequest(context, request);
    }


    /**
     * Here the message field carries the SMS text to scan, not a progress string, and the log
     * entry uses the DemandScan type with fixed English text.
     */
    public static void sendSmsScanRequest(Context context, String phoneNo, String message) {
        ScanRequest request = new ScanRequest();
        request.setType(ScanType.ScanSMS);
        request.setPhoneNumber(phoneNo);
        request.setMessage(message);
        BFUtils.sendScanRequest(context, request);
        BFUtils.addLog(context, ActivityType.DemandScan, "SMS Scanning Started..");
    }

    /**
     * Builds a multi-line report from string resources. The singular word is chosen only when a
     * count is exactly 1, so 0 takes the plural. Example: scanCount 1, threatCount 0, ignore 2
     * gives "1 <file_app> <scanned>. \n<no> <threats> <found>.\n2 <items>
     * <ignored>.\n\n<protected>". With threats found, the text ends in a space instead of the
     * protected line.
     */
    public static String scanReportGeneratorold(long scanCount, Context context, int threatCount, int ignore) {
        String message = "";
        message = message + scanCount;
        message = message + (scanCount == 1 ? (" " + findStringById(context, R.string.scan_msg_file_app)) : (" " + findStringById(context, R.string.scan_msg_files_apps))) + " ";
        message = message + findStringById(context, R.string.scan_msg_scanned) + ". " + "\n";
        // Mixes a String and an int in the ternary; the result is boxed to Object and concatenates
        // the same way.
        message = message + (threatCount == 0 ? findStringById(context, R.string.scan_msg_no) : threatCount);
        message = message + (threatCount == 1 ? (" " + findStringById(context, R.string.scan_msg_threat)) : (" " + findStringById(context, R.string.scan_msg_threats))) + " ";
        message = message + findStringById(context, R.string.scan_msg_found) + ".";
        String ignorestring = "";
        if (ignore != 0) {
            ignorestring = "\n";
            ignorestring = ignorestring + ignore;
            ignorestring = ignorestring + (ignore == 1 ? (" " + findStringById(context, R.string.scan_msg_item)) : (" " + findStringById(context, R.string.scan_msg_items))) + " ";
            ignorestring = ignorestring + findStringById(context, R.string.scan_msg_ignored) + ".";
            message = message + ignorestring;
        }
        message = message + (threatCount == 0 ? ("\n" + "\n" + findStringById(context, R.string.scan_msg_protected)) : ("" + " "));
        return message;
    }

    /**
     * Label-and-value form. Example: scanCount 120, threatCount 0, ignore 0 gives "<files_scanned>
     * : 120\n<files_infected> : 0\n\n<scan_complite_no_issue>". The ignored line appears for any
     * non-zero ignore, including a negative one.
     */
    public static String scanReportGenerator(long scanCount, Context context, int threatCount, int ignore) {
        String message = "";
        message = findStringById(context, R.string.files_scanned) + " : " + scanCount + "\n";
        message = message + findStringById(context, R.string.files_infected) + " : " + threatCount;
        String ignorestring = "";
        if (ignore != 0) {
            ignorestring = "\n" + findStringById(context, R.string.files_ignored) + " : " + ignore;
            message = message + ignorestring;
        }
        message = message + (threatCount == 0 ? ("\n" + "\n" + findStringById(context, R.string.scan_complite_no_issue)) : "");
        return message;
    }

    /**
     * True only for PAID or TRIAL with expires_on (epoch milliseconds) strictly in the future; an
     * expiry equal to now gives false, and subStatus is not consulted.
     */
    public static boolean isRegistredConditionCheck(SubscriptionType subtype, long expires_on, SubscriptionStatus subStatus) {
        if (subtype == SubscriptionType.PAID || subtype == SubscriptionType.TRIAL) {
            if (expires_on > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same strict expiry test as isRegistredConditionCheck but for PAID only, so an unexpired
     * TRIAL gives false.
     */
    public static boolean isPremiumActivatedConditionCheck(SubscriptionType subtype, long expires_on, SubscriptionStatus subStatus) {
        if (subtype == SubscriptionType.PAID) {
            if (expires_on > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carries the package name in the appName field and sends it with the app-scan action rather
     * than the general scan action.
     */
    public static void sendAppScanRequest(Context context, String packageName) {
        ScanRequest request = new ScanRequest();
        request.setType(ScanType.ScanApp);
        request.setAppName(packageName);
        sendAppScanRequest(context, request);
        addLog(context, ActivityType.DemandScan, context.getResources().getString
                (R.string.app_scan_started));
    }

    /**
     * Puts the file path in the appName field on the general scan action and writes no log entry.
     */
    public static void sendFileScanRequest(Context context, String file) {
        ScanRequest request = new ScanRequest();
        request.setType(ScanType.ScanFile);
        request.setAppName(file);
        sendScanRequest(context, request);
    }

    /**
     * PhoneNumberUtils.compare matches loosely, so differently formatted forms of one number count
     * as equal. An empty list gives false, and a null list throws NullPointerException.
     */
    public static boolean phoneNumberInList(String phoneNumber, List<String> numbers) {
        for (String number : numbers) {
            if (PhoneNumberUtils.compare(phoneNumber, number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is written by onAcceptTask and reads false when absent, so the EULA screen opens
     * until setup has been accepted. No FLAG_ACTIVITY_NEW_TASK is added, so the context should be
     * an Activity.
     */
    public static void loadMainActivity(Context context) {
        Intent intent = new Intent();
        boolean setupWizardShown = BFUtils.loadBooleanFromPrefStore(context, "SetupWizard", "SetupWizardShown");
        if (setupWizardShown)
            intent = new Intent(context, DashboardActivity.class);
        else
            intent = new Intent(context, EULAActivity.class);
        context.startActivity(intent);
    }


    /**
     * Reads standard output to its end, then waits for the process to exit; only standard output
     * is collected. An IOException or an interruption returns whatever was read, often "".
     */
    public static String runCommand(String command) {
        StringBuffer output = new StringBuffer();
        Process p = null;
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it without a shell,
            // so pipes, quotes and redirects are passed through as plain arguments.
            p = Runtime.getRuntime().exec(command);
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(p.getInputStream()));

            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Lists apps seen as in use, one profile per package, each marked running. From API 21 the
     * data comes from usage statistics; below API 21 it comes from running processes. Packages
     * that no longer resolve are skipped with a debug log.
     */
    public static List<K7AppProfile> getRunningAppPackages(Context context) {
        List<K7AppProfile> apps = new ArrayList<K7AppProfile>();
        List<String> packageNames = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            long endTime = System.currentTimeMillis();
            Log.v(LOG_TAG,"  " + endTime);
            // The window is the last 100000 ms (100 s). The platform returns each daily bucket
            // that overlaps it, so apps used earlier in that bucket can also appear.
            long beginTime = endTime - 100000;

            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime,endTime);
            Log.v(LOG_TAG, " stats.size() " + stats.size());
            if (stats != null) {
                // An empty result is what the platform returns when usage access has not been
                // granted, so the user is sent to that settings screen. The list returned is then
                // empty, and no NEW_TASK flag is added to the settings intent.
                if ((stats == null) || (stats.isEmpty())) {
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    context.startActivity(intent);
                }

                for (UsageStats stat : stats) {
                    String packageName = stat.getPackageName();
                    // The usage data can hold several entries for one package; packageNames keeps
                    // a single profile per package.
                    if (!packageNames.contains(packageName)) {
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            K7AppProfile app = new K7AppProfile();
                            app.setPackageInfo(packageInfo);
                            app.setRunning(true);
                            apps.add(app);
                            packageNames.add(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d("FetchRunningApps", "Could not find package with name " + packageName);
                        }
                    }
                }
            }
        } else {
            // Each running process may host several packages through pkgList, so one process can
            // add more than one profile.
            List<ActivityManager.RunningAppProcessInfo> pids = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : pids) {
                for (String packageName : info.pkgList) {
                    if (!packageNames.contains(packageName)) {
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            K7AppProfile app = new K7AppProfile();
                            app.setPackageInfo(packageInfo);
                            app.setRunning(true);
                            apps.add(app);
                            packageNames.add(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d("FetchRunningApps", "Could not find package with name " + packageName);
                        }
                    }
                }
            }
        }
        return apps;
    }

    /**
     * Divides by 1024 at most three times, and only while the value is strictly greater than 1024.
     * Examples: 1024 gives "1024.0 B", 1536 gives "1.5 KB", 5368709120 gives "5.0 GB", and
     * 2199023255552 stays in GB as "2048.0 GB". String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String getDisplayBytes(long size) {
        float floatingPointSize = (float) size;
        String sizeFormat = "B";
        if (floatingPointSize > 1024) {
            floatingPointSize = floatingPointSize / 1024;
            sizeFormat = "KB";
        }
        if (floatingPointSize > 1024) {
            floatingPointSize = floatingPointSize / 1024;
            sizeFormat = "MB";
        }
        if (floatingPointSize > 1024) {
            floatingPointSize = floatingPointSize / 1024;
            sizeFormat = "GB";
        }
        return String.format("%.1f %s", floatingPointSize, sizeFormat);
    }

    /**
     * Never returns null: a null EditText or null text gives "".
     */
    public static String getStringFromEditText(EditText editText) {
        String str = "";
        CharSequence charSequence = null;
        if (editText != null) {
            charSequence = editText.getText();
        }
        if (charSequence != null) {
            str = charSequence.toString();
        }
        return str;
    }

    /**
     * Writes one row stamped with the current time through a new helper per call. A locked
     * database silently drops the entry; any other exception reaches the caller.
     */
    public static void addLog(Context context, ActivityType activity, String message) {
        try {
            ActivityLogDBHelper activityLogDBHelper = new ActivityLogDBHelper(context);
            ActivityLog activityLog = new ActivityLog();
            activityLog.setTime(new Date());
            activityLog.setActivity(activity);
            activityLog.setDescription(message);
            activityLogDBHelper.addActivityLog(activityLog);
        } catch (SQLiteDatabaseLockedException ex) {

        }
    }

    /**
     * Loads the font from assets on every call, so callers get a new Typeface each time; a missing
     * asset throws RuntimeException.
     */
    public static Typeface getTypeFaceRobotoLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + "Roboto-Light.ttf");
    }

    public static Typeface getTypeFaceRobotoBoldCondensed(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + "Roboto-BoldCondensed.ttf");
    }

    /**
     * synchronized locks on the class, so only these two save overloads are serialized against
     * each other. commit() writes to disk synchronously and its boolean result is ignored.
     */
    public static synchronized void saveInPrefStore(Context context, String preferenceFName, String KeyName, String KeyValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KeyName, KeyValue).commit();
    }

    public static synchronized void saveInPrefStore(Context context, String preferenceFName, String KeyName, boolean KeyValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KeyName, KeyValue).commit();
    }

    /**
     * Returns null when the key is absent; throws ClassCastException if the key holds a non-string
     * value.
     */
    public static String loadFromPrefStore(Context context, String preferenceFName, String KeyName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KeyName, null);
    }

    /**
     * Absent keys read as false, which loadMainActivity and isShowPermissionWarning rely on to
     * mean not yet set.
     */
    public static boolean loadBooleanFromPrefStore(Context context, String preferenceFName, String KeyName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KeyName, false);
    }

    public static void removeFromPrefStore(Context context, String preferenceFName, String KeyName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFName, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(KeyName).commit();
    }

    /**
     * A file with no entries yields an empty set.
     */
    public static Set<String> getAllKeysFromPrefStore(Context context, String preferenceFName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFName, Context.MODE_PRIVATE);
        Map<String, ?> stringMap = sharedPreferences.getAll();
        if (stringMap == null) {
            return null;
        }
        return stringMap.keySet();
    }

    /**
     * The installation id and the definition version live in the "Config" file, not in
     * PREFERENCE_FNAME.
     */
    public static String getInstallationId(Context context) {
        return BFUtils.loadFromPrefStore(context, "Config", "InstallId");
    }

    public static void setInstallationId(Context context, String installId) {
        BFUtils.saveInPrefStore(context, "Config", "InstallId", installId);
    }


    public static String getVirusDefinitionVersion(Context context) {
        return BFUtils.loadFromPrefStore(context, "Config", "VirusDefVer");
    }

    public static void setVirusDefinitionVersion(Context context, String virusDefVersion) {
        BFUtils.saveInPrefStore(context, "Config", "VirusDefVer", virusDefVersion);
    }

    /**
     * Prefers the app's external cache directory and falls back to the internal one, for example
     * when external storage is unmounted. Returns null for a null context or when neither
     * directory exists.
     */
    public static String getPrivateStorageDirectory(Context context) {
        if (context != null) {
            if (context.getExternalCacheDir() != null) {
                return context.getExternalCacheDir().getAbsolutePath();
            } else if (context.getCacheDir() != null) {
                return context.getCacheDir().getAbsolutePath();
            }
        }
        return null;
    }

    public static String getPrivateFilesDirectory(Context context) {
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                return filesDir.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Logs the request, then returns a country code from the first source that yields one: the
     * network-provider last fix, then the network operator, then the locale. The formats differ by
     * path: the locale gives a three-letter code such as "IND", the operator a lowercase
     * two-letter code such as "in", and the geocoder an uppercase one. getLastKnownLocation throws
     * SecurityException without location permission.
     */
    public static String getDeviceLocation(Context context) {
        addLog(context, ActivityType.LocationRequested, "Device location requested.");
        String countryCode = context.getResources().getConfiguration().locale.getISO3Country();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastKnownLocation == null) {
            // No location fix: fall back to the network operator's country
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                // The length check skips the empty string the operator query returns when no
                // network is registered, keeping the locale value instead.
                if (networkCountryIso != null && networkCountryIso.length() > 1) {
                    countryCode = networkCountryIso;
                }
            }
        } else {
            // A failed or empty geocode returns "", which replaces the locale default here.
            countryCode = getCountryCodeFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), context);
        }
        return countryCode;
    }

    /**
     * Geocoder.getFromLocation is a blocking lookup, so this should run off the main thread. It
     * asks for one result; an IOException or no result gives "", while an address without a
     * country code gives null.
     */
    public static String getCountryCodeFromLocation(double latitude, double longitude, Context context) {
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }


    /**
     * Resolves the resource without a theme; a missing id throws Resources.NotFoundException, as
     * do the string and color lookups below.
     */
    public static Drawable findDrawableById(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static String findStringById(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int findColorById(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * String.valueOf turns a null versionName into the text "null"; a failed lookup leaves "".
     */
    public static String getProductVersion(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    version = String.valueOf(packageInfo.versionName);
                }
            } catch (PackageManager.NameNotFoundException nameNFExcep) {
                nameNFExcep.printStackTrace();
            }
        }
        return version;
    }

    /**
     * The "BackupLabel" literal is the same key as CONFIG_BACKUP_LABEL in PREFERENCE_FNAME; null
     * when never set.
     */
    public static String getBackupLabel(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).getString("BackupLabel", null);
    }

    public static void setBackupLabel(Context context, String backupLabel) {
        context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).edit().putString("BackupLabel", backupLabel).commit();
    }

    /**
     * Keeps the part before the first "@". When no account is found the address is "", and
     * splitting "" gives a single "" element, so the result is "" rather than null.
     */
    public static String getDeviceUsername(Context context) {
        String deviceEmail = BFUtils.getDeviceEMailAddress(context);
        return (deviceEmail != null ? (deviceEmail.split("@")[0]) : null);
    }

    /**
     * Takes the first account of type "com.google", or "" if there is none. From API 26 only
     * accounts visible to this app are returned, so the result can be empty even if such accounts
     * exist.
     */
    public static String getDeviceEMailAddress(Context context) {
        String emailaddress = "";
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType("com.google");
            boolean emailfound = accounts != null && accounts.length > 0 && accounts[0] != null;
            if (emailfound) {
                Account account = accounts[0];
                emailaddress = account.name;
            }
        }
        return emailaddress;
    }


    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss in UTC whatever the device zone. A new
     * formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe, across
     * threads.
     */
    public static String getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Starts AppInstallService with startService. From API 26, calling this while the app is in
     * the background throws IllegalStateException.
     */
    public void turnonWifichecker(Context ctx) {
        Intent service = new Intent(ctx, AppInstallService.class);
        ctx.startService(service);
    }


    /**
     * Adds up every run of digits in the text selected below. For example, a selected text of
     * "User 5%, System 3%, IOW 0%, IRQ 0%" gives 5+3+0+0 = 8. A digit run too long for an int
     * makes parseInt throw NumberFormatException.
     */
    public static int getCpuUsageInPercentage() {
        String cpuPer = "top -n 1";
        int usage = 0;
        String tempUsage = runCommand(cpuPer);
        // The search for the line end starts at index 10, and only the text before that newline is
        // parsed; with no such newline (no or short output), the whole text is.
        int nextline = tempUsage.indexOf("\n", 10);
        String remstring = nextline < 0 ? tempUsage : tempUsage.substring(0, nextline);
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(remstring);
        while (m.find()) {
            String percentage = m.group();
            int confirm = Integer.parseInt(percentage);
            usage = usage + confirm;
        }
        return usage;
    }

    /**
     * Same "deviceId" key as CONFIG_DEVICE_ID; null when never set.
     */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).getString("deviceId", null);
    }

    public static void setDeviceId(Context context, String deviceId) {
        context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).edit().putString("deviceId", deviceId).commit();
    }

    /**
     * The backup date, contacts, SMS and status accessors each read and write the literal key
     * matching their CONFIG_ constant in PREFERENCE_FNAME, storing strings and returning null when
     * unset.
     */
    public static String getBackupDate(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).getString("BackupDate", null);
    }

    public static void setBackupDate(Context context, String bDate) {
        context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).edit().putString("BackupDate", bDate).commit();
    }

    public static String getBackupContacts(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).getString("BackupContacts", null);
    }

    public static void setBackupContacts(Context context, String bContacts) {
        context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).edit().putString("BackupContacts", bContacts).commit();
    }

    public static String getBackupSms(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).getString("BackupSms", null);
    }

    public static void setBackupSms(Context context, String bSms) {
        context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).edit().putString("BackupSms", bSms).commit();
    }

    public static String getBackupStatus(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).getString("BackupStatus", null);
    }

    public static void setBackupStatus(Context context, String status) {
        context.getSharedPreferences(PREFERENCE_FNAME, Context.MODE_PRIVATE).edit().putString("BackupStatus", status).commit();
    }

    /**
     * Stored under "BackupKey" (CONFIG_BACKUP_KEY), not under a name of its own.
     */
    public static String getProductKey(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, 0).getString("BackupKey", null);
    }

    public static void setProductKey(Context context, String key) {
        context.getSharedPreferences(PREFERENCE_FNAME, 0).edit().putString("BackupKey", key).commit();
    }

    /**
     * Defaults to 0 when unset and returns a boxed Integer.
     */
    public static Integer getCheckKey(Context context) {
        return context.getSharedPreferences(PREFERENCE_FNAME, 0).getInt("CheckKey", 0);
    }

    public static void setCheckKey(Context context, int key) {
        context.getSharedPreferences(PREFERENCE_FNAME, 0).edit().putInt("CheckKey", key).commit();
    }

    /**
     * Registering a null receiver does not subscribe to anything; it only returns the last sticky
     * battery broadcast. The level is raw, relative to EXTRA_SCALE, not a percentage. The result
     * is 0 if no broadcast is available and -1 if the level extra is missing.
     */
    public static int getCurrentBatteryLevel(Context context) {
        int level = 0;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        return level;
    }

    /**
     * Returns "" when no Wi-Fi manager exists. On recent Android versions the platform hides the
     * real hardware address from apps.
     */
    public static String getWiFiMacAddress(Context applicationContext) {
        String wifiMacAddress = "";
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            final WifiInfo connInfo = wifiManager.getConnectionInfo();
            wifiMacAddress = connInfo.getMacAddress();
        }
        return wifiMacAddress;
    }

    /**
     * Calls a hidden ConnectivityManager method through reflection. If the method is missing,
     * blocked, or throws, the three catches leave false; any other exception, such as
     * SecurityException, propagates. A true result means the mobile-data setting is on, not that a
     * data connection exists.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean mIsMobileDataEnable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method m = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
            if (m != null) {
                m.setAccessible(true);
                mIsMobileDataEnable = (Boolean) m.invoke(cm);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mIsMobileDataEnable;
    }

    public static boolean isWiFiEnabled(Context applicationContext) {
        ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires the Wi-Fi network to be both available and connected; enabled but not
        // associated gives false.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mWifi != null && mWifi.isAvailable() && mWifi.isConnected());
    }

    //returns whether WiFi is connected or mobile data is enabled
    public static boolean isConnectedToInternet(Context context) {
        // The || short-circuits, so the reflective mobile-data check runs only when Wi-Fi is not
        // connected.
        return (isWiFiEnabled(context) || isMobileDataEnabled(context));
    }

    /**
     * Both paths return kilobytes. For example, 4294967296 bytes of total memory gives 4194304.
     */
    public static long getTotalRAMSize(Context applicationContext) {
        long totalMemSize = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            totalMemSize = getRAMSizePreAPI16();
        } else {
            totalMemSize = getRAMSizePostAPI16(applicationContext);
        }
        return totalMemSize;
    }

    /**
     * Reads only the first line of /proc/meminfo, which holds the MemTotal line in kB, and takes
     * the second whitespace-separated field as the number. I/O errors give 0, but a non-numeric
     * field throws NumberFormatException.
     */
    private static long getRAMSizePreAPI16() {
        long totalMemSize = 0;
        String memInfoPath = "/proc/meminfo";
        String memTotalLine;
        String[] fields;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            memTotalLine = reader.readLine();//meminfo
            fields = memTotalLine.split("\\s+");
            totalMemSize = Integer.parseInt(fields[1]);
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemSize;
    }

    private static long getRAMSizePostAPI16(Context applicationContext) {
        long totalMemSize = 0;
        ActivityManager actManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        totalMemSize = memInfo.totalMem;
        // totalMem is in bytes; dividing by 1024 matches the kilobyte unit of the pre-API-16 path.
        totalMemSize = totalMemSize / 1024;
        return totalMemSize;
    }

    public static String getSDPath(Context context) {
        String sdCardFilesDirs = null;
        String storageState = Environment.getExternalStorageState();
        // Returns null unless the primary external storage is mounted, either read-write or
        // read-only.
        if (!storageState.equals(Environment.MEDIA_MOUNTED) && !storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return null;
        }
        File[] dirs = {};
        //Android API level 19 onward have this method
        dirs = context.getExternalFilesDirs("external");
        // One entry per storage volume, null for a volume not currently available. Each path is
        // cut at "/Android/data" to get the volume root: for example,
        // "/storage/XXXX-XXXX/Android/data/<pkg>/files/external" gives "/storage/XXXX-XXXX". The
        // primary volume is skipped, and the last other volume found is returned.
        for (File file : dirs) {
            if (file != null) {
                String applicationSpecificAbsolutePath = file.getAbsolutePath();
                int dataIndex = applicationSpecificAbsolutePath.lastIndexOf("/Android/data");
                if (dataIndex < 0) {
                    Log.w("File : ", "unexpeted file dir :" + applicationSpecificAbsolutePath);
                } else {
                    String path = applicationSpecificAbsolutePath.substring(0, dataIndex);
                    try {
                        // If canonicalization fails, the uncanonical root is kept and compared as
                        // is.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        //skip the phone's primary internal storage
                    } else {
                        sdCardFilesDirs = path;
                    }
                }
            }
        }
        return sdCardFilesDirs;
    }

    /**
     * True only on API 23 and up, and only when some listed permission is not granted and its own
     * flag in the PERMISSIONS_STATUS file is true. For example, if the first permission is granted
     * and the second is denied with its flag true, the result is true. An empty array gives false.
     */
    public static boolean isShowPermissionWarning(Context mContext, String[] requiredPermVec) {
        if (!BFUtils.isAtleastM()) {
            //Pre_M no runtime component
            return false;
        }
        for (String reqPerm : requiredPermVec) {
            if (ActivityCompat.checkSelfPermission(mContext, reqPerm) != PackageManager.PERMISSION_GRANTED) {
                if (BFUtils.loadBooleanFromPrefStore(mContext, K7Application.PERMISSIONS_STATUS, reqPerm)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * One PackageInfo, with requested permissions filled in, per launcher activity in label order.
     * A package with several launcher activities appears once for each, since nothing removes
     * duplicates.
     */
    public static List<PackageInfo> getLauncherPackageInfo(Context context) {
        ArrayList<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
        List<ResolveInfo> launcherResolveInfos = getAllLauncherIntentResolversSorted(context);
        for (ResolveInfo resInfo : launcherResolveInfos) {
            try {
                packageInfos.add(context.getPackageManager().getPackageInfo(resInfo.activityInfo.packageName, PackageManager.GET_PERMISSIONS));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfos;
    }

    /**
     * Builds the same launcher list as getLauncherPackageInfo but wraps each entry in a profile,
     * and marks every one as running whether or not it is.
     */
    public static List<K7AppProfile> getInstalledPackages(Context context) {
        ArrayList<K7AppProfile> packageInfos = new ArrayList<K7AppProfile>();
        List<ResolveInfo> launcherResolveInfos = getAllLauncherIntentResolversSorted(context);
        for (ResolveInfo resInfo : launcherResolveInfos) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(resInfo.activityInfo.packageName, 0);
                K7AppProfile app = new K7AppProfile();
                app.setPackageInfo(packageInfo);
                app.setRunning(true);
                packageInfos.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("FetchRunningApps", "Could not find package with name ");
            }
        }
        return packageInfos;
    }

    /**
     * Finds activities with ACTION_MAIN and CATEGORY_LAUNCHER and sorts them in place by visible
     * label, which loads each label. From API 30 package-visibility rules limit which apps the
     * query can see.
     */
    private static List<ResolveInfo> getAllLauncherIntentResolversSorted(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherResolveInfos = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        Collections.sort(launcherResolveInfos, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
        return launcherResolveInfos;
    }

    /**
     * False below API 30. From API 30, true when the system may revoke this app's permissions
     * after it goes unused.
     */
    public static boolean isAutoresetWarning(Context context) {
        return isAtleastR() && !context.getPackageManager().isAutoRevokeWhitelisted();
    }

    /**
     * Checks whether DeviceSecurityAdminReceiver is an active device administrator; false if the
     * policy service is missing.
     */
    public static boolean isAppDeviceAdmin(Context mContext) {
        DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (null != mDPM) {
            ComponentName mName = new ComponentName(mContext, DeviceSecurityAdminReceiver.class);
            return mDPM.isAdminActive(mName);
        }
        return false;
    }

    /**
     * Opens the system prompt to activate DeviceSecurityAdminReceiver, with the explanation
     * resource shown. No NEW_TASK flag is set, so the context should be an Activity.
     */
    public static void enableAdminMode(Context mContext) {
        ComponentName mName = new ComponentName(mContext, DeviceSecurityAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, BFUtils.findStringById(mContext, R.string.admin_request_explanation));
        mContext.startActivity(intent);
    }

    /**
     * Below API 31 this returns true without asking the system; from API 31 it reports whether
     * this package is exempt from battery optimization.
     */
    public static boolean isIgnoredBO(Context mContext) {
        if (BFUtils.isAtleastS()) {
            PowerManager pwrm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            return pwrm.isIgnoringBatteryOptimizations(mContext.getPackageName());
        } else {
            return true;
        }
    }

    /**
     * True below API 23. Otherwise true only when the app is exempt from battery optimization and
     * may draw overlays; the non-short-circuit & evaluates both checks.
     */
    public static boolean isSetupFinished(Context mContext) {
        if (!BFUtils.isAtleastM()) {
            return true;
        }
        PowerManager pwrm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean enabled = false;
        if (BFUtils.isAtleastM()) {
            enabled = android.provider.Settings.canDrawOverlays(mContext);
        }
        return pwrm.isIgnoringBatteryOptimizations(mContext.getPackageName()) & enabled;
    }

    public static boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // Expected entry form "<package>/<canonical class name>", compared without regard to case
        // with each colon-separated entry of the enabled-services setting.
        final String service = mContext.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled =
                    Settings.Secure.getInt(
                            mContext.getApplicationContext().getContentResolver(),
                            Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("BFUtil", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("BFUtil",
                    "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The service list is consulted only when the global accessibility switch reads 1. A
        // missing setting leaves 0, which gives false.
        if (accessibilityEnabled == 1) {
            Log.v("BFUtil", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("BFUtil", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("BFUtil", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("BFUtil", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }


    /**
     * Saves the flag first, so loadMainActivity opens the dashboard from then on, then schedules
     * tasks and opens the setup wizard.
     */
    public static void onAcceptTask(Context context, String affliatekey) {
        BFUtils.saveInPrefStore(context, "SetupWizard", "SetupWizardShown", true);
        K7Tasks.scheduleAllTasks(context);
        Intent intent = new Intent(context, SetupWizardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getProductVersionCode(Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException nameNFExcep) {
                nameNFExcep.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Strictly above API 27, so this is true from API 28.
     */
    public static boolean isGreaterThanO() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1);
    }

    /**
     * Creates a channel named after the app with the given id, then builds and returns a
     * notification that opens SplashScreen without posting it; the caller must post or otherwise
     * use it. The channel is created with importance none.
     */
    public static Notification displayNotification(Context context, String targetchannelid, String textMessage) {
        String notificationTitle = context.getResources().getString(R.string.app_name);
        createNotificationChannel(context, targetchannelid, notificationTitle);
        Intent notificationIntent = new Intent(context, SplashScreen.class);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, BFUtils.isAtleastM() ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, targetchannelid)
                .setContentTitle(notificationTitle)
                .setContentText(textMessage)
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(intent);
        return notificationBuilder.build();
    }

    /**
     * Public form, unlike the private one-argument overload: the caller supplies the id and name,
     * and importance is fixed at none. It does nothing below API 26.
     */
    public static void createNotificationChannel(Context context, String targetchannelid, String targetchannelname) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel notificationChannel = new NotificationChannel(targetchannelid, targetchannelname, importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);            // Register the channel with the system
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * @param type                    - Importance level:<br> 0 = IMPORTANCE_NONE (no notification),<br> 1 = IMPORTANCE_MIN,<br> 2 = IMPORTANCE_LOW (no sound),
     *                                <br> 3 = IMPORTANCE_DEFAULT (shows everywhere, makes noise but does not visually intrude),<br> 4 =
     *                                IMPORTANCE_HIGH (shows everywhere, makes noise and visually intrudes)
     * @param context                 -
     * @param id                      - notification channel id
     */
    public static Notification generateNotification(Context context, String message, String appName, boolean autocancel, String id, final int type) {
        // Builds the notification without posting it. On API 26 and up it creates or reuses the
        // channel with the given id, importance type and a fixed name, with red lights enabled. A
        // channel that already exists keeps the importance it was created with.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(appName).setContentText(message).setAutoCancel(autocancel).setSmallIcon(R.drawable.icon);
        if (BFUtils.isAtleastO()) {
            NotificationChannel mNotificationChannel = new NotificationChannel(id, "K7 Computing", type);
            mNotificationChannel.setLightColor(Color.RED);
            mNotificationChannel.enableLights(true);
            context.getSystemService(NotificationManager.class).createNotificationChannel(mNotificationChannel);
            builder.setChannelId(id);
        }
        return builder.build();
    }

    /**
     * Returns the first readable directory under /storage whose path differs from the primary
     * external storage path, or null if there is none. listFiles gives no fixed order, so the
     * directory chosen can vary, and it returns null when /storage cannot be listed, which makes
     * the loop throw NullPointerException.
     */
    public static File sdCardPath() {
        String sdCardPattern = "/storage/";//use storage to start seek to avoid scanning unnecessary folder
        File sdCard = null;
        File sdcardAnchorDir = new File(sdCardPattern);
        for (File dir : sdcardAnchorDir.listFiles()) {
            //side note: avoid primary external storage. ie. /storage/emulated/0
            if (!dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && dir.isDirectory() && dir.canRead())
                return dir;
        }
        return sdCard;
    }

}
