/*
 * Tests the lock screen, built in setUp on a config with PIN 1234, a lock message and the device
 * marked locked, entering PINs through enter, which types into the PIN field and calls the submit
 * handler. The tests check that a wrong PIN keeps the lock and a right one unlocks, trusts the
 * current SIM, starts the alarm-stop service and lets ScreenLockService stop itself. They also
 * check that repeated wrong PINs wipe the device through the policy manager when that is on, and
 * that a forgotten PIN is mailed through the tracker stub.
 */
package com.velratro.android.security.antitheft.lock;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static com.velratro.android.security.AntiTheftTests.startTracker;
import static com.velratro.android.security.AntiTheftTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.TrustedSIMConfig;
import com.velratro.android.security.receiver.DeviceSecurityAdminReceiver;
import com.velratro.android.stubs.TrackerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private AntiTheftConfig config;
    private ActivityController<LockScreenActivity> controller;
    private LockScreenActivity screen;

    @Before
    public void setUp() throws Exception {
        config = freshConfig();
        config.setPin("1234");
        config.setLockScreenMsg("Please call +15551234567");
        config.setDeviceLocked(true);
        // Config values are set before setup so the screen reads them when it is created.
        controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        screen = controller.get();
    }

    private void enter(String pin) {
        ((EditText) screen.findViewById(R.id.pin_verification_pin)).setText(pin);
        screen.onSubmitPinClicked(null);
    }

    @Test
    public void onlyTheRightPinUnlocksAndTrustsTheCurrentSim() throws Exception {
        // A SIM with serial 7 becomes the current SIM; after the right PIN, a reloaded
        // TrustedSIMConfig must contain it.
        TrustedSIMConfig sims = TrustedSIMConfig.load(app());
        TrustedSIMConfig.SIMInfo sim = sims.getFreshSIM();
        sim.setSerialNumber("7");
        sims.setCurrentSIM(sim);
        assertEquals("Please call +15551234567", ((TextView) screen.findViewById(R.id.lock_screen_message)).getText().toString());
        // Started with the device locked, ScreenLockService starts LockScreenActivity; the next
        // lines wait for that start and consume it.
        ServiceController<ScreenLockService> lock = Robolectric.buildService(ScreenLockService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        assertEquals(LockScreenActivity.class.getName(), shadowOf((Application) app()).getNextStartedActivity().getComponent().getClassName());

        enter("0000");
        // A wrong PIN only shows the invalid-PIN toast: the screen stays and the device stays
        // locked.
        assertEquals(app().getString(R.string.invalid_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(config.isDeviceLocked());

        enter("1234");
        assertTrue(screen.isFinishing());
        assertFalse(config.isDeviceLocked());
        assertTrue(((K7Application) screen.getApplication()).isPinVerified());
        assertTrue(TrustedSIMConfig.load(app()).contains(sim));
        // The right PIN starts a service with the StopAlarmByPIN action, and the lock service then
        // stops itself.
        assertEquals("StopAlarmByPIN", shadowOf((Application) app()).getNextStartedService().getAction());
        waitFor(() -> shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void tenWrongPinsWipeThePhoneWhenThatIsOn() {
        config.setWipeOnRepeatedWrongPIN(true);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Making the app's admin receiver active lets the screen call wipe on the shadow policy
        // manager.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app(), DeviceSecurityAdminReceiver.class));
        // Nine misses leave one of ten attempts, so the error reads "1 attempts left" and no wipe
        // has happened; the tenth miss wipes exactly once.
        for (int i = 0; i < 9; i++) {
            enter("9999");
        }
        assertTrue(((TextView) screen.findViewById(R.id.pin_verification_error)).getText().toString().contains("1 attempts left"));
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        enter("9999");
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void forgotPinMailsThePinThroughTheTracker() throws Exception {
        TrackerServer tracker = startTracker();
        try {
            JsonObject device = new JsonObject();
            // The stub device carries a UID and the PIN, and the config gets its id and the
            // owner's email so the forgot-PIN request can find it.
            device.addProperty("UID", "phone-1");
            device.addProperty("LockPIN", "1234");
            config.setDeviceId(tracker.registerDevice("owner@example.com", "secret123", device));
            config.setEmail("owner@example.com");

            screen.onForgotPinClicked(null);
            final TextView status = screen.findViewById(R.id.pin_verification_error);
            waitFor(() -> app().getString(R.string.pin_already_sent_to_mail_id).equals(status.getText().toString()));
            // The stub records mails by recipient; the first one must carry the PIN.
            assertEquals("Your anti-theft PIN is 1234", tracker.mailsTo("owner@example.com").get(0));
        } finally {
            tracker.stop();
        }
    }
}
