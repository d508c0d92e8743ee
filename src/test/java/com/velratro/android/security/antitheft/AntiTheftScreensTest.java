/*
 * Exercises the anti-theft settings screens against a config from freshConfig, reaching dialogs,
 * toasts, started services and activity results through Robolectric shadows. click searches a view
 * tree depth-first for a clickable text view showing a given text, and answer applies it to the
 * latest dialog and then idles the main looper so the dialog's listeners run before the asserts.
 * Tests that talk to the tracker start a TrackerServer stub and stop it in finally, so a failed
 * assertion does not leave it running. Settings are checked both in the AntiTheftConfig object and
 * in the "AntiTheft"/"Config" preference the screens write once they are paused or stopped.
 */
package com.velratro.android.security.antitheft;

import static com.velratro.android.security.AntiTheftTests.app;
import static com.velratro.android.security.AntiTheftTests.freshConfig;
import static com.velratro.android.security.AntiTheftTests.startTracker;
import static com.velratro.android.security.AntiTheftTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationActivity;
import com.velratro.android.security.antitheft.registration.RegistrationStatus;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.stubs.TrackerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftScreensTest {
    /**
     * Replaced by a newly loaded config when a test must read back what a screen saved.
     */
    private AntiTheftConfig config;

    @Before
    public void setUp() throws Exception {
        config = freshConfig();
    }

    /** Clicks the view showing this text in the dialog on screen. */
    private static boolean click(View view, String text) {
        // The isClickable check skips plain labels that show the same text, such as a dialog
        // message that repeats a button's word.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Returns at the first match, so when two clickable views show the same text only
                // the earlier one in child order is clicked.
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False means nothing in this subtree matched; answer turns that into a failed assertion.
        return false;
    }

    private static void answer(String button) {
        // The latest dialog is the one most recently shown, so answer must come right after the
        // click that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(click(dialog.getWindow().getDecorView(), button));
        // Runs the work the button click queued on the main looper, so the toggle and config
        // reflect the answer before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theftProtectionTurnsOffOnlyAfterConfirming() {
        // With the initial registration status the screen starts the registration activity at once
        // instead of offering the toggle.
        TheftProtectionActivity screen = Robolectric.buildActivity(TheftProtectionActivity.class).setup().get();
        assertEquals(AntiTheftRegistrationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Only once registration is marked complete does a newly built screen show the toggle
        // checked and the enabled text.
        config.setRegistrationStatus(RegistrationStatus.RegistrationComplete);
        screen = Robolectric.buildActivity(TheftProtectionActivity.class).setup().get();
        ToggleButton toggle = screen.findViewById(R.id.antitheft_enable);
        TextView status = screen.findViewById(R.id.antitheft_protection_status);
        assertTrue(toggle.isChecked());
        assertEquals(app().getString(R.string.protection_enabled), status.getText().toString());

        toggle.performClick();
        // Answering no leaves the toggle and the config both enabled, so switching off waits for a
        // yes.
        answer(app().getString(R.string.no));
        assertTrue(toggle.isChecked() && config.isEnabled());

        toggle.performClick();
        answer(app().getString(R.string.yes));
        assertFalse(config.isEnabled());
        assertEquals(app().getString(R.string.protection_disabled), status.getText().toString());
        // Confirming also stops TrackerService, read from the application's stopped-service queue.
        assertEquals(TrackerService.class.getName(),
                shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theftProtectionClosesWhenRegistrationIsLeftUnfinishedAndStaysAfterSuccess() {
        TheftProtectionActivity screen = Robolectric.buildActivity(TheftProtectionActivity.class).setup().get();
        // The screen started registration for a result; the same intent is fed back below so the
        // result matches that request.
        Intent registration = shadowOf(screen).getNextStartedActivityForResult().intent;
        AntiTheftRegistrationActivity progress = Robolectric.buildActivity(AntiTheftRegistrationActivity.class, registration).setup().get();
        // The complete broadcast makes the running registration screen finish; the result code it
        // set is then handed to the theft protection screen.
        app().sendBroadcast(new Intent("com.velratro.android.security.ANTI_THEFT_REGISTRATION_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isFinishing());
        shadowOf(screen).receiveResult(registration, shadowOf(progress).getResultCode(), null);
        // That result keeps the screen open, while RESULT_CANCELED below closes it.
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(registration, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPasswordResetTheServerRefusesIsReportedAsFailed() throws Exception {
        TrackerServer tracker = startTracker();
        try {
            config.setRegistrationStatus(RegistrationStatus.RegistrationComplete);
            config.setEmail("nobody@example.com");
            // A connected Wi-Fi network lets the screen send the reset request to the stub; no
            // device or account is registered on the stub in this test, so the failed toast is
            // expected.
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            TheftProtectionActivity screen = Robolectric.buildActivity(TheftProtectionActivity.class).setup().get();
            screen.onForgotPasswordClicked(null);
            // Checked through waitFor rather than asserted once, since the toast depends on the
            // stub's answer to the request.
            waitFor(() -> app().getString(R.string.password_reset_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            tracker.stop();
        }
    }

    @Test
    public void eachMoreSettingIsSavedAndShownAgain() throws Exception {
        // Location permissions granted and GPS enabled so the location toggle can go on without a
        // prompt.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A trusted number lets SMS commands stay on; it is removed later to show the opposite
        // case.
        config.addTrustedNumber("+15551234567");
        // Starting with location off makes turning it on a change the screen must save.
        config.setLocationServiceEnable(false);
        int[] toggles = {R.id.anti_theft_pin_prompt_status, R.id.lock_on_restart_toggle, R.id.wipe_on_wrong_password,
                R.id.lock_on_sim_change_toggle, R.id.toggle_sms_commands, R.id.location_service_toggle};
        ActivityController<TheftProtectionMoreSettingsActivity> controller =
                Robolectric.buildActivity(TheftProtectionMoreSettingsActivity.class).setup();
        // Every toggle in the list is switched on, then each is checked again after a reload.
        for (int id : toggles) {
            ((ToggleButton) controller.get().findViewById(id)).setChecked(true);
        }
        ((EditText) controller.get().findViewById(R.id.custom_lock_screen_msg)).setText("Reward if found");
        // Running the screen down to destroy makes it write its settings, so the stored preference
        // must hold the custom message.
        controller.pause().stop().destroy();
        assertTrue(BFUtils.loadFromPrefStore(app(), "AntiTheft", "Config").contains("Reward if found"));

        // Reloading from preferences shows the values came from storage, not from the object the
        // screen edited.
        config = freshConfig();
        assertTrue(config.shouldAskForPIN() && config.shouldLockOnRestart() && config.shouldWipeDeviceOnRepeatedWrongPIN()
                && config.shouldLockOnSIMChange() && config.isSMSCommandsEnabled() && config.isLocationServiceEnable());
        // A second screen on the reloaded config must show each toggle on and the message again.
        controller = Robolectric.buildActivity(TheftProtectionMoreSettingsActivity.class).setup();
        TheftProtectionMoreSettingsActivity screen = controller.get();
        for (int id : toggles) {
            assertTrue(((ToggleButton) screen.findViewById(id)).isChecked());
        }
        assertEquals("Reward if found", ((EditText) screen.findViewById(R.id.custom_lock_screen_msg)).getText().toString());

        // SMS commands cannot be on without a trusted number.
        config.removeFromTrustedNumber("+15551234567");
        // Unchecking then checking fires the change with a true value; with no trusted number left
        // the screen turns it back off.
        ToggleButton sms = screen.findViewById(R.id.toggle_sms_commands);
        sms.setChecked(false);
        sms.setChecked(true);
        assertFalse(sms.isChecked());
        // Pausing saves the config, which must then show SMS commands off.
        controller.pause();
        assertFalse(config.isSMSCommandsEnabled());

        // Without background location the toggle asks the permission slider, and stays on once it is granted.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // A new screen is built so it starts from the denied background permission.
        screen = Robolectric.buildActivity(TheftProtectionMoreSettingsActivity.class).setup().get();
        ToggleButton location = screen.findViewById(R.id.location_service_toggle);
        location.setChecked(false);
        location.setChecked(true);
        // Turning location on without background permission starts an activity for result; its
        // intent is read so the result can be sent back to it.
        Intent slider = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The permission is granted before the result arrives, so the screen finds it held when it
        // checks.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(screen).receiveResult(slider, 200, new Intent().putExtra(Manifest.permission.ACCESS_BACKGROUND_LOCATION, 0));
        // After the result, both the toggle and the saved config stay on.
        assertTrue(location.isChecked() && config.isLocationServiceEnable());
    }

    @Test
    public void aLocationGrantMadeWhileMoreSettingsIsOpenKeepsTheToggleOnAfterResuming() {
        // Here the permissions are granted only after the screen is up, and pausing then resuming
        // must keep the toggle on.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<TheftProtectionMoreSettingsActivity> controller =
                Robolectric.buildActivity(TheftProtectionMoreSettingsActivity.class).setup();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ToggleButton location = controller.get().findViewById(R.id.location_service_toggle);
        location.setChecked(true);
        controller.pause().resume();
        assertTrue(location.isChecked() && config.isLocationServiceEnable());
    }

    @Test
    public void trustedNumbersAddTwoRemoveOne() {
        ActivityController<AddTrustedNumbersActivity> controller = Robolectric.buildActivity(AddTrustedNumbersActivity.class).setup();
        AddTrustedNumbersActivity screen = controller.get();
        EditText number = screen.findViewById(R.id.privacy_phone_no_to_filter);
        // The third entry repeats the second, so the latest toast is the already-exists message
        // and only two numbers are added.
        for (String n : new String[]{"+15551111111", "+15552222222", "+15552222222"}) {
            number.setText(n);
            screen.onAddButtonClicked(null);
        }
        assertEquals(app().getString(R.string.anti_theft_trusted_number_already_exists), ShadowToast.getTextOfLatestToast());
        // onDeleteButtonClicked reads the number to remove from the view's tag, so a bare View
        // tagged with that number is enough.
        View delete = new View(screen);
        delete.setTag("+15551111111");
        screen.onDeleteButtonClicked(delete);
        // Pausing and stopping save the list; with two added and one removed, the adapter holds 1
        // row.
        controller.pause().stop();
        assertEquals(1, ((ListView) screen.findViewById(R.id.phone_filter_list_view)).getAdapter().getCount());
        String saved = BFUtils.loadFromPrefStore(app(), "AntiTheft", "Config");
        // A literal match on the serialized array, so a change to the field name or the serialized
        // form breaks this assert.
        assertTrue(saved.contains("\"trustedNumbers\":[\"+15552222222\"]"));
    }

    @Test
    public void changePinChecksTheOldPinAndTellsTheTracker() throws Exception {
        TrackerServer tracker = startTracker();
        try {
            JsonObject device = new JsonObject();
            // The stub device starts with the same PIN as the config, so the later change shows up
            // as LockPIN moving from 1234 to 5678.
            device.addProperty("LockPIN", "1234");
            config.setDeviceId(tracker.registerDevice("owner@example.com", "secret123", device));
            config.setPin("1234");
            ChangePinActivity screen = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
            TextView oldPin = screen.findViewById(R.id.change_pin_old_pin);
            TextView newPin = screen.findViewById(R.id.change_pin_new_pin);

            // A wrong old PIN puts the mismatch error on the old-PIN field.
            oldPin.setText("0000");
            newPin.setText("5678");
            screen.changePin(null);
            assertEquals(app().getString(R.string.pin_mismatch_error), oldPin.getError().toString());
            oldPin.setText("1234");
            // A three-digit new PIN fails the minimum length, and after both failures the stored
            // PIN is still 1234.
            newPin.setText("567");
            screen.changePin(null);
            assertEquals(app().getString(R.string.pin_min_length_error), newPin.getError().toString());
            assertEquals("1234", config.getPin());

            newPin.setText("5678");
            // A valid pair finishes the screen, stores 5678 locally and, through waitFor, on the
            // stub device too.
            screen.changePin(null);
            assertTrue(screen.isFinishing());
            assertEquals("5678", config.getPin());
            waitFor(() -> "5678".equals(tracker.deviceData(config.getDeviceId()).get("LockPIN").getAsString()));
        } finally {
            tracker.stop();
        }
    }
}
