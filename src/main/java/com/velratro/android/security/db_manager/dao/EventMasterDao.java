/*
 * Manages event master rows, whose ids are the pid values that detail and URL rows point to.
 */
package com.velratro.android.security.db_manager.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.velratro.android.security.db_manager.entities.EventMaster;

import java.util.List;

@Dao
public interface EventMasterDao {
    /**
     * Returns the new row's id, which child rows can store as pid.
     */
    @Insert
    long insertIntoEventMaster(EventMaster eventMaster);

    @Query("UPDATE EventMaster SET status =:status, startTime =:startTime, endTime =:endTime WHERE id =:id")
    void updateEventStatus(int status, int id, String startTime, String endTime);

    @Query("select id from EventMaster WHERE type = :type")
    List<Integer> getEventMasterIDByType(String type);

    @Query("Delete from EventMaster where id IN (:ids)")
    int deleteEventsByID(List<Integer> ids);
}
