package com.velratro.android.security.db_manager.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for the TelemetryFieldList table: a telemetry field, whether the settings screen
 * shows it, and whether the user lets it be sent.
 */
@Entity(tableName = "TelemetryFieldList")
public class TeleFieldsList {
    @PrimaryKey(autoGenerate = true)
    int id;
    String fieldName;
    Boolean visibility;
    Boolean fieldStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }

    public Boolean getFieldStatus() {
        return fieldStatus;
    }

    public void setFieldStatus(Boolean fieldStatus) {
        this.fieldStatus = fieldStatus;
    }
}
