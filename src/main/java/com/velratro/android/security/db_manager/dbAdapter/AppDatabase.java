/*
 * Declares the Room database over six entity tables at schema version 3 and hands out one shared
 * instance per process, built the first time it is asked for. The only migration registered takes
 * a version 2 file to version 3 by creating two tables and adding five columns to AppListDetails.
 * The DAO accessors are abstract, and Room supplies their implementations.
 */
package com.velratro.android.security.db_manager.dbAdapter;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.velratro.android.security.db_manager.dao.AppListManagementDao;
import com.velratro.android.security.db_manager.dao.ErrorsListDetailsDao;
import com.velratro.android.security.db_manager.dao.EventDetailsDao;
import com.velratro.android.security.db_manager.dao.EventMasterDao;
import com.velratro.android.security.db_manager.dao.EventURLDetailsDao;
import com.velratro.android.security.db_manager.dao.TelemetryFieldsListDao;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.db_manager.entities.ErrorsListDetails;
import com.velratro.android.security.db_manager.entities.EventDetails;
import com.velratro.android.security.db_manager.entities.EventMaster;
import com.velratro.android.security.db_manager.entities.EventURLDetails;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;

@Database(entities = {ApplistDetails.class, EventMaster.class, EventDetails.class, TeleFieldsList.class, ErrorsListDetails.class, EventURLDetails.class}, version = 3 ,exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String LOG_TAG = "AppDatabase";
    private static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "telemetryData";
    // volatile, so a thread that sees a non-null value also sees a fully built database.
    private static volatile AppDatabase sInstance;

    public static AppDatabase getInstance(Context context) {

        if (sInstance == null) {
            synchronized (LOCK) {
                // Checked again under the lock, so that a thread that waited here does not build a
                // second database.
                if (sInstance == null) {
                    Log.d(LOG_TAG, "Creating new database instance");
                    // The application context is used so the database does not keep a short-lived
                    // context such as an Activity alive.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, AppDatabase.DATABASE_NAME)
                            .addMigrations(MIGRATION_2_3)
                            .build();
                }

            }
        }
        // Logged on every call, including calls that get the cached instance.
        Log.d(LOG_TAG, "Getting the database instance");
        return sInstance;
    }

    // Runs when a version 2 file is opened. Room then checks the resulting schema against the
    // entity classes, so this SQL must match them column for column.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Plain CREATE TABLE fails if the table already exists, so this step assumes a true
            // version 2 file.
            String cr_err_list="CREATE TABLE ErrorsListDetails(id INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,errorName TEXT,erroMode TEXT,errorTime TEXT)";
            String cr_err_url_list="CREATE TABLE EventURLDetails(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,pid INTEGER NOT NULL,eventId INTEGER NOT NULL,urlName TEXT,urlBlockTime TEXT,urlBlockedBrowserName TEXT)";

            database.execSQL(cr_err_list);
            database.execSQL(cr_err_url_list);

            // SQLite needs a DEFAULT to add a NOT NULL column, and existing rows receive 0.
            String up_AppListDetails="ALTER TABLE AppListDetails ADD COLUMN  isPlayprotected INTEGER DEFAULT 0 NOT NULL";
            // Nullable columns need no default; existing rows get NULL in each of them.
            String up_app_sha="ALTER TABLE AppListDetails ADD COLUMN  app_sha TEXT";
            String up_app_cate="ALTER TABLE AppListDetails ADD COLUMN app_cate TEXT";
            String up_app_market_name="ALTER TABLE AppListDetails ADD COLUMN app_market_name TEXT";
            String up_app_store_name="ALTER TABLE AppListDetails ADD COLUMN  app_store_name TEXT" ;

            database.execSQL(up_AppListDetails);
            database.execSQL(up_app_sha);
            database.execSQL(up_app_cate);
            database.execSQL(up_app_market_name);
            database.execSQL(up_app_store_name);
        }
    };

    public abstract AppListManagementDao appListManagementDao();

    public abstract EventMasterDao eventMasterDao();

    public abstract EventDetailsDao eventDetailsDao();

    public abstract TelemetryFieldsListDao telemetryFieldsListDao();

    public abstract ErrorsListDetailsDao errorsListDetailsDao();

    public abstract EventURLDetailsDao  eventURLDetailsDao();

}
