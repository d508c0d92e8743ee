/*
 * Checks the home dashboard with anti-theft switched off and no premium licence. It checks the
 * banner, the alert line and the feature indicators, and which screen each tile opens. Clicks go
 * through performClick, and the started intent is read back from the shadow activity. Premium
 * features lead to RegistrationChooserActivity, while call and SMS blocking goes through
 * PermissionSliderActivity before PrivacySettingsActivity.
 */
package com.velratro.android.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velratro.android.security.malware_protection.scan.ScanNowActivity;
import com.velratro.android.security.malware_protection.settings.MalwareProtectionActivity;
import com.velratro.android.security.permission_slider.PermissionSliderActivity;
import com.velratro.android.security.privacy.PrivacySettingsActivity;
import com.velratro.android.security.registration.RegistrationChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // setEnabled(false) on the object fresh returns turns theft protection off before the
        // dashboard is built; that drives the off indicator and the alert text checked below.
        StartTest.fresh().setEnabled(false);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Each call consumes the next started intent; it returns null when the click only showed a
     * toast.
     */
    private Intent click(int id) {
        dashboard.findViewById(id).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Returns the resource id the indicator's drawable was created from, so states are compared as
     * resource ids rather than images.
     */
    private int indicator(int id) {
        return shadowOf(((ImageView) dashboard.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithBannerIndicatorsAndTiles() {
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.img_k7logo).getVisibility());
        // without premium the banner asks for the upgrade; the alert line names the first problem
        assertEquals(dashboard.getString(R.string.update_to_premium),
                ((TextView) dashboard.findViewById(R.id.dashboard_status_message_text)).getText().toString());
        assertEquals(dashboard.getString(R.string.alert_msg_theft_protection_off),
                ((TextView) dashboard.findViewById(R.id.dashboard_alert_message)).getText().toString());
        assertEquals(R.drawable.config_indicator_off, indicator(R.id.dashboard_theft_protection_indicator));
        // Privacy shows the disabled state, unlike theft protection's off state; the malware and
        // web indicators are only required to have a drawable.
        assertEquals(R.drawable.config_indicator_disabled, indicator(R.id.dashboard_privacy_indicator));
        assertNotNull(((ImageView) dashboard.findViewById(R.id.dashboard_malware_protection_indicator)).getDrawable());
        assertNotNull(((ImageView) dashboard.findViewById(R.id.dashboard_web_protection_indicator)).getDrawable());
        assertOpens(RegistrationChooserActivity.class, click(R.id.dashboard_status_message_text));
    }

    @Test
    public void eachTileOpensItsScreenOrTheChooserWherePremiumIsNeeded() {
        assertOpens(MalwareProtectionActivity.class, click(R.id.malwareView));
        assertOpens(ScanNowActivity.class, click(R.id.dashboard_scan_now_button));
        assertOpens(RegistrationChooserActivity.class, click(R.id.trackerView));
        assertEquals(dashboard.getString(R.string.update_to_premium_message), ShadowToast.getTextOfLatestToast());
        assertOpens(RegistrationChooserActivity.class, click(R.id.webProtectionView));
        // The backup tile starts nothing and only shows the not-supported toast.
        click(R.id.dashboard_backup_button);
        assertEquals(dashboard.getString(R.string.not_supported_in_this_version), ShadowToast.getTextOfLatestToast());

        // call and SMS blocking first asks for the contacts permission, then opens its screen
        Intent slider = click(R.id.callSmsmBlockingView);
        assertOpens(PermissionSliderActivity.class, slider);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, slider.getStringArrayExtra("required_permissions"));
        // Returns the slider's result with code 200 and READ_CONTACTS mapped to -1, the platform's
        // denied value. The dashboard then shows a toast and still opens the blocking screen.
        shadowOf(dashboard).receiveResult(slider, 200, new Intent().putExtra(Manifest.permission.READ_CONTACTS, -1));
        assertEquals(dashboard.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertOpens(PrivacySettingsActivity.class, shadowOf(dashboard).getNextStartedActivity());

        // Once the permission is granted, the same tile skips the slider and opens the blocking
        // screen straight away.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertOpens(PrivacySettingsActivity.class, click(R.id.callSmsmBlockingView));
    }
}
