/*
 * Tests anti-theft registration against a TrackerServer stub started before and stopped after each
 * test, with the account email and password saved in the product RegistrationStatus, a different
 * class from the anti-theft RegistrationStatus used for config states. register builds the
 * registration screen, takes the service intent it started and runs AntiTheftRegistrationService
 * with it, so screen and service work on the same config and broadcasts. The tests cover a
 * successful sign-up, the sign-up form's PIN check, failure without a push token, a failure
 * broadcast received while the screen is stopped, and the hourly device sync.
 */
package com.velratro.android.security.antitheft.registration;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static com.velratro.android.security.AntiTheftTests.startTracker;
import static com.velratro.android.security.AntiTheftTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.User;
import com.velratro.android.security.antitheft.comm.APIResponseStatus;
import com.velratro.android.security.registration.ProductRegistrationActivity;
import com.velratro.android.security.registration.ProductRegistrationService;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.stubs.TrackerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftRegistrationTest {
    private AntiTheftConfig config;
    private TrackerServer tracker;

    @Before
    public void setUp() throws Exception {
        config = freshConfig();
        tracker = startTracker();
        // Fully qualified because the unqualified name in this package means the anti-theft
        // RegistrationStatus.
        com.velratro.android.security.registration.RegistrationStatus account =
                com.velratro.android.security.registration.RegistrationStatus.load(app());
        account.setEmail("owner@example.com");
        account.setPassword("secret123");
        account.save(app());
    }

    @After
    public void tearDown() {
        tracker.stop();
    }

    /** Opens the registration screen and runs the service it starts; returns the screen. */
    private AntiTheftRegistrationActivity register() throws Exception {
        AntiTheftRegistrationActivity screen = Robolectric.buildActivity(AntiTheftRegistrationActivity.class).setup().get();
        // The intent the screen started is taken from the application's queue and run through
        // create and startCommand, doing the work the platform would.
        Robolectric.buildService(AntiTheftRegistrationService.class, shadowOf((Application) app()).getNextStartedService())
                .create().startCommand(0, 1);
        return screen;
    }

    @Test
    public void signUpSendsAccountPinPhoneAndPushTokenToTheTracker() throws Exception {
        config.setPin("1234");
        config.setPhoneNumber("+15550001111");
        // With a push token set, the device data on the stub must carry it as PushID, together
        // with the PIN and phone number.
        BFUtilCommon.setRegistrationId(app(), "push-token");
        final AntiTheftRegistrationActivity screen = register();
        waitFor(screen::isFinishing);

        assertEquals(RegistrationStatus.RegistrationComplete, config.getRegistrationStatus());
        JsonObject device = tracker.deviceData(config.getDeviceId());
        assertEquals("push-token", device.get("PushID").getAsString());
        assertEquals("1234", device.get("LockPIN").getAsString());
        assertEquals("+15550001111", device.get("MobileNumber").getAsString());
        // Signing in with the account's credentials must then succeed on the stub.
        assertEquals(APIResponseStatus.LoginSuccess, User.getInstance().signIn("owner@example.com", "secret123").getStatus());
    }

    @Test
    public void theSignUpFormRefusesAnInvalidPinBeforeAnyRequest() {
        ProductRegistrationActivity form = Robolectric.buildActivity(ProductRegistrationActivity.class).setup().get();
        // The PIN "12" has two digits, below the minimum; every other field is filled and the
        // agreement box ticked, so the PIN is the only rule broken.
        String[] values = {"owner@example.com", "secret123", "ABCD-EFGH-IJKL-MNOP", "+15550001111", "12"};
        int[] fields = {R.id.product_registration_email, R.id.product_registration_password, R.id.product_registration_key,
                R.id.product_registration_phone_number, R.id.product_registration_pin};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        ((CheckBox) form.findViewById(R.id.chkboxagree)).setChecked(true);
        form.onRegisterClicked(null);
        assertEquals(app().getString(R.string.product_reg_pin_min_length_error),
                ((EditText) form.findViewById(R.id.product_registration_pin)).getError().toString());
        // Drains every started-service intent until the queue returns null and asserts none
        // targets ProductRegistrationService, so no request began.
        for (Intent started; (started = shadowOf((Application) app()).getNextStartedService()) != null; ) {
            assertNotEquals(ProductRegistrationService.class.getName(), started.getComponent().getClassName());
        }
        // The config's PIN stays empty.
        assertEquals("", config.getPin());
    }

    @Test
    public void withoutAPushTokenTheScreenReportsTheFailureAndNothingIsSent() throws Exception {
        // No push token is set here, so the status ends with "(101)", the config stays
        // Unregistered and the stub holds no device.
        final AntiTheftRegistrationActivity screen = register();
        final TextView status = screen.findViewById(R.id.registration_status_message);
        waitFor(() -> status.getText().toString().endsWith("(101)"));
        assertEquals(RegistrationStatus.Unregistered, config.getRegistrationStatus());
        assertNull(tracker.deviceData("device-1"));
    }

    @Test
    public void aFailureReportedWhileTheScreenIsStoppedIsShown() {
        ActivityController<AntiTheftRegistrationActivity> controller = Robolectric.buildActivity(AntiTheftRegistrationActivity.class).setup();
        // The failure broadcast arrives while the screen is stopped; after restart and resume the
        // status must still show it, ending with "(100)".
        controller.pause().stop();
        app().sendBroadcast(new Intent("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
        TextView status = controller.get().findViewById(R.id.registration_status_message);
        assertTrue(status.getText().toString().endsWith("(100)"));
    }

    @Test
    public void theHourlySyncSignsInSendsTheDeviceDataAndEnds() throws Exception {
        // The account exists on the stub and the config holds its credentials with Registered
        // status, the state the sync starts from.
        tracker.registerDevice("owner@example.com", "secret123", new JsonObject());
        config.setEmail("owner@example.com");
        config.setPassword("secret123");
        config.setRegistrationStatus(RegistrationStatus.Registered);
        DeviceInfoSyncService.start(app());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // start schedules a repeating alarm; the first scheduled one must repeat every hour.
        ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);

        Robolectric.buildService(DeviceInfoSyncService.class).create().startCommand(0, 1);
        // One run of the service signs in, sends the device data and cancels the alarm's
        // PendingIntent; the status then becomes RegistrationComplete and the stub's UID matches
        // the value the service sent.
        waitFor(() -> shadowOf(hourly.operation).isCanceled());
        assertEquals(RegistrationStatus.RegistrationComplete, config.getRegistrationStatus());
        assertEquals("234232ewsdfsdffs", tracker.deviceData(config.getDeviceId()).get("UID").getAsString());
    }
}
