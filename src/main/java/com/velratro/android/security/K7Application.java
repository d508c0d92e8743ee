package com.velratro.android.security;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velratro.android.security.config.BaseConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The application object (manifest android:name): the PIN-verified flag of this run, the
 * preference names, the permission keys and the built-in server addresses that
 * config.BaseConfig's override file can replace.
 */
public class K7Application extends Application {

    public static final String LOCATION_Q_ABOVE = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    public static final String LOCATION_BELOW_Q = Manifest.permission.ACCESS_COARSE_LOCATION;

    /** Preference file: permission name to "never ask again". */
    public static final String PERMISSIONS_STATUS = "PERMISSIONS_STATUS";
    /** Wi-Fi protection: preference file, its on/off key and the receiver-registered key. */
    public static final String WIFIPROTECTION = "WIFIPROTECTION";
    public static final String WIFICHECKER = "WIFICHECKER";
    public static final String WIFICHECKER_REGISTERED = "WIFICHECKER_REGISTERED";

    public static final boolean TELEMETRY_TRIGGER = BuildConfig.isTelemetryEnabled;

    public static boolean LOCK_SCREEN_VISIBLE = false;

    public static final String SN_ACCOUNT_LOGIN_URL = "https://accounts.vendor.example/login";
    public static final String TRACKER_SERVER_URL = "https://tracker.vendor.example";
    public static final String REGISTRATION_URL = "https://register.vendor.example";
    public static final String UPDATE_URL = "https://update.vendor.example/avdefs";
    public static final String LICENSE_SERVER_URL = "https://register.vendor.example/license";
    public static final String CHECK_KEY = "https://backup.vendor.example/checkkey";
    public static final String BACKUP = "https://backup.vendor.example/backup";
    public static final String BACKUP_LIST = "https://backup.vendor.example/backuplist";
    public static final String RESTORE = "https://backup.vendor.example/restore";

    private boolean pinVerified;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseConfig.filesDir = getFilesDir();
    }

    public boolean isPinVerified() {
        return pinVerified;
    }

    public void setPinVerified(boolean pinVerified) {
        this.pinVerified = pinVerified;
    }

    /** The folder of the definition files that the update fetches and the scanners load. */
    public static String getAvdefsDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "avdefs");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The plain block page that web protection shows in place of a harmful site. */
    public static File getAccessDeniedPage(Context context) {
        File page = new File(context.getFilesDir(), "access_denied.html");
        if (!page.exists()) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(page), "UTF-8")) {
                writer.write("<html><body><p>" + TextUtils.htmlEncode(context.getString(R.string.access_denied_page)) + "</p></body></html>");
            } catch (IOException e) {
                Log.e("K7Application", "Cannot write the access denied page: " + e.getMessage());
            }
        }
        return page;
    }
}
