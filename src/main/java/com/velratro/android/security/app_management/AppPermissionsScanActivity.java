/*
 * Lists installed apps with their requested permissions under each one, reusing AppListActivity's
 * layout and row binder. onCreate gathers the apps from BFUtils, then calls getPermissions once
 * per app in the same order. The detail list therefore lines up index by index with the apps that
 * showApps receives.
 */
package com.velratro.android.security.app_management;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Application overview: each installed app with the permissions it asks for. Tapping an app opens
 * its profile.
 */
public class AppPermissionsScanActivity extends K7Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);
        ((TextView) findViewById(R.id.app_list_title)).setText(R.string.app_permissions_title);
        List<K7AppProfile> apps = BFUtils.getInstalledPackages(this);
        // Filled in the same order as apps. showApps reads details.get(position), so skipping or
        // reordering an entry would put permissions under the wrong app.
        List<String> permissions = new ArrayList<>();
        for (K7AppProfile app : apps) {
            permissions.add(getPermissions(app.getPackageInfo().packageName));
        }
        AppListActivity.showApps(this, (ListView) findViewById(R.id.app_list), apps, permissions);
    }

    /** The permissions the package requests, one a line, without the "android.permission." prefix. */
    private String getPermissions(String packageName) {
        String[] requested = null;
        try {
            // GET_PERMISSIONS makes the platform fill requestedPermissions for this package.
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null array and an empty one are treated alike.
        if (requested == null || requested.length == 0) {
            return getString(R.string.no_permissions);
        }
        List<String> names = new ArrayList<>();
        for (String permission : requested) {
            // replace removes every occurrence of the prefix, so "android.permission.CAMERA"
            // becomes "CAMERA", while a name from another namespace passes through unchanged.
            names.add(permission.replace("android.permission.", ""));
        }
        // Three permissions give a three-line string with no trailing newline.
        return TextUtils.join("\n", names);
    }
}
