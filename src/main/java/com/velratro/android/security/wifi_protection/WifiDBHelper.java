/*
 * Keeps the trusted Wi-Fi list in a SQLite table whose rows hold an integer id, a BSSID and an
 * SSID; lookups and deletes go by BSSID. Every operation opens the database, does one query or
 * change and closes it, so no connection is held between calls. WifiConfig consults
 * isWifiExistsInTrustedList before warning about a network. The listing methods build display
 * strings of the SSID, a newline and the BSSID.
 */
package com.velratro.android.security.wifi_protection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiDBHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "WifiDBHelper";
    private static final String DB_NAME = "wifi_db";
    private static final String TABLE_WIFI_WL = "wifi_white_list";
    private static final String KEY_BSSID = "bss_id";
    private static final String KEY_SSID = "ss_id";
    private static final String KEY_ID = "id";

    /**
     * DB version
     */
    public static final int DB_VERSION = 1;

    public WifiDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, bss_id, ss_id; getAll and getLastRecord read columns 1 and 2 by
        // position, so this order must be kept.
        String CREATE_WIFI_WL_TABLE = "CREATE TABLE " + TABLE_WIFI_WL + "("
                + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_BSSID + " TEXT, "
                + KEY_SSID + " TEXT )";
        db.execSQL(CREATE_WIFI_WL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFI_WL);
        onCreate(db);
    }

    private void addToDB(String tablekey, String bssid, String ssid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.v(LOG_TAG, ssid + " *** INSERT **** " + bssid);
        values.put(KEY_BSSID, bssid);
        values.put(KEY_SSID, ssid);
        // bss_id has no uniqueness rule, so adding the same BSSID twice stores two rows;
        // deleteFromDB later removes both.
        if (db != null) {
            db.insert(tablekey, null, values);
            db.close();
        } else
            Log.v(LOG_TAG, "*** INSERT **** DB OBJ NULL");
    }

    public void addWifiWL(String bssid, String ssid) {
        // Quotes are stripped first, so an SSID given as "Home" with its quotes is stored as Home;
        // a null ssid throws here.
        addToDB(TABLE_WIFI_WL, bssid, ssid.replaceAll("\"", ""));
    }

    private boolean isWifiExists(String wifi_key, String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            String selectQuery = "SELECT * FROM " + table + " where " + KEY_BSSID + "=?";
            // The BSSID is bound as a parameter. String.valueOf turns a null key into the text
            // "null", so a null key still runs a normal query.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(wifi_key)});
            // Any matching row counts, so duplicate rows still give true.
            boolean found = cursor != null && cursor.getCount() > 0;
            if (cursor != null)
                cursor.close();
            db.close();
            return found;
        }
        return false;
    }

    private List<String> getAll(String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> list = new ArrayList<String>();

        if (db != null) {
            String selectQuery = "SELECT * FROM " + table;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                try {
                    // On an empty table isAfterLast is already true, so the loop never runs and an
                    // empty list is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Log.v(LOG_TAG, "*** getAll ****" + cursor.getString(1) + "\n" + cursor.getString(2));
                        // Each entry is the SSID, a newline, then the BSSID.
                        list.add(cursor.getString(2) + "\n" + cursor.getString(1));
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    private String getLastRecord(String tablekey) {
        SQLiteDatabase db = this.getReadableDatabase();
        String record = "";

        if (db != null) {
            // Sorts by the first column, id, descending and keeps one row, so this is the entry
            // with the highest id. An empty table leaves record at its initial value.
            String selectQuery = "SELECT * FROM " + tablekey + " order by 1 desc limit 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        record = cursor.getString(2) + "\n" + cursor.getString(1);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
            }
            db.close();
        }
        return record;
    }

    public List<String> getAllWifiWL() {
        return getAll(TABLE_WIFI_WL);
    }

    public String getLastWifiWL() {
        return getLastRecord(TABLE_WIFI_WL);
    }

    public boolean isWifiExistsInTrustedList(String key) {
        return isWifiExists(key, TABLE_WIFI_WL);
    }

    public void deleteWifiWLEntry(String bssid) {
        deleteFromDB(TABLE_WIFI_WL, bssid);
    }

    private void deleteFromDB(String tablekey, String bssid) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // Removes every row with this BSSID, including duplicates.
            db.delete(tablekey, KEY_BSSID + " = ?", new String[]{String.valueOf(bssid)});
            db.close();
        }

    }
}
