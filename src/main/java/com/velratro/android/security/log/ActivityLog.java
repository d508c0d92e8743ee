package com.velratro.android.security.log;

import com.velratro.android.security.type.ActivityType;

import java.util.Date;

/**
 * One entry of the activity log: when it happened, what kind of activity it was and its text.
 */
public class ActivityLog {
    private Date time;
    private ActivityType activity;
    private String description;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public ActivityType getActivity() {
        return activity;
    }

    public void setActivity(ActivityType activity) {
        this.activity = activity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
