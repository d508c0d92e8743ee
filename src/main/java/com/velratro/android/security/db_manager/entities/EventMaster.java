package com.velratro.android.security.db_manager.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for the EventMaster table: one telemetry event (a scan or a run of blocked URLs).
 * EventDetails and EventURLDetails rows point to it through their pid. The join in
 * EventDetailsDao reads only events whose status is 2 (complete).
 */
@Entity(tableName = "EventMaster")
public class EventMaster {
    @PrimaryKey(autoGenerate = true)
    int id;
    int eventType;
    String startTime;
    int status;
    String type;
    String endTime;
    String summary;
    String count;

    public EventMaster(int eventType, String startTime, int status, String type, String endTime, String summary, String count) {
        this.eventType = eventType;
        this.startTime = startTime;
        this.status = status;
        this.type = type;
        this.endTime = endTime;
        this.summary = summary;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEventType() {
        return eventType;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getCount() {
        return count;
    }
}
