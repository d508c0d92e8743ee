/*
 * Covers the anti-theft reactions to SIM changes, boot and location updates. setUp starts from a
 * fresh AntiTheftConfig with a PIN and one trusted number. startedServices drains the shadow
 * application's queue of started services into class names, so each call returns only the services
 * started since the previous call. SIM changes arrive either as the SIM_CHANGED broadcast to
 * SIMInfoReceiver or through K7Tasks.readSIMInfo with a shadowed active subscription. Locations go
 * through the shadow LocationManager, with the main looper advanced so the receivers run.
 */
package com.velratro.android.security.receiver;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static com.velratro.android.security.AntiTheftTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.TrustedSIMConfig;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.config.LocationUpdateConfig;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimBootLocationTest {
    private AntiTheftConfig config;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        config = freshConfig();
        config.setPin("1234");
        // This first trusted number is the one expected to receive the SMS in the SIM tests.
        config.addTrustedNumber("+15551234567");
        shadowApp = shadowOf((Application) app());
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop empties the queue and
        // stops at null.
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private void simInserted(String serial) {
        // Same action and extras as a SIM change broadcast; the phone number is not one of the
        // trusted numbers.
        new SIMInfoReceiver().onReceive(app(), new Intent("com.velratro.android.security.SIM_CHANGED")
                .putExtra("serial_no", serial).putExtra("phone_number", "+15550000000"));
    }

    @Test
    public void anUntrustedSimLocksAndTellsTheFirstTrustedNumber() {
        config.setLockOnSIMChange(true);
        // A second trusted number is added so the test can show that only the first one gets the
        // text.
        config.addTrustedNumber("+15557654321");
        TrustedSIMConfig sims = TrustedSIMConfig.load(app());
        // The SIM with serial 1 is marked trusted, so inserting it must not lock the device, start
        // services or send an SMS.
        TrustedSIMConfig.SIMInfo own = sims.getFreshSIM();
        own.setSerialNumber("1");
        sims.addToTrustedSIMs(own);

        simInserted("1");
        assertFalse(config.isDeviceLocked());
        assertTrue(startedServices().isEmpty());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // Serial 2 is unknown. The device locks, the lock service starts, the new SIM becomes
        // current and the first trusted number gets a text naming the device model.
        simInserted("2");
        assertTrue(config.isDeviceLocked());
        assertTrue(startedServices().contains(ScreenLockService.class.getName()));
        assertEquals("2", TrustedSIMConfig.load(app()).getCurrentSIM().getSerialNumber());
        assertEquals("+15551234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("This is the new SIM on " + Build.MODEL, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void aSecondSimChangeInOneProcessIsSeenToo() throws Exception {
        config.setLockOnSIMChange(true);
        config.save(app());
        // Reading the active subscription list needs READ_PHONE_STATE.
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TrustedSIMConfig sims = TrustedSIMConfig.load(app());
        TrustedSIMConfig.SIMInfo own = sims.getFreshSIM();
        own.setSerialNumber("7");
        sims.addToTrustedSIMs(own);
        sims.save(app());
        // Subscription id 7 matches the trusted SIM and 9 does not. The same sims object is polled
        // both times, so the test expects it to see the second change within one process, with the
        // lock set only for 9.
        for (int id : new int[]{7, 9}) {
            shadowOf((SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                    .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(0).buildSubscriptionInfo());
            K7Tasks.readSIMInfo(app());
            waitFor(() -> sims.getCurrentSIM() != null && String.valueOf(id).equals(sims.getCurrentSIM().getSerialNumber()));
            assertEquals(id == 9, config.isDeviceLocked());
        }
        assertEquals("+15551234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void afterBootALockedPhoneLocksAgainAndTheTasksAreScheduled() {
        K7Activity.engineInitialized = true;
        config.setDeviceLocked(true);
        config.save(app());
        // The boot broadcast is sent through the app and the looper is idled, so the receivers run
        // before services and alarms are checked; at least one alarm is expected afterwards.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = startedServices();
        assertTrue(started.contains(ScreenLockService.class.getName()));
        assertTrue(started.contains(AppInstallService.class.getName()));
        assertTrue(started.contains(TrackerService.class.getName()));
        android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void locationUpdatesReachTheReceiverAndOnlyBetterFixesAreReported() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        K7Tasks.setupLocationUpdates(app());
        LocationUpdateConfig.getInstance().setLocationReportingEnabled(true);
        // reports[i] counts LOCATION_REPORT broadcasts after fix i. getBroadcastIntents keeps
        // every broadcast sent so far, so the counts add up across fixes.
        int[] reports = new int[3];
        // Accuracies 50, 80, 5. The first fix is reported; the worse 80 adds nothing (still 1);
        // the better 5 adds one (2 in all) and becomes the last accuracy.
        float[] accuracies = {50, 80, 5};
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(10 + i);
            fix.setAccuracy(accuracies[i]);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // Looper time moves 31 minutes after each fix so pending timed work runs before the
            // broadcasts are counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            for (Intent b : shadowApp.getBroadcastIntents()) {
                reports[i] += "com.velratro.android.security.LOCATION_REPORT".equals(b.getAction()) ? 1 : 0;
            }
        }
        assertEquals(1, reports[0]);
        assertEquals(1, reports[1]);
        assertEquals(2, reports[2]);
        assertEquals(5f, LocationUpdateConfig.getInstance().getLastLocationAccuracy(), 0);
        String history = BFUtils.loadFromPrefStore(app(), "Locations", "history");
        // All three fixes are expected in the stored history, whatever their accuracy.
        assertTrue(history.contains("\"latitude\":10.0") && history.contains("\"latitude\":11.0") && history.contains("\"latitude\":12.0"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the providers-changed broadcast should clear the config's GPS flag.
        new LocationChangeReceiver().onReceive(app(), new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertFalse(config.isGpsTurnOn());
    }

    @Test
    public void aBetterFixIsReportedOnlyInsideTheApp() {
        LocationUpdateConfig.getInstance().setLocationReportingEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(5);
        // The fix arrives as the KEY_LOCATION_CHANGED extra, the form in which a location
        // PendingIntent delivers it; accuracy 5 is expected to count as a better fix.
        new LocationChangeReceiver().onReceive(app(), new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        List<Intent> sent = shadowApp.getBroadcastIntents();
        // The last broadcast must target this app's package, so only this app receives the
        // location report.
        assertEquals(app().getPackageName(), sent.get(sent.size() - 1).getPackage());
    }
}
