/*
 * Checks the Room AppDatabase through DatabaseHelper on worker threads, with the singleton dropped
 * before each test. A fresh install opens at version 3. A hand-written version-2 file is migrated,
 * keeping its app row, giving the new PHA fields empty values and adding tables that take rows. A
 * version-2 file missing EventDetails is refused with an error naming that table.
 */
package com.velratro.android.security.db_manager.dbAdapter;

import static com.velratro.android.security.db_manager.DbTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.velratro.android.security.db_manager.DbTestSupport;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.db_manager.entities.ErrorsListDetails;
import com.velratro.android.security.db_manager.entities.EventURLDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without the reset, the singleton opened for an earlier test's app would be reused here.
        DbTestSupport.resetDatabase();
    }

    @Test
    public void freshInstallOpensAtVersion3() throws Exception {
        final DatabaseHelper helper = new DatabaseHelper(context);
        // The insert and read run together on one worker thread, since Room refuses the main
        // thread.
        List<ErrorsListDetails> errors = offMain(() -> {
            helper.insertErrorDetails(new ErrorsListDetails("Update failed", "Manual", "2024-05-01 10:00:00"));
            return helper.fetchErrors();
        });
        assertEquals(1, errors.size());
        // The getter keeps its spelling, getErroMode.
        assertEquals("Manual", errors.get(0).getErroMode());
        // The version is read from Room's open helper, which reflects the version after any
        // migration.
        assertEquals(3, (int) offMain(() -> AppDatabase.getInstance(context).getOpenHelper().getReadableDatabase().getVersion()));
    }

    @Test
    public void version2FileIsMigrated() throws Exception {
        // The old file must exist before any helper opens the database, so Room finds version 2
        // and migrates it.
        writeVersion2File(true);
        final DatabaseHelper helper = new DatabaseHelper(context);
        List<ApplistDetails> apps = offMain(helper::fetchApps);
        assertEquals(1, apps.size());
        ApplistDetails app = apps.get(0);
        assertEquals("com.example.alpha", app.getPackageName());
        // modStatus 3 is the ninth value in the version-2 insert, so its survival shows that the
        // row's data was copied.
        assertEquals(3, app.getModStatus());
        // The PHA fields that version 2 lacked come back as false and null.
        assertFalse(app.isPlayprotected());
        assertNull(app.getPhaPojo());
        // the two tables the migration creates take rows
        List<EventURLDetails> urls = offMain(() -> {
            helper.insertEventsBlockedURL(new EventURLDetails(1, 1, "http://bad.example", "2024-05-01 10:00:00", "Chrome"));
            return helper.fetchBlockedURLs();
        });
        assertEquals("http://bad.example", urls.get(0).getUrlName());
    }

    @Test
    public void version2FileMissingATableIsRefused() throws Exception {
        writeVersion2File(false);
        try {
            // FutureTask wraps whatever the open throws in an ExecutionException, so the cause
            // holds Room's message.
            offMain(() -> new DatabaseHelper(context).fetchApps());
            fail("opened a database whose schema does not match");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("EventDetails"));
        }
    }

    /** The schema of version 2: AppListDetails without the PHA columns, no error or URL tables. */
    private void writeVersion2File(boolean withEventDetails) {
        // The file name matches the database that AppDatabase opens, so Room reads this file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("telemetryData"), null);
        db.execSQL("CREATE TABLE `AppListDetails` (`appName` TEXT, `packageName` TEXT NOT NULL, `version` TEXT, `installTime` TEXT, `updateTime` TEXT, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `malwareStatus` INTEGER NOT NULL, `modStatus` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        db.execSQL("CREATE TABLE `EventMaster` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventType` INTEGER NOT NULL, `startTime` TEXT, `status` INTEGER NOT NULL, `type` TEXT, `endTime` TEXT, `summary` TEXT, `count` TEXT)");
        if (withEventDetails) {
            db.execSQL("CREATE TABLE `EventDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `md5` TEXT, `sha` TEXT, `size` INTEGER NOT NULL, `name` TEXT, `appInterName` TEXT, `sfc` TEXT, `cfc` TEXT, `kfc` TEXT, `path` TEXT, `objName` TEXT, `objMd5` TEXT, `store` TEXT, `marketName` TEXT, `logo` TEXT, `removalStatus` TEXT, `devAdmin` INTEGER, `devAcess` INTEGER, `detectionName` TEXT, `signID` TEXT, `isPlayProtect` INTEGER, `isUpdateFor` INTEGER, `scanLoc` TEXT, `appInstallTime` TEXT)");
        }
        db.execSQL("CREATE TABLE `TelemetryFieldList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fieldName` TEXT, `visibility` INTEGER, `fieldStatus` INTEGER)");
        // Values follow the column order above: modStatus is 3 and id is 0.
        db.execSQL("INSERT INTO AppListDetails VALUES ('Alpha', 'com.example.alpha', '1.0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', 0, 0, 0, 3, 0)");
        // Setting version 2 is what makes Room treat the file as needing the migration to version
        // 3.
        db.setVersion(2);
        db.close();
    }
}
