/*
 * Wraps the DAOs of AppDatabase so callers read and write app list, error, telemetry field and
 * event rows through one object. Each method hands its arguments to a single DAO call and returns
 * that call's result unchanged. The one exception is updateFieldStatus, which posts its work to
 * the database's query executor. Removing events of one type spans several methods: the ids from
 * getEventMasterIdsByType can be passed to deleteEventsById, deleteEventUrlsById and
 * deleteEventsFromMasterById.
 */
package com.velratro.android.security.db_manager.db_util;

import android.content.Context;

import com.velratro.android.security.db_manager.dbAdapter.AppDatabase;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.db_manager.entities.ErrorsListDetails;
import com.velratro.android.security.db_manager.entities.EventMaster;
import com.velratro.android.security.db_manager.entities.EventURLDetails;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;

import java.util.List;

/**
 * Thin front of the telemetry database. Room refuses queries on the main thread, so every method
 * but updateFieldStatus must be called from a worker thread; updateFieldStatus is called from the
 * settings screen and runs on Room's query executor.
 */
public class DatabaseHelper {
    private final AppDatabase mDb;

    public DatabaseHelper(Context context) {
        // The context is only passed through to AppDatabase.getInstance, which supplies the
        // database every method here uses.
        mDb = AppDatabase.getInstance(context);
    }

    public List<ErrorsListDetails> fetchErrors() {
        return mDb.errorsListDetailsDao().loadAllErrors();
    }

    public void insertErrorDetails(ErrorsListDetails errorsListDetails) {
        mDb.errorsListDetailsDao().insertErrorDetails(errorsListDetails);
    }

    /** Apps whose status is 0, that is, changed since the last upload. */
    public List<ApplistDetails> fetchByStatus() {
        return mDb.appListManagementDao().loadIfValueChanged();
    }

    public List<ApplistDetails> fetchApps() {
        return mDb.appListManagementDao().loader();
    }

    /** Packages already stored keep their rows (insert or ignore). */
    public void insertAppDetails(List<ApplistDetails> apps) {
        mDb.appListManagementDao().insertListOfApps(apps);
    }

    public ApplistDetails fetchByPckName(String packageName) {
        return mDb.appListManagementDao().selectByPckName(packageName);
    }

    public void insertSingleApp(ApplistDetails app) {
        mDb.appListManagementDao().insertApps(app);
    }

    public void updateAppDetails(String packageName, int modStatus, int status) {
        mDb.appListManagementDao().updateTheApp(packageName, modStatus, status);
    }

    public void updatePhaAppDataWhileAppupdate(String packageName, String version, String updateTime, boolean isPlayProtected,
                                               ApplistDetails.PhaPojo pha, int modStatus, int status) {
        // A null pha writes null into all four PHA columns instead of throwing. Otherwise its sha,
        // category, market name and store name go in that order, along with the version, update
        // time and Play Protect flag.
        mDb.appListManagementDao().updatePhaAppDataWhileAppupdate(packageName, version, updateTime, isPlayProtected,
                pha == null ? null : pha.getSha(), pha == null ? null : pha.getCate(),
                pha == null ? null : pha.getMarket_name(), pha == null ? null : pha.getStore_name(), modStatus, status);
    }

    public void insertTeleFieldsDetails(List<TeleFieldsList> fields) {
        mDb.telemetryFieldsListDao().insertTeleFieldsList(fields);
    }

    public List<TeleFieldsList> fetchTeleFields() {
        return mDb.telemetryFieldsListDao().loadAllTeleFields();
    }

    /** Sets whether the field is sent. Returns at once; the write runs on Room's query executor. */
    public void updateFieldStatus(final String fieldName, final boolean checked) {
        // The Runnable captures fieldName and checked, hence both are final. Callers get no result
        // or error back, and a read made right after this call may still see the old value.
        mDb.getQueryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDb.telemetryFieldsListDao().UpdateFieldsVisibility(fieldName, checked);
            }
        });
    }

    /**
     * The ids come back as a list so they can be handed directly to the three delete methods
     * below.
     */
    public List<Integer> getEventMasterIdsByType(String type) {
        return mDb.eventMasterDao().getEventMasterIDByType(type);
    }

    public void deleteEventsById(List<Integer> ids) {
        mDb.eventDetailsDao().deleteEventsByID(ids);
    }

    public void deleteEventsFromMasterById(List<Integer> ids) {
        mDb.eventMasterDao().deleteEventsByID(ids);
    }

    public void deleteEventUrlsById(List<Integer> ids) {
        mDb.eventURLDetailsDao().deleteURLsByID(ids);
    }

    /** Returns the new event's id. */
    public long insertIntoEventMaster(EventMaster eventMaster) {
        return mDb.eventMasterDao().insertIntoEventMaster(eventMaster);
    }

    public void insertEventsBlockedURL(EventURLDetails eventURLDetails) {
        mDb.eventURLDetailsDao().insertEventsBlockedURL(eventURLDetails);
    }

    public List<EventURLDetails> fetchBlockedURLs() {
        return mDb.eventURLDetailsDao().loadAllURLs();
    }

    /**
     * Sets the status and both times on the EventMaster row with this id. Per that entity, status
     * 2 marks the event complete, which is what lets the EventDetailsDao join read its details.
     */
    public void updateEventStatus(int status, int id, String startTime, String endTime) {
        mDb.eventMasterDao().updateEventStatus(status, id, startTime, endTime);
    }
}
