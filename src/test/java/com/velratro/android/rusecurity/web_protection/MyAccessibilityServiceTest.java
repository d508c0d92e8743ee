/*
 * Robolectric tests of MyAccessibilityService. Each test builds sealed node trees as a browser
 * would report them, passes one event straight to onAccessibilityEvent, and checks the effects:
 * activities started on the shadow application, global actions, the warning dialog and
 * PopupMalwareProtection.allowedURL. setUp writes a one-rule web.def and restarts the native
 * scanner on it, so evil.example is the blocked host in every test.
 */
package com.velratro.android.rusecurity.web_protection;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.velratro.android.rusecurity.R;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.web_protection.PopupMalwareProtection;
import com.velratro.android.security.web_protection.WebProtectionConfig;
import com.velratro.android.security.web_protection.scanner.NativeScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    private static final String CHROME = "com.android.chrome";
    private static final String FIREFOX = "org.mozilla.firefox";
    private static final String BLOCKED = "https://www.evil.example/login";

    private Application app;
    private MyAccessibilityService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Saved enabled, since the service ignores events while web protection is off, as the last
        // test shows.
        WebProtectionConfig config = new WebProtectionConfig();
        config.setEnabled(true);
        config.save(app);
        String dir = K7Application.getAvdefsDirectory(app);
        // The definitions must be on disk before the scanner loads them below.
        try (FileWriter writer = new FileWriter(new File(dir, "web.def"))) {
            writer.write("# test definitions\nurl\tevil.example\tPhishing.Test\n");
        }
        // finish first, so the engine left by an earlier test is restarted on this web.def.
        NativeScanner.K7UrlScn_finish();
        NativeScanner.K7UrlScn_initialize();
        NativeScanner.K7UrlScn_load_dats(dir);
        // allowedURL is static and outlives a test, so it is reset.
        PopupMalwareProtection.allowedURL = "";
        // Makes Settings.canDrawOverlays report true.
        ShadowSettings.setCanDrawOverlays(true);
        // setupService creates the service and runs onCreate.
        service = Robolectric.setupService(MyAccessibilityService.class);
    }

    @Test
    public void chromeBlockedUrlIsSentToBlankAndWarned() {
        sendChrome(R.string.chrome_secure, "evil.example/login");

        // The browser's tab is sent to about:blank by an ACTION_VIEW aimed at the same package.
        Intent blank = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, blank.getAction());
        assertEquals("about:blank", blank.getDataString());
        assertEquals(CHROME, blank.getPackage());
        assertEquals(BLOCKED, warnedUrl());
    }

    @Test
    public void cleanUrlPassesWithoutWarningAndEndsTheAllowance() {
        // Preset allowance, to show that a clean URL clears it.
        PopupMalwareProtection.allowedURL = BLOCKED;
        sendChrome(R.string.chrome_secure, "good.example");

        // Lets any delayed popup post run before asserting that none came.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", PopupMalwareProtection.allowedURL);
    }

    @Test
    public void visitLetsTheUrlThroughAfterwards() {
        sendChrome(R.string.chrome_secure, "evil.example/login");
        warnedUrl();
        // Pressing the positive button is the user's choice to visit the URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(BLOCKED, PopupMalwareProtection.allowedURL);
        // The visit reopens the URL in the same browser package.
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(BLOCKED, reopen.getDataString());
        assertEquals(CHROME, reopen.getPackage());
        // Cleared so the final assertion sees only starts caused by the second event.
        shadowOf(app).clearNextStartedActivities();

        // Same URL again: allowedURL now equals it, so nothing starts.
        sendChrome(R.string.chrome_secure, "evil.example/login");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notSecureIconGivesTheHttpScheme() {
        sendChrome(R.string.chrome_not_secure, "evil.example/login");
        assertEquals("http://www.evil.example/login", warnedUrl());
    }

    @Test
    public void firefoxUrlWithSchemeIsBlockedByBackAndWarned() {
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, node("android.widget.FrameLayout", FIREFOX, null, null,
                node("android.widget.EditText", FIREFOX, "https://evil.example/x", null)));

        // Here the page is left with a back action instead of about:blank.
        assertEquals(Collections.singletonList(GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        assertEquals("https://evil.example/x", warnedUrl());
    }

    @Test
    public void ignoredWhenOffFromAnotherPackageOrWhileTyping() throws InterruptedException {
        WebProtectionConfig config = WebProtectionConfig.load(app);
        config.setEnabled(false);
        config.save(app);
        sendChrome(R.string.chrome_secure, "evil.example/login");
        assertNull(shadowOf(app).getNextStartedActivity());

        config.setEnabled(true);
        config.save(app);
        // An address bar from a package the service does not handle.
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, node("android.widget.EditText", "com.example.browser", BLOCKED, null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The user typing in the bar: the content change sent next must give neither a redirect
        // nor a dialog.
        send(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, chromeTree(R.string.chrome_secure, "evil.example/login"));
        Thread.sleep(20); // the service reads the wall clock and skips only a later content change
        sendChrome(R.string.chrome_secure, "evil.example/login");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private String warnedUrl() {
        // 500 ms lets the posted dialog appear; the URL is read from its malwareurl view.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.malwareurl)).getText().toString();
    }

    private void sendChrome(int iconDescription, String addressBar) {
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, chromeTree(iconDescription, addressBar));
    }

    private AccessibilityNodeInfo chromeTree(int iconDescription, String addressBar) {
        // The icon's content description carries the secure or not-secure label the service reads
        // to choose the scheme.
        return node("android.widget.FrameLayout", CHROME, null, null,
                node("android.widget.ImageButton", CHROME, null, app.getString(iconDescription)),
                node("android.widget.EditText", CHROME, addressBar, null));
    }

    private void send(int type, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        service.onAccessibilityEvent(event);
    }

    /** A sealed node, as the system hands them to the service. */
    private static AccessibilityNodeInfo node(String className, String packageName, String text,
                                              String description, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setPackageName(packageName);
        node.setText(text);
        node.setContentDescription(description);
        for (AccessibilityNodeInfo child : children)
            shadowOf(node).addChild(child);
        // Sealed last, since setters on a sealed node throw.
        node.setSealed(true);
        return node;
    }
}
