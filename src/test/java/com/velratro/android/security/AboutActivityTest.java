/*
 * Drives the about screen under Robolectric and reads its texts back by view id. Each test clears
 * state with StartTest.fresh, changes preferences or the registration status, and only then builds
 * the activity, so the screen shows what was set. The first test touches the three legal rows and
 * checks that each opens PrivacyPolicy with a PageUrl extra pointing at a bundled asset. It then
 * builds that page from one captured intent to check what its web view loads, and finally clicks
 * the support row.
 */
package com.velratro.android.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.util.BFUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Assigned by each test after its preferences are set, because the helpers below read views
     * from it.
     */
    private AboutActivity about;

    @Before
    public void setUp() throws Exception {
        // The tests build the activity themselves rather than here, so each can change stored
        // values first.
        StartTest.fresh();
    }

    private String text(int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    /**
     * Sends only an ACTION_DOWN event, not a full click, so the test relies on the legal rows
     * starting their page on touch-down. Each call consumes the next started activity and asserts
     * it is PrivacyPolicy, then returns the intent so the caller can check its PageUrl extra.
     */
    private Intent touch(int id) {
        about.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void showsVersionsAndLicenceAndOpensTheLegalPagesAndSupport() {
        BFUtils.setVirusDefinitionVersion(RuntimeEnvironment.getApplication(), "2024.05.01");
        // setup() runs the activity through create, start and resume, so the labels are filled in
        // when get() returns.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("4.2.42", text(R.id.about_page_product_version));
        assertEquals("2024.05.01", text(R.id.about_page_virus_def_version));
        // With no registration after the reset, the validity line shows the trial text and the
        // product key row is hidden.
        assertEquals(about.getString(R.string.trial), text(R.id.about_page_validity));
        assertEquals(View.GONE, about.findViewById(R.id.about_page_product_key).getVisibility());

        assertEquals("file:///android_asset/terms.html", touch(R.id.about_page_Terms_Use).getStringExtra("PageUrl"));
        assertEquals("file:///android_asset/enduser.html", touch(R.id.about_page_eula).getStringExtra("PageUrl"));
        Intent privacy = touch(R.id.about_page_privacy_policy);
        assertEquals("file:///android_asset/mobileprivacy.html", privacy.getStringExtra("PageUrl"));
        // Building PrivacyPolicy from the captured intent checks the receiving side: its web view
        // must load exactly the PageUrl that was sent.
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        assertEquals("file:///android_asset/mobileprivacy.html",
                shadowOf((WebView) page.findViewById(R.id.privacy_policy_web_view)).getLastLoadedUrl());

        // Support uses a normal click and leaves the app: the intent is a plain ACTION_VIEW of the
        // support link string rather than an internal screen.
        about.findViewById(R.id.about_page_support).performClick();
        Intent support = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(Uri.parse(about.getString(R.string.k7_support_link)), support.getData());
    }

    @Test
    public void anInactiveProviderLicenceIsShownAsSuch() {
        // The value 2 is given to setlT on the loaded status before the activity exists; with it
        // the validity line must read the inactive text.
        RegistrationStatus.load(RuntimeEnvironment.getApplication()).setlT(2);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.isp_inactive), text(R.id.about_page_validity));
    }
}
