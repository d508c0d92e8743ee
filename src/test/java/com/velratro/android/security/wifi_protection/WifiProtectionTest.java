/*
 * Robolectric tests of Wi-Fi protection that fake a connection through the WifiManager shadow
 * (connection info plus one scan entry), deliver a supplicant COMPLETED broadcast to
 * MyWifiReceiver and read back whatever notification was posted under the network id. setUp clears
 * static fields of WifiWhiteListActivity and WifiScanService, grants location permissions,
 * switches protection on and connects to an open network, so a test starts where connected()
 * yields an alert unless it changes that state. The order is always: set the network state with
 * connectTo or connectToSaved, then call connected(). Other tests drive the white-list screen, the
 * alert activity, the notification actions through HeadsUpNotificationReceiver, and the services
 * with protection off.
 */
package com.velratro.android.security.wifi_protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;


import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.receiver.HeadsUpNotificationReceiver;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.util.BFUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiProtectionTest {
    /**
     * Used for both the connection info and the scan entry, and as the key looked up in the list
     * WifiDBHelper checks.
     */
    private static final String BSSID = "aa:bb:cc:dd:ee:ff";
    /**
     * Doubles as the notification id: every alert lookup here is getNotification(NETWORK_ID).
     */
    private static final int NETWORK_ID = 5;

    private Application app;
    private WifiManager wifiManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiManager = app.getSystemService(WifiManager.class);
        notificationManager = app.getSystemService(NotificationManager.class);
        // Static fields keep their values from one test to the next within the same Robolectric
        // sandbox, so they are reset before each test.
        WifiWhiteListActivity.mFilterList = null;
        WifiWhiteListActivity.db = null;
        WifiScanService.unlock_screen_running = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Protection starts on; tests of the off state overwrite this value.
        BFUtils.saveInPrefStore(app, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER, true);
        // "[ESS]" carries no WPA or WEP tag, so by default connected() returns an alert.
        connectTo("[ESS]");
    }

    /** Connects to network NETWORK_ID whose scan entry has the given capabilities. */
    private void connectTo(String capabilities) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(NETWORK_ID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setSSID("Cafe");
        shadowOf(wifiManager).setConnectionInfo(info);
        // 2412 and -50 are passed as frequency in MHz and signal level in dBm.
        ScanResult scan = ShadowScanResult.newInstance("Cafe", BSSID, capabilities, 2412, -50);
        // A single entry, so the given capabilities are the only ones found for BSSID.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan));
    }

    /** The supplicant reports the connection complete; the scan finishes on the main looper. */
    private Notification connected() {
        Intent intent = new Intent("android.net.wifi.supplicant.STATE_CHANGE")
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED);
        // The receiver is called directly, so it needs no registration with the application.
        new MyWifiReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no alert was posted, which the tests read as "no alert".
        return shadowOf(notificationManager).getNotification(NETWORK_ID);
    }

    /** Connects to a saved network with the given key management, as checked below Android O. */
    private void connectToSaved(int keyManagement) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps a plain SSID wrapped in double quotes.
        config.SSID = "\"Cafe\"";
        config.allowedKeyManagement.set(keyManagement);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The id from addNetwork ties the connection to the saved configuration, whose key
        // management the below-O check reads.
        shadowOf(info).setNetworkId(wifiManager.addNetwork(config));
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setSSID("Cafe");
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    private boolean trusted() {
        return new WifiDBHelper(app).isWifiExistsInTrustedList(BSSID);
    }

    @Test
    public void toggleInWhiteListScreenSavesProtection() {
        WifiWhiteListActivity activity = Robolectric.buildActivity(WifiWhiteListActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.wifi_filter_toggle);
        // Checked because setUp stored protection as on.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertFalse(BFUtils.loadBooleanFromPrefStore(app, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER));

        toggle.performClick();
        assertTrue(BFUtils.loadBooleanFromPrefStore(app, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER));
        // Turning protection back on starts AppInstallService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppInstallService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void openNetworkRaisesAlertAndWpa2None() {
        Notification alert = connected();
        assertNotNull(alert);
        // getSavedIntent recovers the Intent wrapped in the full-screen PendingIntent.
        Intent fullScreen = shadowOf(alert.fullScreenIntent).getSavedIntent();
        assertEquals(WifiAlertActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals("Cafe", fullScreen.getStringExtra("SSID"));
        assertEquals(BSSID, fullScreen.getStringExtra("BSSID"));

        // Clearing the first alert means the null below shows the WPA2 connection posted none of
        // its own.
        notificationManager.cancelAll();
        connectTo("[WPA2-PSK-CCMP][ESS]");
        assertNull(connected());
    }

    @Test
    public void belowOreoEnterpriseNetworkIsSecuredAndOpenOneAlerts() {
        // Forces API 25 (N_MR1) so the pre-O branch, which reads the saved configuration, runs;
        // the finally block restores the real level so later tests in the sandbox do not see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            connectToSaved(WifiConfiguration.KeyMgmt.WPA_EAP);
            connected();
            // WPA_EAP counts as secured: no activity is launched.
            assertNull(shadowOf(app).getNextStartedActivity());

            connectToSaved(WifiConfiguration.KeyMgmt.NONE);
            connected();
            // An open saved network launches AlertDialogActivity instead of relying on the
            // notification.
            assertEquals(AlertDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    public void notificationActionsModifyAndRemindLater() {
        Notification alert = connected();
        Notification.Action remind = alert.actions[0];
        Notification.Action modify = alert.actions[1];
        // The title check pins the action order: remind later first, modify second.
        assertEquals(app.getString(R.string.modify), modify.title.toString());

        // The action's saved intent goes straight to the receiver, as the system would deliver it
        // on a tap.
        new HeadsUpNotificationReceiver().onReceive(app, shadowOf(modify.actionIntent).getSavedIntent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiAlertActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BSSID, started.getStringExtra("BSSID"));
        // Choosing modify also cancels the alert.
        assertNull(shadowOf(notificationManager).getNotification(NETWORK_ID));

        new HeadsUpNotificationReceiver().onReceive(app, shadowOf(remind.actionIntent).getSavedIntent());
        Intent service = shadowOf(app).getNextStartedService();
        // Remind later schedules WifiScanService rather than opening anything.
        assertEquals(WifiScanService.class.getName(), service.getComponent().getClassName());

        // the service checks the network again when the screen is unlocked
        ServiceController<WifiScanService> controller = Robolectric.buildService(WifiScanService.class, service).create().startCommand(0, 1);
        // A screen unlock is what makes the running service check the network again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notificationManager).getNotification(NETWORK_ID));
        controller.destroy();
        // Destroying the service clears the static flag that setUp also resets.
        assertFalse(WifiScanService.unlock_screen_running);
    }

    @Test
    public void trustedNetworkIsListedSilentAndRemovable() {
        Intent intent = new Intent(app, WifiAlertActivity.class)
                .putExtra("BSSID", BSSID).putExtra("SSID", "Cafe").putExtra("NetworkId", NETWORK_ID);
        // Extras mirror those the alert's full-screen intent carries.
        WifiAlertActivity alert = Robolectric.buildActivity(WifiAlertActivity.class, intent).setup().get();
        assertFalse(alert.isFinishing());
        alert.findViewById(R.id.wifitrust).performClick();
        // Tapping the trust button both finishes the screen and stores BSSID.
        assertTrue(alert.isFinishing());
        assertTrue(trusted());

        // A listed BSSID gets no alert even though the network is open.
        assertNull(connected());

        WifiWhiteListActivity list = Robolectric.buildActivity(WifiWhiteListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.wifi_filter_list_view);
        assertEquals(1, listView.getAdapter().getCount());
        // List items are the SSID and BSSID joined by a newline.
        assertEquals("Cafe\n" + BSSID, listView.getAdapter().getItem(0));
        // A null convertView makes the adapter build a fresh row.
        View row = listView.getAdapter().getView(0, null, listView);
        row.findViewById(R.id.phone_filter_list_item_delete).performClick();
        assertFalse(trusted());
        // Deleting updates the adapter at once, not only the database.
        assertEquals(0, listView.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once removed, the network is checked again on the main looper and the alert comes back.
        assertNotNull(shadowOf(notificationManager).getNotification(NETWORK_ID));
    }

    @Test
    public void settingsLinkOpensWifiSettingsOncePerTap() {
        Intent intent = new Intent(app, WifiAlertActivity.class)
                .putExtra("BSSID", BSSID).putExtra("SSID", "Cafe").putExtra("NetworkId", NETWORK_ID);
        WifiAlertActivity alert = Robolectric.buildActivity(WifiAlertActivity.class, intent).setup().get();
        View link = alert.findViewById(R.id.gotosettings);
        // DOWN, MOVE and UP at the same point (1, 1) form one tap; obtain takes down time, event
        // time, action, x, y and meta state.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            link.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The queue holds exactly one settings launch, so the tap does not open it twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceRecreatedAfterAKillWithProtectionOffStartsCleanly() {
        // this instance registers the Wi-Fi receiver, then its process is killed without onDestroy
        Robolectric.buildService(AppInstallService.class).create().startCommand(0, 1);
        // Protection is switched off between the two instances, so the second starts in a
        // different state from the first.
        BFUtils.saveInPrefStore(app, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER, false);
        // The test passes when creating, starting and destroying this second instance throws
        // nothing.
        Robolectric.buildService(AppInstallService.class).create().startCommand(0, 1).destroy();
    }

    @Test
    public void scanServiceStopsWithoutCheckWhenProtectionOff() {
        BFUtils.saveInPrefStore(app, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER, false);
        ServiceController<WifiScanService> controller = Robolectric.buildService(WifiScanService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // With protection off the service stops itself instead of waiting for a check.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(notificationManager).getNotification(NETWORK_ID));
    }

    @Test
    public void noCheckWithoutLocationPermissionOrConnection() {
        // Background location stays granted; only fine and coarse are withheld.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(connected());

        // Fine location alone is enough to let the check go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo none = ShadowWifiInfo.newInstance();
        // -1 is WifiManager's network id for "not connected".
        shadowOf(none).setNetworkId(-1);
        shadowOf(wifiManager).setConnectionInfo(none);
        assertNull(connected());
    }
}
