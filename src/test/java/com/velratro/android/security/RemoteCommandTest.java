/*
 * Tests remote anti-theft commands that arrive by SMS, by direct CommandProcessor calls and by
 * Firebase push. Setup gets a fresh anti-theft config with a PIN, SMS commands on and one trusted
 * number, and grants location. SMS are delivered as ordered SMS_RECEIVED broadcasts that carry a
 * hand-built PDU. Each accepted command shows up as a TrackerService start whose
 * DeviceTrackingStatus extra is read back, and SMS commands also trigger a reply SMS to the
 * sender. nextTrackingStatus and getNextStartedService consume intents, so each check must
 * directly follow its own command.
 */
package com.velratro.android.security;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static com.velratro.android.security.AntiTheftTests.nextTrackingStatus;
import static com.velratro.android.security.AntiTheftTests.pdu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.tracker.DeviceTrackingStatus;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.fcm_config.MyFirebaseMessagingService;
import com.velratro.android.security.util.BFUtilCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    private static final String OWNER = "+15551234567";
    private AntiTheftConfig config;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        // freshConfig drops the singletons and the last sent SMS of earlier tests; the settings
        // are saved so that code loading the config from storage sees them.
        config = freshConfig();
        config.setPin("1234");
        config.setSMSCommandsStatus(true);
        config.addTrustedNumber(OWNER);
        config.save(app());
        shadowApp = shadowOf((Application) app());
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Idling the main looper runs the receiver, so its effects are visible when the caller checks.
     */
    private void sms(String from, String body) {
        app().sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, body)}).putExtra("format", "3gpp"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when no SMS has been sent since the reset, which lets tests assert that nothing was
     * answered.
     */
    private String lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null ? null
                : shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    @Test
    public void smsCommandsFromATrustedNumberAreCarriedOutAndAcknowledged() {
        String ack = app().getString(R.string.sms_command_ack);
        // Every form sets lock, and all but the one ending in lock also set the alarm; each is
        // answered with the ack text sent to the owner's number.
        for (String word : new String[]{"Pro32 Device lock", "pro32 device scream", "Pro32 Device lock and scream"}) {
            sms(OWNER, word);
            DeviceTrackingStatus status = nextTrackingStatus();
            assertTrue(word, status.isLock());
            assertEquals(word, !word.endsWith("lock"), status.isAlarmSound());
            assertEquals(OWNER, status.getSenderMobileNumber());
            assertEquals(ack, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
            assertEquals(OWNER, lastSms());
        }
        sms(OWNER, "Pro32 Device wipe");
        assertTrue(nextTrackingStatus().isWipe());
        sms(OWNER, "Pro32 Device locate");
        assertTrue(nextTrackingStatus().isLocation());

        // Unlock clears the locked flag on the same config object and starts a service with the
        // StopAlarm action.
        config.setDeviceLocked(true);
        sms(OWNER, "Pro32 Device unlock");
        assertFalse(config.isDeviceLocked());
        assertEquals("StopAlarm", shadowApp.getNextStartedService().getAction());

        // Loading the config again shows that disable turned anti-theft off in storage, not just
        // in memory.
        sms(OWNER, "Pro32 Device disable");
        assertFalse(AntiTheftConfig.load(app()).isEnabled());
        // The tracker, started to silence the alarm, stops itself once anti-theft is off.
        Intent stopAlarm = shadowApp.getNextStartedService();
        assertEquals("StopAlarm", stopAlarm.getAction());
        assertNull(shadowApp.getNextStoppedService());
        // Nothing stops the service from outside, so a service built from the captured intent must
        // call stopSelf on its own.
        assertTrue(shadowOf(Robolectric.buildService(TrackerService.class, stopAlarm).create().startCommand(0, 1).get()).isStoppedBySelf());
        assertEquals(ack, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void smsFromAnUntrustedNumberOrWithoutThePrefixIsIgnored() {
        // Three rejected messages: an unknown sender, the prefix with no space before the command,
        // and a bare command word. None of them starts the tracker or sends a reply.
        sms("+15559999999", "Pro32 Device lock");
        sms(OWNER, "Pro32 Devicelock");
        sms(OWNER, "lock");
        assertNull(nextTrackingStatus());
        assertNull(lastSms());
        // SMS commands switched off: even the owner is not obeyed.
        config.setSMSCommandsStatus(false);
        sms(OWNER, "Pro32 Device lock");
        assertNull(nextTrackingStatus());
    }

    @Test
    public void locateWithoutLocationPermissionForwardsNoLocationRequest() {
        shadowApp.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // CommandProcessor also takes a bare command word; with fine location denied, locate still
        // reaches the tracker, but with the location flag off.
        new CommandProcessor().onReceive("locate", OWNER, app());
        assertFalse(nextTrackingStatus().isLocation());
        // A JSON command is forwarded as it is.
        new CommandProcessor().onReceive("{\"wipe\":true}", null, app());
        assertTrue(nextTrackingStatus().isWipe());
    }

    /**
     * Builds a data-only message with the title and message keys that the service reads.
     */
    private void push(MyFirebaseMessagingService service, String title, String message) {
        service.onMessageReceived(new RemoteMessage.Builder("owner@fcm.googleapis.com")
                .addData("title", title).addData("message", message).build());
    }

    @Test
    public void pushMessagesCarryCommandsOrBecomeNotifications() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The new token is stored as the registration id.
        service.onNewToken("push-token");
        assertEquals("push-token", BFUtilCommon.getRegistrationId(app()));

        // A push with the command title runs the command like an SMS but has no sender number, so
        // no reply SMS is sent.
        push(service, "Pro32 Device", "Pro32 Device lock and scream");
        DeviceTrackingStatus status = nextTrackingStatus();
        assertTrue(status.isLock() && status.isAlarmSound());
        assertNull(status.getSenderMobileNumber());
        // Push also accepts a bare command word without the prefix.
        push(service, "Pro32 Device", "wipe");
        assertTrue(nextTrackingStatus().isWipe());
        assertNull(lastSms());

        // Any other title becomes a notification with the message as its text, and starts no
        // tracking.
        push(service, "News", "A new version is out");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("A new version is out", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        assertNull(nextTrackingStatus());

        // With anti-theft disabled on the config, push commands start nothing.
        config.setEnabled(false);
        push(service, "Pro32 Device", "lock");
        assertNull(nextTrackingStatus());
    }
}
