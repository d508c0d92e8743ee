/*
 * Exercises call and SMS filtering under Robolectric. The settings screen turns filtering on and
 * picks a mode, the four list screens edit numbers in PrivacyDBHelper, K7CallScreeningService
 * decides whether a call rings, and the blocked-history screen reads the activity log. settings()
 * optionally grants the call screening role before building PrivacySettingsActivity. rings()
 * builds call details for a tel number and reads the reject flag from the service's last response.
 * Choices made through the UI are read back with PrivacyConfig.load, which also shows that the
 * screen saved them.
 */
package com.velratro.android.security.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.ParcelableCall;
import android.widget.EditText;
import android.widget.ListView;


import com.velratro.android.security.R;
import com.velratro.android.security.log.ActivityLog;
import com.velratro.android.security.log.ActivityLogDBHelper;
import com.velratro.android.security.service.K7CallScreeningService;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.util.BFUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCallScreeningService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {
    /**
     * The listed and the unlisted caller used across the tests.
     */
    private static final String LISTED = "5551234";
    private static final String OTHER = "5559876";

    private Application app;
    private PrivacyDBHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new PrivacyDBHelper(app);
    }

    private PrivacySettingsActivity settings(boolean roleHeld) {
        // The role is added before the activity is built so the screen sees it at start; without
        // it, a later test expects filtering to stay off.
        if (roleHeld) {
            shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        }
        return Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
    }

    /** Screens a call with K7CallScreeningService; true when it rings through. */
    private boolean rings(String number, int direction) {
        // The details come from a ParcelableCall carrying the tel number as handle and the given
        // direction; the two id lists are given as empty lists rather than left unset.
        Call.Details details = Call.Details.createFromParcelableCall(new ParcelableCall.ParcelableCallBuilder()
                .setId("1").setHandle(Uri.fromParts("tel", number, null)).setCallDirection(direction)
                .setChildCallIds(Collections.<String>emptyList()).setConferenceableCallIds(Collections.<String>emptyList())
                .createParcelableCall());
        // A new service instance per call, so getLastRespondToCallInput holds only this call's
        // response.
        K7CallScreeningService service = Robolectric.buildService(K7CallScreeningService.class).create().get();
        service.onScreenCall(details);
        ShadowCallScreeningService shadow = Shadow.extract(service);
        // Optional.get() throws if the service never responded, so each screened call must get a
        // response, whether allowed or rejected.
        return !shadow.getLastRespondToCallInput().get().getCallResponse().getRejectCall();
    }

    private boolean rings(String number) {
        return rings(number, Call.Details.DIRECTION_INCOMING);
    }

    @Test
    public void blackListModeRejectsListedNumberAndLogsIt() {
        // With the role held, picking black list in the UI should both enable filtering and set
        // the mode, as the loaded config shows.
        settings(true).findViewById(R.id.call_filter_black_list).performClick();
        PrivacyConfig config = PrivacyConfig.load(app);
        assertTrue(config.isCallFilteringEnabled());
        assertEquals(PrivacyMode.BlackList, config.getCallFilteringMode());
        db.addNumber(PrivacyDBHelper.TABLE_CALL_BL, LISTED);

        // Only the rejected call is logged: one CallBlocked entry whose description contains the
        // number.
        assertFalse(rings(LISTED));
        assertTrue(rings(OTHER));
        List<ActivityLog> logs = new ActivityLogDBHelper(app).getAllActivityLogs();
        assertEquals(1, logs.size());
        assertEquals(ActivityType.CallBlocked, logs.get(0).getActivity());
        assertTrue(logs.get(0).getDescription().contains(LISTED));
    }

    @Test
    public void whiteListModeLetsOnlyListedNumbersRing() {
        settings(true).findViewById(R.id.call_filter_white_list).performClick();
        db.addNumber(PrivacyDBHelper.TABLE_CALL_WL, LISTED);

        assertTrue(rings(LISTED));
        assertFalse(rings(OTHER));
        // An outgoing call to an unlisted number still rings, so white-list mode is expected to
        // screen only incoming calls.
        assertTrue(rings(OTHER, Call.Details.DIRECTION_OUTGOING));
    }

    @Test
    public void blockingOffLetsEveryCallRing() {
        PrivacySettingsActivity activity = settings(true);
        activity.findViewById(R.id.call_filter_black_list).performClick();
        db.addNumber(PrivacyDBHelper.TABLE_CALL_BL, LISTED);
        // Flipping the toggle after choosing black list turns filtering off; the listed number
        // then rings, although it is still in the table.
        activity.findViewById(R.id.phone_call_filter_toggle).performClick();

        assertFalse(PrivacyConfig.load(app).isCallFilteringEnabled());
        assertTrue(rings(LISTED));
        assertTrue(rings(OTHER));
    }

    @Test
    public void eachListScreenAddsTwoNumbersAndDeletesOne() {
        // Each row pairs a list activity with the table it is expected to write.
        Object[][] screens = {
                {CallBlackListActivity.class, PrivacyDBHelper.TABLE_CALL_BL},
                {CallWhiteListActivity.class, PrivacyDBHelper.TABLE_CALL_WL},
                {SmsBlackListActivity.class, PrivacyDBHelper.TABLE_SMS_BL},
                {SmsWhiteListActivity.class, PrivacyDBHelper.TABLE_SMS_WL}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            PrivacyListActivity activity = Robolectric.buildActivity((Class<PrivacyListActivity>) screen[0]).setup().get();
            EditText input = activity.findViewById(R.id.privacy_phone_no_to_filter);
            // OTHER is entered twice, and three adds leave two rows, so the duplicate must be
            // dropped.
            for (String number : new String[]{LISTED, OTHER, OTHER}) {
                input.setText(number);
                activity.onAddButtonClicked(null);
            }
            ListView list = activity.findViewById(R.id.phone_filter_list_view);
            assertEquals(2, list.getAdapter().getCount());
            // Row 0 holds LISTED, the first number added; deleting it leaves only OTHER in both
            // the table and the adapter.
            list.getAdapter().getView(0, null, list).findViewById(R.id.phone_filter_list_item_delete).performClick();

            assertEquals(Arrays.asList(OTHER), db.getAll((String) screen[1]));
            assertEquals(1, list.getAdapter().getCount());
        }
    }

    @Test
    public void blockedHistoryShowsBlockedCallsAndSms() {
        PrivacyConfig config = PrivacyConfig.load(app);
        // Filtering is set up directly through PrivacyConfig here, without the settings screen or
        // the role.
        config.enableCallFiltering();
        config.setCallFilteringMode(PrivacyMode.BlackList);
        config.save(app);
        db.addNumber(PrivacyDBHelper.TABLE_CALL_BL, LISTED);
        assertFalse(rings(LISTED));
        // Three log entries exist (the blocked call, a blocked SMS and a scan), but only the two
        // blocked ones are expected in the history list.
        BFUtils.addLog(app, ActivityType.SMSBlocked, "Blocked an SMS from 5550000.");
        BFUtils.addLog(app, ActivityType.DemandScan, "Scan finished.");

        BlockedHistoryActivity activity = Robolectric.buildActivity(BlockedHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.blocked_history_list);
        assertEquals(2, list.getAdapter().getCount());
        // The two items are joined so the check does not depend on their order; the message
        // argument prints the joined text on failure.
        String shown = list.getAdapter().getItem(0) + "|" + list.getAdapter().getItem(1);
        assertTrue(shown.contains("Blocked an SMS from 5550000."));
        assertTrue(shown, shown.contains("Blocked a call from " + LISTED + "."));
    }

    @Test
    public void withoutCallScreeningRoleBlockingStaysOffAndRoleIsRequested() {
        PrivacySettingsActivity activity = settings(false);
        // Without the role, choosing black list should leave filtering off and the mode None, and
        // show a dialog instead.
        activity.findViewById(R.id.call_filter_black_list).performClick();
        PrivacyConfig config = PrivacyConfig.load(app);
        assertFalse(config.isCallFilteringEnabled());
        assertEquals(PrivacyMode.None, config.getCallFilteringMode());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the started
        // activity is checked; 1002 is the request code the role request is expected to carry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledPinClosesSettings() {
        PrivacySettingsActivity activity = settings(true);
        // A cancelled result under request code 9001 is expected to finish the settings screen.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
