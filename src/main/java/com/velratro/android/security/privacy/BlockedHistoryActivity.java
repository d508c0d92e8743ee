/*
 * Filters the activity log down to its blocked call and SMS entries. Each is shown as its
 * description above its date and time.
 */
package com.velratro.android.security.privacy;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.log.ActivityLog;
import com.velratro.android.security.log.ActivityLogDBHelper;
import com.velratro.android.security.type.ActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blocked calls and SMS from the activity log, newest first.
 */
public class BlockedHistoryActivity extends K7Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_history);

        // The list is built once in onCreate, so a block logged while this screen stays open shows
        // only after the activity is created again.
        List<String> entries = new ArrayList<String>();
        for (ActivityLog log : new ActivityLogDBHelper(this).getAllActivityLogs()) {
            // An entry whose type could not be read back has a null activity and is left out here.
            if (log.getActivity() == ActivityType.CallBlocked || log.getActivity() == ActivityType.SMSBlocked) {
                entries.add(log.getDescription() + "\n" + DateFormat.getDateFormat(this).format(log.getTime())
                        + " " + DateFormat.getTimeFormat(this).format(log.getTime()));
            }
        }
        ListView list = (ListView) findViewById(R.id.blocked_history_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        // The empty indicator shows when no blocked entries exist.
        list.setEmptyView(findViewById(R.id.empty_indicator));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHelpDialogTexts(R.string.blocked_history, R.string.help_dlg_blocked_history_message);
    }
}
