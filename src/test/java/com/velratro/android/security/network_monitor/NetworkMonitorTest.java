/*
 * Drives the network monitor's alarm pass against fixed per-uid traffic counters and checks what
 * NetworkLogDBHelper stores. A shadow of TrafficStats answers from a static map keyed by uid.
 * setUp installs one fake package with that uid, clears the map and opens the database helper.
 * alarmPass sets the counters, fires NetworkUpdateRequestReceiver and polls the database until the
 * pass has stored those readings. The tests then read day and month totals, split into wifi and
 * mobile bytes.
 */
package com.velratro.android.security.network_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    /**
     * Uid given to the fake package in setUp; the shadow only reports counters for uids present in
     * COUNTERS.
     */
    private static final int UID = 10123;

    /** Robolectric's TrafficStats reports every uid as unsupported; this one holds set counters. */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        /**
         * Static, so it would outlive a single test; setUp clears it. Each array holds tx bytes at
         * index 0 and rx bytes at index 1.
         */
        static final Map<Integer, long[]> COUNTERS = new HashMap<>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // A uid with no entry answers UNSUPPORTED, the same as Robolectric's stock behaviour.
            return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[0] : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[1] : TrafficStats.UNSUPPORTED;
        }
    }

    private Context context;
    private NetworkLogDBHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.alpha";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.uid = UID;
        // Registers the fake package so the package manager lists an app carrying UID.
        shadowOf(context.getPackageManager()).installPackage(app);
        UidTrafficStats.COUNTERS.clear();
        db = new NetworkLogDBHelper(context);
    }

    /** Runs one pass the way the 15-minute alarm does, and waits for its thread. */
    private void alarmPass(long tx, long rx) throws InterruptedException {
        UidTrafficStats.COUNTERS.put(UID, new long[]{tx, rx});
        new NetworkUpdateRequestReceiver().onReceive(context, new Intent());
        // The receiver's work finishes on another thread, so the pass counts as done only once the
        // stored last readings equal the counters just set; after 10 seconds the helper fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            TrafficReadStatus status = db.getReadStatusForUid(UID);
            if (status != null && status.getLastTxReading() == tx && status.getLastRxReading() == rx) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the pass did not finish");
    }

    @Test
    @Config(shadows = UidTrafficStats.class)
    public void secondPassAddsOnlyTheDifference() throws Exception {
        alarmPass(1000, 5000);
        // The first pass only stores a baseline reading, so today's total is still 0.
        assertEquals(0, db.getNetworkStats(UID).getDayStat().getBytes());

        // Second pass: 1600 - 1000 = 600 tx and 9000 - 5000 = 4000 rx are charged to wifi, and the
        // month total is 600 + 4000 = 4600.
        alarmPass(1600, 9000);
        NetworkStat today = db.getNetworkStats(UID).getDayStat();
        assertEquals(600, today.getWifiTxBytes());
        assertEquals(4000, today.getWifiRxBytes());
        assertEquals(4600, db.getNetworkStats(UID).getMonthStat().getBytes());
    }

    @Test
    @Config(shadows = UidTrafficStats.class)
    public void resetCountersAreChargedWholeToTheNetworkOfThePreviousPass() throws Exception {
        // Pass one sets a baseline of 1000/5000. Pass two reads 300/700, below that baseline, so
        // the whole 300 and 700 are charged to wifi. Pass three adds 400 - 300 = 100 tx and 900 -
        // 700 = 200 rx to mobile.
        alarmPass(1000, 5000);
        // counters below the last reading, as after a reboot
        alarmPass(300, 700);
        // this pass saw the mobile network that Robolectric reports as connected
        alarmPass(400, 900);
        NetworkStat today = db.getNetworkStats(UID).getDayStat();
        assertEquals(300, today.getWifiTxBytes());
        assertEquals(700, today.getWifiRxBytes());
        assertEquals(100, today.getMobileTxBytes());
        assertEquals(200, today.getMobileRxBytes());
    }

    @Test
    @Config(shadows = UidTrafficStats.class)
    public void deviceWithoutMobileRadioStillChargesTheTraffic() throws Exception {
        // Clearing the mobile network info stands for a device with no mobile radio; the
        // differences 600 and 4000 must still land in the wifi totals.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        alarmPass(1000, 5000);
        alarmPass(1600, 9000);
        NetworkStat today = db.getNetworkStats(UID).getDayStat();
        assertEquals(600, today.getWifiTxBytes());
        assertEquals(4000, today.getWifiRxBytes());
    }

    @Test
    public void unsupportedCountersAreNotRecorded() {
        // This test has no @Config shadow, so the stock TrafficStats reports the uid as
        // unsupported and no read status may be stored.
        new NetworkMonitor(context).updateNetworkStats();
        assertNull(db.getReadStatusForUid(UID));
    }
}
