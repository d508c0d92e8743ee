/*
 * Records blocked URLs, each tied to a parent row by pid, and deletes them by that parent id.
 */
package com.velratro.android.security.db_manager.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.velratro.android.security.db_manager.entities.EventURLDetails;

import java.util.List;

@Dao
public interface EventURLDetailsDao {
    @Insert
    void insertEventsBlockedURL(EventURLDetails eventURLDetails);

    @Query("select * from EventURLDetails")
    List<EventURLDetails> loadAllURLs();

    /**
     * Deletes by pid rather than by id, and returns the count removed.
     */
    @Query("Delete from EventURLDetails where pid IN (:pids)")
    int deleteURLsByID(List<Integer> pids);
}
