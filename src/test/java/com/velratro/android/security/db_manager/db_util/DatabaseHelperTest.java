/*
 * Replays a blocked-URL event the way the accessibility service stores it, then reads it back
 * through the events join, and checks that updating an app without PHA data clears its stored PHA
 * data. All database work runs on worker threads through offMain, with the AppDatabase singleton
 * reset and a new DatabaseHelper made before each test.
 */
package com.velratro.android.security.db_manager.db_util;

import static com.velratro.android.security.db_manager.DbTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velratro.android.security.db_manager.DbTestSupport;
import com.velratro.android.security.db_manager.dbAdapter.AppDatabase;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.db_manager.entities.EventDetails;
import com.velratro.android.security.db_manager.entities.EventMaster;
import com.velratro.android.security.db_manager.entities.EventURLDetails;
import com.velratro.android.security.db_manager.entities.JoinEventDetEventMast;
import com.velratro.android.security.telemetry.TeleEnumHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Context context;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DbTestSupport.resetDatabase();
        helper = new DatabaseHelper(context);
    }

    /** The steps of MyAccessibilityService.storeBlockedURL, then the join the report reads. */
    @Test
    public void blockedUrlEventIsReadBackJoined() throws Exception {
        List<JoinEventDetEventMast> joined = offMain(() -> {
            // The new EventMaster row id, narrowed to int, becomes the pid that links the URL row
            // and the details row to this event. The master starts with an empty start time and
            // in-progress status.
            int pid = (int) helper.insertIntoEventMaster(new EventMaster(TeleEnumHelper.RealTimeURLSCan.toPosition(), "",
                    TeleEnumHelper.ScanInprogressStatus.toPosition(), "url", "", "", "1"));
            helper.insertEventsBlockedURL(new EventURLDetails(pid, TeleEnumHelper.RealTimeURLSCan.toPosition(),
                    "http://bad.example/x", "2024-05-01 10:00:05", "Chrome"));
            // The details row is inserted through the DAO directly, and its detection name
            // "Phishing" is what the join later returns.
            AppDatabase.getInstance(context).eventDetailsDao().insertEventsDetails(new EventDetails(pid, 1, null, null, 0,
                    "bad.example", null, null, null, null, null, null, null, null, null, null, null, null, null,
                    "Phishing", null, null, null, null, null));
            // an event still in progress is not reported
            assertTrue(AppDatabase.getInstance(context).eventDetailsDao().loadAllEvents().isEmpty());
            // Marking the event complete is what lets the join return it, and this call also
            // supplies the start and end times.
            helper.updateEventStatus(TeleEnumHelper.ScanCompleteStatus.toPosition(), pid, "2024-05-01 10:00:00", "2024-05-01 10:00:06");
            return AppDatabase.getInstance(context).eventDetailsDao().loadAllEvents();
        });
        assertEquals(1, joined.size());
        assertEquals("Phishing", joined.get(0).getDetectionName());
        // The start time comes from the status update, not from the empty string given when the
        // master row was created.
        assertEquals("2024-05-01 10:00:00", joined.get(0).getStartTime());
        assertEquals("2024-05-01 10:00:06", joined.get(0).getEndTime());
        List<EventURLDetails> urls = offMain(helper::fetchBlockedURLs);
        // The URL row and the joined event share the same pid.
        assertEquals(joined.get(0).getPid(), urls.get(0).getPid());
        assertEquals("Chrome", urls.get(0).getUrlBlockedBrowserName());
    }

    @Test
    public void appUpdateWithoutPhaDataClearsIt() throws Exception {
        ApplistDetails app = offMain(() -> {
            // The app starts with PHA data and modStatus 3, so the later update has something to
            // clear and change.
            helper.insertSingleApp(new ApplistDetails("Alpha", "com.example.alpha", "1.0", "t0", "t0", 0, true,
                    new ApplistDetails.PhaPojo("ab12", "Trojan", "Play", "Google Play store"), 0, 0, 3));
            // The update passes false and a null PHA object, with 1 as the sixth argument, which
            // becomes the stored modStatus.
            helper.updatePhaAppDataWhileAppupdate("com.example.alpha", "2.0", "t1", false, null, 1, 0);
            return helper.fetchByPckName("com.example.alpha");
        });
        assertEquals("2.0", app.getVersion());
        assertEquals(1, app.getModStatus());
        // A null PHA argument removes the stored PHA data rather than keeping the old data.
        assertNull(app.getPhaPojo());
    }
}
