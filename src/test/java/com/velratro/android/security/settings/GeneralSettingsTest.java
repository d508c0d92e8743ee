/*
 * Robolectric tests of the GeneralSettings screen. The notification checkbox is saved to
 * multiprocess preferences and stays checked after a pause and resume. The overlay row opens the
 * system overlay-permission screen, and the battery row opens the request to ignore battery
 * optimisations; both target this package. Each row's icon goes from warnin to ok once the
 * matching system state is granted. icon reads the resource id that an ImageView's drawable was
 * created from, so the test can compare icons by id.
 */
package com.velratro.android.security.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.velratro.android.security.R;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.util.BFUtilCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theNotificationChoiceIsSavedAndKeptAcrossAResume() {
        ActivityController<GeneralSettings> controller = Robolectric.buildActivity(GeneralSettings.class);
        // The permission is granted through the unstarted controller's activity, before setup
        // runs, so the screen sees POST_NOTIFICATIONS already granted when it builds the checkbox
        // and leaves it enabled.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GeneralSettings screen = controller.setup().get();
        CheckBox notify = screen.findViewById(R.id.chknotify);
        assertTrue(notify.isEnabled());
        notify.performClick();
        assertTrue(BFUtilCommon.loadBooleanMultiprocess(screen, BaseConfig.SETTINGS_PREFERECE, BaseConfig.SETTINGS_KEY));

        // Pause and resume make the screen read its state again; the checkbox and the stored value
        // must both remain true.
        controller.pause().resume();
        assertTrue(notify.isChecked());
        assertTrue(BFUtilCommon.loadBooleanMultiprocess(screen, BaseConfig.SETTINGS_PREFERECE, BaseConfig.SETTINGS_KEY));
    }

    @Test
    public void theOverlayAndBatteryRowsOpenTheirSystemScreensAndShowTheirState() {
        ActivityController<GeneralSettings> controller = Robolectric.buildActivity(GeneralSettings.class).setup();
        GeneralSettings screen = controller.get();
        Uri pkg = Uri.parse("package:" + screen.getPackageName());
        // Before any permission is granted, both the overlay icon and the battery icon show the
        // warning drawable.
        assertEquals(R.drawable.warnin, icon(screen, R.id.btn_dooa));
        assertEquals(R.drawable.warnin, icon(screen, R.id.img_bater));

        screen.findViewById(R.id.rl_dooa).performClick();
        // The overlay screen is started for a result, with the package URI "package:<name>" as its
        // data.
        ShadowActivity.IntentForResult overlay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(pkg, overlay.intent.getData());
        // The overlay permission is granted first and the result is delivered afterwards. Only the
        // overlay icon refreshes on that result; the battery icon still warns.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.ok, icon(screen, R.id.btn_dooa));
        assertEquals(R.drawable.warnin, icon(screen, R.id.img_bater));

        screen.findViewById(R.id.rl_bo).performClick();
        // The battery row starts a plain activity, not one for a result, so its icon refreshes
        // only on resume.
        Intent battery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(pkg, battery.getData());
        shadowOf(screen.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        controller.pause().resume();
        // Once battery optimisation is ignored, the icon turns ok and the help text is hidden.
        assertEquals(R.drawable.ok, icon(screen, R.id.img_bater));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_help_bo).getVisibility());
        // A second click while already exempt opens the general battery-optimisation list instead
        // of the per-package request.
        screen.findViewById(R.id.rl_bo).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
