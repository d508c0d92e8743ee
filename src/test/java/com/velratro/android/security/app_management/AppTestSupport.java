/*
 * Builds a minimal PackageInfo around a real file whose length is the requested size, installs it
 * into the shadow package manager and adds a MAIN/LAUNCHER activity for it. The same PackageInfo
 * is returned, so callers can pass it on, for example inside a K7AppProfile.
 */
package com.velratro.android.security.app_management;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;

/** Installs apps with a launcher entry and an APK file of a given size into Robolectric's package manager. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * The uid, label, size and permissions given here are exactly what the screen tests later
     * assert on.
     */
    public static PackageInfo installApp(Context context, String packageName, String label, int uid, boolean system,
                                         long apkSize, String... permissions) throws Exception {
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        // setLength makes the file exactly apkSize bytes, and also shrinks a file left by an
        // earlier call for the same package.
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(apkSize);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        // No varargs gives null rather than an empty array, which is how PackageInfo marks an app
        // that requests no permissions.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = apk.getPath();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        // The activity named packageName + ".Main" is only registered with the shadow and needs no
        // real class.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
        return info;
    }
}
