/*
 * Stores error records one at a time, returns all of them, and empties the table in one statement;
 * inserts use Room's default abort-on-conflict rule.
 */
package com.velratro.android.security.db_manager.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.velratro.android.security.db_manager.entities.ErrorsListDetails;

import java.util.List;

@Dao
public interface ErrorsListDetailsDao {
    @Insert
    void insertErrorDetails(ErrorsListDetails errorsListDetails);

    @Query("DELETE From errorslistdetails")
    void deleteAllErrorsFromDB();

    @Query("select * from errorslistdetails")
    List<ErrorsListDetails> loadAllErrors();
}
