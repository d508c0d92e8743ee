/*
 * Keeps four phone number lists in one SQLite database. Each list has an identical table of id and
 * number, and every method takes its table name from the TABLE_* constants. Each call opens the
 * database, runs one insert, delete or query, and closes it again. The getAll wrappers only fix
 * which table is read.
 */
package com.velratro.android.security.privacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The four number lists of call and SMS filtering, one table each, in the style of WifiDBHelper.
 */
public class PrivacyDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "privacy_db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_SMS_BL = "sms_black_list";
    public static final String TABLE_SMS_WL = "sms_white_list";
    public static final String TABLE_CALL_BL = "call_black_list";
    public static final String TABLE_CALL_WL = "call_white_list";
    /**
     * onCreate and onUpgrade walk this array, so a new list needs its name here to get a table.
     */
    private static final String[] TABLES = {TABLE_SMS_BL, TABLE_SMS_WL, TABLE_CALL_BL, TABLE_CALL_WL};
    private static final String KEY_ID = "id";
    private static final String KEY_NUMBER = "number";

    public PrivacyDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // The number column has no unique rule, so the table accepts duplicates;
            // PrivacyListActivity checks its list before adding.
            db.execSQL("CREATE TABLE " + table + "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_NUMBER + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // An upgrade drops all four tables before recreating them, so every saved number is
            // lost.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Adds a number to one of the TABLE_* lists. */
    public void addNumber(String table, String number) {
        // The table argument is used as the table identifier, so it must be one of the TABLE_*
        // names.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NUMBER, number);
        db.insert(table, null, values);
        db.close();
    }

    /** Deletes every row of the list with this exact number. */
    public void deleteNumber(String table, String number) {
        SQLiteDatabase db = getWritableDatabase();
        // The number is a bound argument matched as exact text, so "+1 555" does not remove a
        // stored "1555".
        db.delete(table, KEY_NUMBER + " = ?", new String[]{number});
        db.close();
    }

    /** The numbers of one of the TABLE_* lists in the order they were added. */
    public List<String> getAll(String table) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, new String[]{KEY_NUMBER}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return list;
    }

    public List<String> getAllSMSBL() {
        return getAll(TABLE_SMS_BL);
    }

    public List<String> getAllSMSWL() {
        return getAll(TABLE_SMS_WL);
    }

    public List<String> getAllCallBL() {
        return getAll(TABLE_CALL_BL);
    }

    public List<String> getAllCallWL() {
        return getAll(TABLE_CALL_WL);
    }
}
