/*
 * Stores one logged error per row. The constructor leaves id at 0, which autoGenerate treats as
 * unset, so Room assigns the next key on insert. fetchErrors returns these rows.
 */
package com.velratro.android.security.db_manager.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for the ErrorsListDetails table: an error name, its mode and its UTC time.
 */
@Entity(tableName = "ErrorsListDetails")
public class ErrorsListDetails {
    @PrimaryKey(autoGenerate = true)
    int id;
    String errorName;
    String erroMode;
    String errorTime;

    public ErrorsListDetails(String errorName, String erroMode, String errorTime) {
        this.errorName = errorName;
        this.erroMode = erroMode;
        this.errorTime = errorTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getErrorName() {
        return errorName;
    }

    public String getErroMode() {
        return erroMode;
    }

    public String getErrorTime() {
        return errorTime;
    }
}
