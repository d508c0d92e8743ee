/*
 * Drives TrackerService with DeviceTrackingStatus commands carried in the "tracking_status" extra,
 * then checks what each command leaves behind. Lock sets the config flag and starts
 * ScreenLockService, and the alarm keeps playing until a "StopAlarmByPIN" command. Locate starts
 * LocationFetchingService and texts the first broadcast fix to the sender. Wipe reaches
 * DevicePolicyManager only once the app's admin receiver is active. The run helper creates the
 * service on the first command and reuses that same instance afterwards, so later commands see the
 * state earlier ones left.
 */
package com.velratro.android.security.antitheft.tracker;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.receiver.DeviceSecurityAdminReceiver;
import com.velratro.android.security.service.LocationFetchingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
    /**
     * A fresh AntiTheftConfig per test, so the lock flag read by the first test starts unset.
     */
    private AntiTheftConfig config;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        config = freshConfig();
        config.setPin("1234");
        shadowApp = shadowOf((Application) app());
        // Registers the default alarm ringtone with ShadowMediaPlayer, with a duration of 60000 ms
        // and no preparation delay; without registered media info the shadow player cannot prepare
        // that source, so the alarm could not reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * A null service means a first delivery: Robolectric builds, creates and starts it with start
     * id 1. Otherwise onStartCommand is called on the given instance with start id 2, so fields
     * such as alarm carry over between commands.
     */
    private TrackerService run(TrackerService service, DeviceTrackingStatus status, String action) {
        Intent intent = new Intent(app(), TrackerService.class).setAction(action).putExtra("tracking_status", status);
        if (service == null) {
            return Robolectric.buildService(TrackerService.class, intent).create().startCommand(0, 1).get();
        }
        service.onStartCommand(intent, 0, 2);
        return service;
    }

    @Test
    public void lockAndScreamLocksAndSoundsTheAlarmUntilStopped() {
        DeviceTrackingStatus status = new DeviceTrackingStatus();
        status.setLock(true);
        status.setAlarmSound(true);
        // No action is set, so the status alone decides what the service does.
        TrackerService service = run(null, status, null);
        assertTrue(config.isDeviceLocked());
        assertEquals(ScreenLockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // The alarm field is read directly, which works because the test shares the service's
        // package.
        assertTrue(service.alarm.isPlaying());

        // The second command carries no status, only the stop action, and afterwards the alarm
        // reference is gone.
        run(service, null, "StopAlarmByPIN");
        assertNull(service.alarm);
    }

    @Test
    public void locateAnswersTheSenderWithTheFirstReportedFix() {
        DeviceTrackingStatus status = new DeviceTrackingStatus();
        status.setLocation(true);
        status.setSenderMobileNumber("+15551234567");
        run(null, status, null);
        assertEquals(LocationFetchingService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Latitude 12.5 and longitude 77.25 are expected to appear in the SMS as "12.5,77.25",
        // latitude first and joined by a comma.
        Location fix = new Location("gps");
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setAccuracy(8);
        fix.setTime(1700000000000L);
        // The broadcast is limited to this app's package and carries the fix as a TrimmedLocation
        // under "location".
        app().sendBroadcast(new Intent("com.velratro.android.security.LOCATION_REPORT")
                .setPackage(app().getPackageName()).putExtra("location", new TrimmedLocation(fix)));
        // Idling the main looper delivers the broadcast to the receiver before the sent SMS is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        SmsManager sms = SmsManager.getDefault();
        assertEquals("+15551234567", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().contains("12.5,77.25"));
    }

    @Test
    public void wipeNeedsDeviceAdmin() {
        // The status comes from JSON here, exercising the same parser that the final assertion
        // feeds malformed input.
        DeviceTrackingStatus status = DeviceTrackingStatus.fromJson("{\"wipe\":true}", app());
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        TrackerService service = run(null, status, null);
        // With no active admin the wipe command leaves the wipe count at zero.
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

        // Making the app's DeviceSecurityAdminReceiver an active admin, then resending the same
        // status to the same instance, produces exactly one wipe.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app(), DeviceSecurityAdminReceiver.class));
        run(service, status, null);
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        // Text that is not JSON yields null rather than a status or an exception.
        assertNull(DeviceTrackingStatus.fromJson("wipe", app()));
    }
}
