package com.velratro.android.security.antitheft.location;

import android.location.Location;

import java.io.Serializable;

/**
 * The parts of a fix that are kept in the location history and reported: position, accuracy,
 * time and provider. Made with no Location, it stands for "no fix known" (time 0).
 */
public class TrimmedLocation implements Serializable {
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;
    private String provider;

    public TrimmedLocation() {
    }

    public TrimmedLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
        provider = location.getProvider();
    }

    public String toS() {
        if (time == 0) {
            return "Location not available";
        }
        return "Location: " + latitude + "," + longitude + " (accuracy " + Math.round(accuracy) + " m, "
                + provider + ", " + new java.util.Date(time) + ")";
    }
}
