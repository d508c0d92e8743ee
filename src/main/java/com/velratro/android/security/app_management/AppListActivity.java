/*
 * Shows a list of app profiles and opens a profile screen when one is tapped. onCreate reads the
 * "running" extra, picks the title and the source list from BFUtils, and hands the list to
 * showApps. AppPermissionsScanActivity calls showApps too, with its own detail lines. showApps
 * binds a recycling adapter for the rows and a click listener that sends the tapped K7AppProfile
 * as a Parcelable, so list positions must line up across the adapter, the detail list and the
 * click handler.
 */
package com.velratro.android.security.app_management;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

import java.util.List;

/**
 * Lists the installed apps, or the running ones when the boolean extra "running" is true. Tapping
 * an app opens its profile.
 */
public class AppListActivity extends K7Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);
        // A missing extra reads as false, so the installed list is the default view.
        boolean running = getIntent().getBooleanExtra("running", false);
        ((TextView) findViewById(R.id.app_list_title)).setText(running ? R.string.running_apps : R.string.installed_apps);
        // The same boolean drives both the title and the data source, so the two always agree.
        List<K7AppProfile> apps = running ? BFUtils.getRunningAppPackages(this) : BFUtils.getInstalledPackages(this);
        // Null details makes each row show its package name.
        showApps(this, (ListView) findViewById(R.id.app_list), apps, null);
    }

    /**
     * Fills the list with one row per app: icon, label and details[i] (the package name when
     * details is null). A tap opens the app's profile.
     */
    static void showApps(final Context context, ListView list, final List<K7AppProfile> apps, final List<String> details) {
        // Fetched once and shared by every row bind.
        final PackageManager pm = context.getPackageManager();
        list.setAdapter(new ArrayAdapter<K7AppProfile>(context, R.layout.app_list_item, apps) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // A recycled row is reused as is, so every view below must be set on each call, or
                // the row keeps the previous app's icon or text.
                if (row == null) {
                    row = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
                }
                PackageInfo info = getItem(position).getPackageInfo();
                ((ImageView) row.findViewById(R.id.app_list_item_icon)).setImageDrawable(info.applicationInfo.loadIcon(pm));
                ((TextView) row.findViewById(R.id.app_list_item_name)).setText(info.applicationInfo.loadLabel(pm));
                ((TextView) row.findViewById(R.id.app_list_item_detail)).setText(details == null ? info.packageName : details.get(position));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AppProfileActivity.class);
                // position indexes the same apps list the adapter shows, so the profile sent is
                // the row that was tapped.
                intent.putExtra("app_profile", apps.get(position));
                context.startActivity(intent);
            }
        });
    }
}
