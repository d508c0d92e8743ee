/*
 * Robolectric tests of the web protection screens. The malware popup is built with URL and
 * PackageName extras: "visit" records the URL in the static allowedURL and reopens it in that
 * package, while "don't visit" only closes. WebProtectionActivity and WebprotectionSettings decide
 * their state from the enabled accessibility services in Settings.Secure, which enableService
 * writes. setUp clears allowedURL before each test, so no test sees a URL left over from an
 * earlier one.
 */
package com.velratro.android.security.web_protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velratro.android.rusecurity.web_protection.MyAccessibilityService;
import com.velratro.android.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebProtectionScreensTest {
    private static final String URL = "https://www.evil.example/login";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PopupMalwareProtection.allowedURL = "";
    }

    @Test
    public void popupVisitAllowsAndReopensTheUrl() {
        PopupMalwareProtection popup = popup();
        assertEquals(URL, ((TextView) popup.findViewById(R.id.malwareurl)).getText().toString());
        popup.findViewById(R.id.popup_visit).performClick();

        // Visiting stores the URL in allowedURL and starts an ACTION_VIEW for it, aimed at the
        // package given in the PackageName extra; the popup then finishes.
        assertEquals(URL, PopupMalwareProtection.allowedURL);
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reopen.getAction());
        assertEquals(URL, reopen.getDataString());
        assertEquals("com.android.chrome", reopen.getPackage());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupDontVisitOnlyCloses() {
        PopupMalwareProtection popup = popup();
        popup.findViewById(R.id.popup_dont_visit).performClick();

        assertTrue(popup.isFinishing());
        // allowedURL keeps the empty value set in setUp, and no activity is started.
        assertEquals("", PopupMalwareProtection.allowedURL);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webProtectionScreenShowsTheServiceOffThenOn() {
        ActivityController<WebProtectionActivity> controller = Robolectric.buildActivity(WebProtectionActivity.class).setup();
        WebProtectionActivity screen = controller.get();
        TextView status = screen.findViewById(R.id.web_protection_status);
        // With no accessibility service enabled, the status reads "off" and the turn-on button
        // opens WebprotectionSettings.
        assertEquals(app.getString(R.string.web_protection_service_off), status.getText().toString());
        screen.findViewById(R.id.web_protection_turn_on).performClick();
        assertEquals(WebprotectionSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        enableService();
        // The screen reads the service state again on resume; it then reads "on" and hides the
        // turn-on button.
        controller.pause().resume();
        assertEquals(app.getString(R.string.web_protection_service_on), status.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.web_protection_turn_on).getVisibility());
    }

    @Test
    public void settingsLeadToAccessibilitySettingsAndCloseOnceOn() {
        WebprotectionSettings settings = Robolectric.buildActivity(WebprotectionSettings.class).setup().get();
        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.btn_accessTurno).performClick();
        // The turn-on button opens the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        enableService();
        // A new settings screen, built after the service is enabled, finishes during its own
        // setup.
        assertTrue(Robolectric.buildActivity(WebprotectionSettings.class).setup().get().isFinishing());
    }

    @Test
    public void rejectingSettingsClosesWithTheReason() {
        WebprotectionSettings settings = Robolectric.buildActivity(WebprotectionSettings.class).setup().get();
        // Declining finishes the screen and shows the need_accessibility toast as the reason.
        settings.findViewById(R.id.btn_not_now).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(app.getString(R.string.need_accessibility), ShadowToast.getTextOfLatestToast());
    }

    private PopupMalwareProtection popup() {
        Intent intent = new Intent(app, PopupMalwareProtection.class)
                .putExtra("URL", URL).putExtra("PackageName", "com.android.chrome");
        return Robolectric.buildActivity(PopupMalwareProtection.class, intent).setup().get();
    }

    private void enableService() {
        // The service is marked enabled by turning accessibility on and listing the service as
        // "package/class", the flattened ComponentName form that Settings.Secure uses for enabled
        // accessibility services.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
    }
}
