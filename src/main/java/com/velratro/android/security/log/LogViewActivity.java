/*
 * Shows every activity log entry in a plain list, one row per entry with its date, its time and
 * then its description.
 */
package com.velratro.android.security.log;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activity log (scans, location requests, blocked calls and SMS), newest first.
 */
public class LogViewActivity extends K7Activity {
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_view);
        mList = findViewById(R.id.log_view_list);
        // ListView shows the empty view instead while the adapter has no rows.
        mList.setEmptyView(findViewById(R.id.log_view_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHelpDialogTexts(R.string.menu_log, R.string.log_help_message);
        // The list is rebuilt from the database on each resume, so entries logged while the screen
        // was hidden appear on return.
        List<String> entries = new ArrayList<String>();
        for (ActivityLog log : new ActivityLogDBHelper(this).getAllActivityLogs()) {
            entries.add(DateFormat.getDateFormat(this).format(log.getTime()) + " "
                    + DateFormat.getTimeFormat(this).format(log.getTime()) + "\n" + log.getDescription());
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
    }
}
