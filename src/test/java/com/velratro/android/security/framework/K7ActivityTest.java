/*
 * Uses AboutActivity to check the slide menu: it starts hidden, the toggler opens and closes it,
 * each entry starts its screen and closes the menu, backup sends an unregistered user to the
 * registration chooser, and resource usage depends on usage access. It then checks the PIN gate:
 * with registration complete, prompting on and a PIN set, a gated screen starts
 * PinVerificationActivity. A wrong PIN keeps that screen open with an error, and the right one
 * finishes it with RESULT_OK and marks the application verified. A verified application opens
 * gated screens without asking, and backing out of the PIN screen finishes the gated screen.
 */
package com.velratro.android.security.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.velratro.android.security.AboutActivity;
import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.PinVerificationActivity;
import com.velratro.android.security.R;
import com.velratro.android.security.StartTest;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.registration.RegistrationStatus;
import com.velratro.android.security.app_management.AppListActivity;
import com.velratro.android.security.app_management.AppPermissionsScanActivity;
import com.velratro.android.security.log.LogViewActivity;
import com.velratro.android.security.malware_protection.scan.ScanNowActivity;
import com.velratro.android.security.malware_protection.update.MalwareUpdateActivity;
import com.velratro.android.security.privacy.PrivacySettingsActivity;
import com.velratro.android.security.registration.RegistrationChooserActivity;
import com.velratro.android.security.settings.GeneralSettings;
import com.velratro.android.security.wifi_protection.WifiWhiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The slide menu and the PIN gate that every K7Activity screen shares. */
@RunWith(RobolectricTestRunner.class)
public class K7ActivityTest {
    /**
     * StartTest.fresh supplies a clean config; the PIN test then sets the registration, prompt and
     * PIN state it needs.
     */
    private AntiTheftConfig config;

    @Before
    public void setUp() throws Exception {
        config = StartTest.fresh();
    }

    /**
     * Sets the usage-stats op for the application's uid and package, the pair the menu's access
     * check is expected to read.
     */
    private static void setUsageAccess(Activity activity, int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    @Test
    public void theMenuOpensAndClosesAndEachEntryOpensItsScreen() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.menu_about).isShown());
        screen.findViewById(R.id.menu_toggler).performClick();
        assertTrue(screen.findViewById(R.id.menu_about).isShown());
        screen.findViewById(R.id.menu_toggler).performClick();
        assertFalse(screen.findViewById(R.id.menu_about).isShown());

        // Each pair maps a menu entry id to the activity class it must start.
        Object[][] entries = {{R.id.menu_home, DashboardActivity.class}, {R.id.menu_scan_now, ScanNowActivity.class},
                {R.id.menu_update, MalwareUpdateActivity.class}, {R.id.menu_wifi, WifiWhiteListActivity.class},
                {R.id.menu_app_overview, AppPermissionsScanActivity.class}, {R.id.menu_log, LogViewActivity.class},
                {R.id.menu_settings, GeneralSettings.class}, {R.id.menu_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            // The menu is reopened before every entry, because clicking an entry closes it, as the
            // check after each click confirms.
            screen.findViewById(R.id.menu_toggler).performClick();
            screen.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertFalse(screen.findViewById(R.id.menu_about).isShown());
        }
        // backup and restore needs premium: the registration chooser opens instead
        screen.findViewById(R.id.menu_backup).performClick();
        assertEquals(RegistrationChooserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // resource usage needs usage access: without it a dialog leads to the system setting
        setUsageAccess(screen, AppOpsManager.MODE_IGNORED);
        screen.findViewById(R.id.menu_resource_usage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is identified by its title text, and its settings button must open the system
        // usage-access screen.
        assertEquals(screen.getString(R.string.Usage_State),
                ((TextView) dialog.findViewById(R.id.k7_location_dialog_title)).getText().toString());
        dialog.findViewById(R.id.k7_settings_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        setUsageAccess(screen, AppOpsManager.MODE_ALLOWED);
        // With access allowed, the same entry opens AppListActivity in running mode instead of a
        // dialog.
        screen.findViewById(R.id.menu_resource_usage).performClick();
        Intent running = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), running.getComponent().getClassName());
        assertTrue(running.getBooleanExtra("running", false));
    }

    @Test
    public void thePinGateRefusesAWrongPinPassesTheRightOneAndBackClosesTheScreen() {
        // All three settings are set before the gated screen is built, so the gate applies when it
        // starts.
        config.setRegistrationStatus(RegistrationStatus.RegistrationComplete);
        config.setPINPromptStatus(true);
        config.setPin("4321");
        PrivacySettingsActivity gated = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        Intent ask = shadowOf(gated).getNextStartedActivity();
        assertEquals(PinVerificationActivity.class.getName(), ask.getComponent().getClassName());

        PinVerificationActivity pin = Robolectric.buildActivity(PinVerificationActivity.class, ask).setup().get();
        ((EditText) pin.findViewById(R.id.pin_gate_pin)).setText("1111");
        pin.findViewById(R.id.pin_gate_submit).performClick();
        // A wrong PIN leaves the screen open and shows the pin_wrong text.
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.pin_wrong), ((TextView) pin.findViewById(R.id.pin_gate_error)).getText().toString());
        ((EditText) pin.findViewById(R.id.pin_gate_pin)).setText("4321");
        pin.findViewById(R.id.pin_gate_submit).performClick();
        // The right PIN finishes the screen with RESULT_OK and sets the application-wide verified
        // flag.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(((K7Application) pin.getApplication()).isPinVerified());

        // verified: the next gated screen asks no more; back on the PIN screen closes a gated one
        PrivacySettingsActivity again = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        // Drains every activity the second screen started; none of them may be the PIN screen.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; )
            assertFalse(PinVerificationActivity.class.getName().equals(started.getComponent().getClassName()));
        ((K7Application) pin.getApplication()).setPinVerified(false);
        PinVerificationActivity cancelled = Robolectric.buildActivity(PinVerificationActivity.class, ask).setup().get();
        cancelled.onBackPressed();
        // Whatever result the backed-out PIN screen set is fed to the gated screen as the reply to
        // its request, and the gated screen then finishes.
        shadowOf(gated).receiveResult(ask, shadowOf(cancelled).getResultCode(), null);
        assertTrue(gated.isFinishing());
    }
}
