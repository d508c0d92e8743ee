/*
 * Checks that entries written through BFUtils.addLog show up in LogViewActivity's list, with the
 * entry written last at the top.
 */
package com.velratro.android.security.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.velratro.android.security.R;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.util.BFUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogViewActivityTest {

    @Test
    public void theLogListsTheEntriesWrittenByAddLogNewestFirst() {
        // Both entries are written before the activity is built, so setup() finds them; the second
        // one, written later, is expected at position 0.
        BFUtils.addLog(RuntimeEnvironment.getApplication(), ActivityType.DemandScan, "Scan started");
        BFUtils.addLog(RuntimeEnvironment.getApplication(), ActivityType.LocationRequested, "Location sent");
        LogViewActivity log = Robolectric.buildActivity(LogViewActivity.class).setup().get();
        ListAdapter entries = ((ListView) log.findViewById(R.id.log_view_list)).getAdapter();
        assertEquals(2, entries.getCount());
        // Only the text after a newline is matched, because each item carries more text before the
        // message.
        assertTrue(entries.getItem(0).toString().endsWith("\nLocation sent"));
        assertTrue(entries.getItem(1).toString().endsWith("\nScan started"));
    }
}
