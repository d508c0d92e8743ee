/*
 * Reads and writes telemetry field rows holding a name, a visibility flag and a status flag.
 */
package com.velratro.android.security.db_manager.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.velratro.android.security.db_manager.entities.TeleFieldsList;

import java.util.List;

@Dao
public interface TelemetryFieldsListDao {
    /**
     * REPLACE overwrites any row that shares a primary key with an incoming one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTeleFieldsList(List<TeleFieldsList> teleFieldsLists);

    // Sets fieldStatus, whatever the name says.
    @Query("UPDATE telemetryfieldlist SET fieldStatus =:bt  WHERE fieldName=:st")
    void UpdateFieldsVisibility(String st, boolean bt);

    @Query("select * from telemetryfieldlist")
    List<TeleFieldsList> loadAllTeleFields();

    /**
     * A null argument binds NULL, and visibility = NULL matches no row, so null returns an empty
     * list.
     */
    @Query("select * from telemetryfieldlist where visibility = :st")
    List<TeleFieldsList> loadAllFieldsVisibility(Boolean st);
}
