/*
 * Room row for one blocked URL. It records when the URL was blocked and in which browser, and
 * links to its event through pid and eventId.
 */
package com.velratro.android.security.db_manager.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for the EventURLDetails table: one blocked URL of the event whose EventMaster id is
 * pid.
 */
@Entity(tableName = "EventURLDetails")
public class EventURLDetails {
    /**
     * autoGenerate makes Room treat an id of 0 as unset and assign a fresh key on insert. The
     * constructor takes no id, so a new object always starts at 0.
     */
    @PrimaryKey(autoGenerate = true)
    int id;
    int pid;
    int eventId;
    String urlName;
    String urlBlockTime;
    String urlBlockedBrowserName;

    public EventURLDetails(int pid, int eventId, String urlName, String urlBlockTime, String urlBlockedBrowserName) {
        this.pid = pid;
        this.eventId = eventId;
        this.urlName = urlName;
        this.urlBlockTime = urlBlockTime;
        this.urlBlockedBrowserName = urlBlockedBrowserName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public int getEventId() {
        return eventId;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getUrlBlockTime() {
        return urlBlockTime;
    }

    public String getUrlBlockedBrowserName() {
        return urlBlockedBrowserName;
    }
}
