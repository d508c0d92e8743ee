/*
 * Stores per-event detail rows, each tied to an EventMaster row through pid.
 */
package com.velratro.android.security.db_manager.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.velratro.android.security.db_manager.entities.EventDetails;
import com.velratro.android.security.db_manager.entities.JoinEventDetEventMast;

import java.util.List;

@Dao
public interface EventDetailsDao {
    @Insert
    void insertEventsDetails(EventDetails eventDetails);

    @Query("DELETE From eventdetails")
    void deleteAll();

    @Query("select * from eventdetails")
    List<EventDetails> loadAllEventsfull();

    /**
     * Inner-joins each detail to its master on em.id = ed.pid and keeps only masters with status
     * 2, adding their start and end times. Details whose master is missing or has another status
     * are left out.
     */
    @Query("Select ed.id,ed.pid,ed.eventId,ed.md5,ed.sha,ed.size,ed.name,ed.appInterName,ed.sfc,ed.cfc,ed.kfc,ed.path,ed.objName,ed.objMd5,ed.store,ed.marketName,ed.logo,ed.removalStatus,ed.devAdmin,ed.devAcess,ed.detectionName,ed.signID,ed.isPlayProtect,ed.isUpdateFor,ed.scanLoc,ed.appInstallTime,em.startTime,em.endTime from eventmaster as em,eventdetails as ed where em.status = 2 AND em.id = ed.pid")
    List<JoinEventDetEventMast> loadAllEvents();

    /**
     * Deletes by parent master id, not by the row's own id, and returns the number of rows
     * removed.
     */
    @Query("Delete from eventdetails where pid IN (:pids)")
    int deleteEventsByID(List<Integer> pids);
}
