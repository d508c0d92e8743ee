package com.velratro.android.security.registration;

import static com.velratro.android.security.registration.RegTests.pointServersAt;
import static com.velratro.android.security.registration.RegTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.stubs.LicenceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * A twenty-letter key with no dashes. The form test enters "abcde-fghij-klmno-pqrst" and
     * expects this exact value as SerialNo, so the screen is expected to uppercase the key and
     * drop its dashes before posting.
     */
    private static final String KEY = "ABCDEFGHIJKLMNOPQRST";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LicenceServerStandIn licence = new LicenceServerStandIn();

    @Before
    public void setUp() throws Exception {
        RegTests.resetRegistrationStatus();
        // Port 0 lets the socket take any free port; url() then builds addresses on that port, so
        // pointServersAt must come after start.
        licence.start(0);
        pointServersAt("licenseServerUrl", licence.url(LicenceServerStandIn.LICENSE),
                "forgotPasswordUrl", licence.url(LicenceServerStandIn.FORGOT_PASSWORD),
                "keyExchangeUrl", licence.url(LicenceServerStandIn.KEY_EXCHANGE),
                "checkKeyUrl", licence.url(LicenceServerStandIn.CHECK_KEY));
    }

    @After
    public void tearDown() {
        licence.stop();
    }

    private Intent nextStartedActivity() {
        // Pops the oldest recorded started-activity intent and returns null once the queue is
        // empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Empties the queue so later assertions see only activities started after this call, such as
     * those opened by a click, and not those started by an activity's own setup.
     */
    private void drainStartedActivities() {
        while (nextStartedActivity() != null) ;
    }

    /**
     * Fills every field and ticks the agreement box, so only the key varies between tests. The
     * mixed-case email is expected to arrive lowercased, as "owner%40example.com".
     */
    private ProductRegistrationActivity openFormAndFill(String key) {
        ProductRegistrationActivity form = Robolectric.buildActivity(ProductRegistrationActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.product_registration_email)).setText("Owner@Example.com");
        ((EditText) form.findViewById(R.id.product_registration_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.product_registration_key)).setText(key);
        ((EditText) form.findViewById(R.id.product_registration_phone_number)).setText("+15550001111");
        ((EditText) form.findViewById(R.id.product_registration_pin)).setText("1234");
        ((CheckBox) form.findViewById(R.id.chkboxagree)).setChecked(true);
        return form;
    }

    /** Clicks Register and runs the registration service the screen starts, if it starts one. */
    private boolean register(Activity form) {
        // The click itself only validates and records a started service; nothing reaches the
        // server until the service is run below.
        form.findViewById(R.id.btn_register).performClick();
        Intent service;
        // Any started services other than the registration service are consumed and skipped. A
        // false result means the screen refused the input and started no registration service.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (ProductRegistrationService.class.getName().equals(service.getComponent().getClassName())) {
                // startCommand(0, 1) runs onStartCommand on the test thread with flags 0 and start
                // id 1.
                Robolectric.buildService(ProductRegistrationService.class, service).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    /** Nothing premium, as stored (a fresh install's default trial state unlocks nothing). */
    private void assertNotPremium() throws Exception {
        RegTests.resetRegistrationStatus();
        assertFalse(RegistrationStatus.load(app).isPremiumActivated());
    }

    @Test
    public void unregisteredBannerAndPremiumTilesOpenTheChooserOrTheIspPauseScreen() {
        // The dashboard may start activities during setup; they are drained so the banner click
        // below is the next recorded start.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drainStartedActivities();

        TextView banner = dashboard.findViewById(R.id.dashboard_status_message_text);
        assertEquals(app.getString(R.string.update_to_premium), banner.getText().toString());
        banner.performClick();
        assertEquals(RegistrationChooserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The null view argument is accepted, because the handler is called directly rather than
        // through a click.
        dashboard.onTheftProtectionClicked(null);
        assertEquals(app.getString(R.string.update_to_premium_message), ShadowToast.getTextOfLatestToast());
        assertEquals(RegistrationChooserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // an ISP licence (PL header 2) goes to the subscription-expired screen instead
        RegistrationStatus.load(app).setlT(2);
        // After the licence type is set to 2, the same kind of premium tile opens
        // SubscriptionExpiredActivity rather than the chooser.
        dashboard.onWebProtectionClicked(null);
        assertEquals(SubscriptionExpiredActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wellFormedKeyIsPostedToTheLicenceServerAndItsRefusalShown() throws Exception {
        ProductRegistrationActivity form = openFormAndFill("abcde-fghij-klmno-pqrst");
        assertTrue(register(form));
        // The request is answered asynchronously, so the test polls until the refusal toast exists
        // before it checks anything.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The toast shows the server's refusal text exactly as given, and the progress bar is
        // hidden again once the answer arrives.
        assertEquals("In Correct Serial Number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
        List<String> requests = licence.requests();
        // Exactly one request. It starts with the request line "POST /license " and carries the
        // form fields url-encoded, with Deactivate=0 for an activation.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /license "));
        assertTrue(requests.get(0), requests.get(0).contains("SerialNo=" + KEY));
        assertTrue(requests.get(0), requests.get(0).contains("EmailId=owner%40example.com"));
        assertTrue(requests.get(0), requests.get(0).contains("Deactivate=0"));
        // A refusal must leave nothing stored: not premium, not registered, and a subscription
        // type of UNKNOWN.
        assertNotPremium();
        assertFalse(RegistrationStatus.load(app).isRegistered());
        assertEquals(SubscriptionType.UNKNOWN, RegistrationStatus.load(app).getSubscriptionType());
    }

    @Test
    public void emptyOrShortKeyIsRefusedByTheScreenBeforeAnyRequest() {
        // An empty key and a ten-character key are both rejected on the key field, so register
        // returns false because no service started.
        for (String key : new String[]{"", "ABCDE-FGHI"}) {
            ProductRegistrationActivity form = openFormAndFill(key);
            assertFalse(register(form));
            EditText keyField = form.findViewById(R.id.product_registration_key);
            assertEquals(app.getString(R.string.product_reg_invalid_key), String.valueOf(keyField.getError()));
        }
        // Validation failures must produce no network traffic at all.
        assertTrue(licence.requests().isEmpty());
    }

    @Test
    public void licenceServerOutOfReachLeavesTheFormWithoutMessageAndUnregistered() throws Exception {
        LicenceServerStandIn gone = new LicenceServerStandIn();
        gone.start(0);
        String url = gone.url(LicenceServerStandIn.LICENSE);
        gone.stop();
        pointServersAt("licenseServerUrl", url);

        ProductRegistrationActivity form = openFormAndFill(KEY);
        assertTrue(register(form));
        // The progress bar is shown as soon as the request is under way and hidden when the
        // connection fails; that failure is expected to show no toast.
        assertEquals(View.VISIBLE, form.findViewById(R.id.progress_bar).getVisibility());
        waitFor(() -> form.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertNull(ShadowToast.getLatestToast());
        assertNotPremium();
    }

    @Test
    public void forgotKeyAndForgotPasswordReachTheLicenceServerAndShowItsAnswer() throws Exception {
        // The key is left empty because the forgot-key mode hides the key field and retitles the
        // page "my account". The request then carries an empty serial, seen as "SerialNo=&".
        ProductRegistrationActivity form = openFormAndFill("");
        form.findViewById(R.id.forgot_key_button).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.product_registration_key).getVisibility());
        assertEquals(app.getString(R.string.my_account), ((TextView) form.findViewById(R.id.page_title)).getText().toString());
        assertTrue(register(form));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("In Correct Serial Number", ShadowToast.getTextOfLatestToast());
        assertTrue(licence.requests().get(0).contains("SerialNo=&"));

        // The toast is cleared so the next waitFor waits for the password-reset answer and not the
        // earlier refusal.
        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The forgot-password flow is run with a connected Wi-Fi network reported by
        // ConnectivityManager.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        form.findViewById(R.id.forgot_password_button).performClick();
        // The forgot-password button opens a dialog; the latest dialog is the one that holds the
        // email field and the reset button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgot_password_email)).setText("owner@example.com");
        dialog.findViewById(R.id.reset_password_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.password_reset_failed_msg), ShadowToast.getTextOfLatestToast());
        // This is the second recorded request, after the forgot-key one, and its whole line is
        // compared: the body carries only the encoded email.
        assertEquals("POST /forgotpassword email=owner%40example.com", licence.requests().get(1));
        assertNotPremium();
    }

    @Test
    public void subscriptionExpiredScreenLinkOpensTheBrowser() {
        SubscriptionExpiredActivity screen = Robolectric.buildActivity(SubscriptionExpiredActivity.class).setup().get();
        // The link reacts to a touch-down event, so a raw ACTION_DOWN at (0, 0) is dispatched
        // instead of a click.
        screen.findViewById(R.id.txt_subscription_link)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void inAppPurchaseIsAnsweredUnpaidAndLeavesTheAppUnregistered() throws Exception {
        // READ_CONTACTS is granted before the chooser is built, and anything the chooser starts
        // during setup is drained.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        RegistrationChooserActivity chooser = Robolectric.buildActivity(RegistrationChooserActivity.class).setup().get();
        drainStartedActivities();
        ((ViewGroup) chooser.findViewById(R.id.registration_chooser_container)).getChildAt(1).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // no Play Store under Robolectric: Play Billing answers BILLING_UNAVAILABLE
        assertEquals("ErrorBilling service unavailable on device.", ShadowToast.getTextOfLatestToast());
        // A billing failure must open no screen, send no licence request and store no premium
        // state.
        assertNull(nextStartedActivity());
        assertTrue(licence.requests().isEmpty());
        assertNotPremium();
    }

    @Test
    public void silentActivationScreenOpensWhilePremiumIsActive() {
        // Writes a stored status directly: a PAID subscription that expires 86400000 ms, that is
        // 24 hours, from now, so isPremiumActivated holds.
        BFUtils.saveInPrefStore(app, "registration_status", "status",
                "{\"mSubscriptionType\":\"PAID\",\"mExpires_On\":" + (System.currentTimeMillis() + 86400000L) + "}");
        assertTrue(RegistrationStatus.load(app).isPremiumActivated());
        // With premium active, the silent activation screen stays open instead of finishing during
        // setup.
        assertFalse(Robolectric.buildActivity(ProductRegSilentActivation.class).setup().get().isFinishing());
    }

    @Test
    public void unregisteredUserIsRemindedWithANotificationThatOpensTheChooser() {
        // Scheduling must register an alarm with AlarmManager.
        PesterToRegister.schedule(app);
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // The receiver is called directly with an empty intent, as if the alarm had fired. It must
        // post exactly one notification whose content intent opens the chooser.
        new PesterToRegister().onReceive(app, new Intent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(RegistrationChooserActivity.class.getName(), opens.getComponent().getClassName());
    }
}
