/*
 * Checks the app screens against two apps installed through AppTestSupport: Alpha, 2048 bytes with
 * uid 10101, and Beta, 4096 bytes with uid 10102. The app list shows both, and a click opens
 * AppProfileActivity with the label, the size and, below API 23, the network monitor's own traffic
 * records. The profile stops queuing its refresh task once paused and queues it again after it
 * resumes. The running-apps menu first requires usage access, then lists only apps that have usage
 * stats. The names helper reads row labels through the adapter and is also used by
 * AppPermissionsScanActivityTest.
 */
package com.velratro.android.security.app_management;

import static com.velratro.android.security.app_management.AppTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.velratro.android.security.R;
import com.velratro.android.security.network_monitor.NetworkLog;
import com.velratro.android.security.network_monitor.NetworkLogDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The uids matter later: the network record is tied to Beta through uid 10102.
        installApp(context, "com.example.alpha", "Alpha", 10101, false, 2048);
        installApp(context, "com.example.beta", "Beta", 10102, false, 4096);
    }

    @Test
    public void installedAppsAreListedAndOpenTheirProfile() {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_list);
        List<String> names = names(list);
        // The list itself is the failure message, so a missing name shows what was listed instead.
        assertTrue(names.toString(), names.contains("Alpha") && names.contains("Beta"));

        // The row is picked by Beta's index in the names, because the test does not rely on the
        // list order.
        shadowOf(list).performItemClick(names.indexOf("Beta"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppProfileActivity.class.getName(), opened.getComponent().getClassName());

        AppProfileActivity profile = Robolectric.buildActivity(AppProfileActivity.class, opened).create().get();
        assertEquals("Beta", ((TextView) profile.findViewById(R.id.app_profile_title)).getText().toString());
        // 4096 bytes divided by 1024 gives the one-decimal text "4.0 KB".
        assertEquals("4.0 KB", ((TextView) profile.findViewById(R.id.app_profile_size)).getText().toString());

        // Below Android 6 the profile shows the network monitor's own records.
        NetworkLog log = new NetworkLog();
        log.setUid(10102);
        // Milliseconds divided by 86400000 gives today's day number, so the record counts as
        // today's traffic.
        log.setDate(System.currentTimeMillis() / 86400000L);
        // 3072 bytes divided by 1024 gives the "3.0 KB" asserted at the end.
        log.setMobileDataRx(3072);
        new NetworkLogDBHelper(context).addNetworkLog(log);
        // SDK_INT is forced to 22 just while the profile is built. The finally block restores the
        // real level so that later code and tests do not run against a faked version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            profile = Robolectric.buildActivity(AppProfileActivity.class, opened).create().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        // The receive value is looked up inside the network container, the view that holds the
        // record's figures.
        TextView mobileRx = profile.findViewById(R.id.app_profile_network_container).findViewById(R.id.network_rx_value);
        assertEquals("3.0 KB", mobileRx.getText().toString());
    }

    @Test
    public void profileLeftDuringAPassStopsRefreshingUntilItResumes() throws Exception {
        // The profile parcelable wraps Beta's installed PackageInfo and is passed under
        // "app_profile", as the list would pass it.
        K7AppProfile app = new K7AppProfile();
        app.setPackageInfo(context.getPackageManager().getPackageInfo("com.example.beta", 0));
        ActivityController<AppProfileActivity> screen = Robolectric.buildActivity(AppProfileActivity.class,
                new Intent(context, AppProfileActivity.class).putExtra("app_profile", app)).create().start();
        // holding the main queue keeps the first pass from handing back its result until the screen is left
        synchronized (Looper.getMainLooper().getQueue()) {
            // Resuming starts the first pass and pausing follows before that pass can post its
            // result, so the result lands while the screen is paused.
            screen.resume().pause();
        }
        // While paused, no refresh task may be queued within 2 s.
        assertFalse(nextPassQueued(screen.get(), 2000));
        screen.resume();
        // After resuming, the refresh task must be queued again within 10 s.
        assertTrue(nextPassQueued(screen.get(), 10000));
    }

    /**
     * Polls until waitMillis runs out: each round idles the main looper so posted results run,
     * checks whether the profile's handler holds appInfoFetcher, and sleeps 20 ms. It returns true
     * on the first hit and false on timeout.
     */
    private static boolean nextPassQueued(AppProfileActivity profile, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (profile.handler.hasCallbacks(profile.appInfoFetcher)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void runningAppsNeedUsageAccessThenListTheRunningOnes() {
        ActivityController<AppListActivity> menu = Robolectric.buildActivity(AppListActivity.class).setup();
        // Usage access is denied first, so the menu must show a dialog and start no screen.
        usageAccess(AppOpsManager.MODE_IGNORED);
        menu.get().onResourceUsageMenuClicked(null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(menu.get()).getNextStartedActivity());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Only Beta gets daily usage stats, spanning 0 to half of Long.MAX_VALUE, which is why the
        // running list expects exactly "[Beta]".
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.beta")
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).build());
        menu.get().onResourceUsageMenuClicked(null);
        Intent running = shadowOf(menu.get()).getNextStartedActivity();
        // The running list is the same AppListActivity, switched by the boolean "running" extra.
        assertTrue(running.getBooleanExtra("running", false));

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, running).setup().get();
        assertEquals("Running apps", ((TextView) list.findViewById(R.id.app_list_title)).getText().toString());
        List<String> names = names((ListView) list.findViewById(R.id.app_list));
        assertEquals("[Beta]", names.toString());
    }

    /**
     * Sets the usage-stats op for this process's uid and the app's package, the pair the access
     * check is expected to query.
     */
    private void usageAccess(int mode) {
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), mode);
    }

    /**
     * Builds each row's view with no recycled view and collects the text of app_list_item_name, in
     * adapter order.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_list_item_name)).getText().toString());
        }
        return names;
    }
}
