/*
 * Drives the app's start-up path under Robolectric. launch builds SplashScreen from a launcher
 * intent, and follow takes the intent an activity last started, checks its target class and builds
 * that activity from the same intent, so each step of a test chains from the screen the previous
 * step returned. Before each test, fresh clears the static singletons and reloads the anti-theft
 * config, so no state carries over between tests. The tests check which screen follows splash,
 * EULA, get started and the wizard, and the SetupWizardShown preference that decides it.
 */
package com.velratro.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.setup_wizard.SetupWizardActivity;
import com.velratro.android.security.util.BFUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The first and later starts: splash, EULA, get started, setup wizard, dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** Forgets the config singletons of earlier tests and returns a fresh anti-theft config. */
    public static AntiTheftConfig fresh() throws Exception {
        // Both classes hold a static field named instance; nulling it through reflection makes the
        // next load read anew instead of returning the object an earlier test built.
        for (Class<?> c : new Class<?>[]{AntiTheftConfig.class, RegistrationStatus.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return AntiTheftConfig.load(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity the given one started last, as Android would, and returns it. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity consumes the intent it returns, so a second follow on the same
        // activity sees the next start; if nothing was started it returns null and the next line
        // throws a NullPointerException rather than failing the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so its views exist
        // and any activity it starts in those callbacks is queued for the next follow.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Activity launch() {
        // The action and category are the ones a launcher sends, so SplashScreen gets the same
        // intent as on a device start.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        return Robolectric.buildActivity(SplashScreen.class, main).setup().get();
    }

    @Test
    public void firstStartLeadsThroughEulaAndWizardToDashboard() {
        Activity splash = launch();
        assertTrue(splash.isFinishing());
        Activity eula = follow(splash, EULAActivity.class);

        eula.findViewById(R.id.eula_accept_button).performClick();
        Activity getStarted = follow(eula, GetStartedActivity.class);
        // Accepting the EULA alone leaves the flag false; only the get-started click below sets
        // it.
        assertFalse(BFUtils.loadBooleanFromPrefStore(getStarted, "SetupWizard", "SetupWizardShown"));

        getStarted.findViewById(R.id.get_started_button).performClick();
        assertTrue(BFUtils.loadBooleanFromPrefStore(getStarted, "SetupWizard", "SetupWizardShown"));
        Activity wizard = follow(getStarted, SetupWizardActivity.class);

        ((ViewPager) wizard.findViewById(R.id.setup_wizard_pager)).setCurrentItem(2);
        // Running the tasks queued on the main looper lets the page change to item 2 settle before
        // the skip button on that page is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.setup_wizard_skip_sign_in).performClick();
        follow(wizard, DashboardActivity.class);
    }

    @Test
    public void declineClosesTheEulaAndSavesNothing() {
        Activity eula = follow(launch(), EULAActivity.class);
        eula.findViewById(R.id.eula_decline_button).performClick();
        assertTrue(eula.isFinishing());
        assertFalse(BFUtils.loadBooleanFromPrefStore(eula, "SetupWizard", "SetupWizardShown"));
        // A second launch still reaches the EULA, which shows that declining stored nothing that
        // would skip it.
        follow(launch(), EULAActivity.class);
    }

    @Test
    public void laterStartsGoStraightToTheDashboard() {
        // With the wizard flag already saved, splash goes straight to the dashboard, past the EULA
        // and the wizard.
        BFUtils.saveInPrefStore(RuntimeEnvironment.getApplication(), "SetupWizard", "SetupWizardShown", true);
        follow(launch(), DashboardActivity.class);
    }
}
