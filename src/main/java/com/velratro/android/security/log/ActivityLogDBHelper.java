/*
 * Keeps the activity log in a single SQLite table through SQLiteOpenHelper. addActivityLog writes
 * one entry, and getAllActivityLogs reads every entry back as ActivityLog objects. The type is
 * stored as its enum name and turned back with valueOf, so renaming an ActivityType constant drops
 * the type from older rows. Each method opens the database and closes it again before returning.
 */
package com.velratro.android.security.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velratro.android.security.type.ActivityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores the activity log written by BFUtils.addLog: one row per entry with its time in epoch
 * milliseconds, the ActivityType name and the description.
 */
public class ActivityLogDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "activity_log_db";
    /**
     * Raising DB_VERSION runs onUpgrade, which drops the table, so every stored entry is lost.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_LOG = "activity_log";
    private static final String KEY_ID = "id";
    private static final String KEY_TIME = "log_time";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_DESCRIPTION = "description";

    public ActivityLogDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so each insert gets its own number,
        // which getAllActivityLogs uses to order entries that share a millisecond.
        db.execSQL("CREATE TABLE " + TABLE_LOG + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_TIME + " INTEGER, " + KEY_ACTIVITY + " TEXT, " + KEY_DESCRIPTION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        onCreate(db);
    }

    public void addActivityLog(ActivityLog log) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // A log with no time is stamped with the current time, so log_time is never stored as
        // null.
        values.put(KEY_TIME, log.getTime() != null ? log.getTime().getTime() : System.currentTimeMillis());
        values.put(KEY_ACTIVITY, log.getActivity() != null ? log.getActivity().name() : null);
        values.put(KEY_DESCRIPTION, log.getDescription());
        db.insert(TABLE_LOG, null, values);
        db.close();
    }

    /** All entries, newest first. */
    public List<ActivityLog> getAllActivityLogs() {
        List<ActivityLog> logs = new ArrayList<ActivityLog>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_LOG, new String[]{KEY_TIME, KEY_ACTIVITY, KEY_DESCRIPTION},
                null, null, null, null, KEY_TIME + " DESC, " + KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            ActivityLog log = new ActivityLog();
            log.setTime(new Date(cursor.getLong(0)));
            String activity = cursor.getString(1);
            if (activity != null) {
                try {
                    log.setActivity(ActivityType.valueOf(activity));
                } catch (IllegalArgumentException e) {
                    // an entry of a type this version no longer knows keeps a null type
                }
            }
            log.setDescription(cursor.getString(2));
            logs.add(log);
        }
        cursor.close();
        db.close();
        return logs;
    }
}
