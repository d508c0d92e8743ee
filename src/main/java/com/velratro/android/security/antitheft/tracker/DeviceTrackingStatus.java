package com.velratro.android.security.antitheft.tracker;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * What a remote command asks TrackerService to do, and who asked (the number to answer by SMS;
 * null for a push command). A command may also arrive as this object in JSON, e.g. {"lock":true}.
 */
public class DeviceTrackingStatus implements Serializable {
    private boolean lock, wipe, takePhoto, alarmSound, location;
    private String senderMobileNumber;

    /** The status a JSON command holds, or null when the command is not a JSON object (a plain word). */
    public static DeviceTrackingStatus fromJson(String command, Context context) {
        if (command == null || !command.trim().startsWith("{")) {
            return null;
        }
        try {
            return new Gson().fromJson(command, DeviceTrackingStatus.class);
        } catch (RuntimeException e) {
            Log.e("DeviceTrackingStatus", "Not a tracking status: " + command);
            return null;
        }
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isWipe() {
        return wipe;
    }

    public void setWipe(boolean wipe) {
        this.wipe = wipe;
    }

    public void setTakePhoto(boolean takePhoto) {
        this.takePhoto = takePhoto;
    }

    public boolean isAlarmSound() {
        return alarmSound;
    }

    public void setAlarmSound(boolean alarmSound) {
        this.alarmSound = alarmSound;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public String getSenderMobileNumber() {
        return senderMobileNumber;
    }

    public void setSenderMobileNumber(String senderMobileNumber) {
        this.senderMobileNumber = senderMobileNumber;
    }
}
