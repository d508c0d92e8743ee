package com.velratro.android.security.config;

/**
 * Whether a requested location is being reported (TrackerService turns it on for a locate
 * command), and the accuracy of the best fix reported since, so that only better fixes follow.
 */
public class LocationUpdateConfig {
    private static LocationUpdateConfig instance;
    private boolean locationReportingEnabled = false;
    private float lastLocationAccuracy = Float.MAX_VALUE;

    public static synchronized LocationUpdateConfig getInstance() {
        if (instance == null) {
            instance = new LocationUpdateConfig();
        }
        return instance;
    }

    public boolean isLocationReportingEnabled() {
        return locationReportingEnabled;
    }

    /** Turning reporting on starts a new request: any fix is better than none. */
    public void setLocationReportingEnabled(boolean enabled) {
        locationReportingEnabled = enabled;
        lastLocationAccuracy = Float.MAX_VALUE;
    }

    public float getLastLocationAccuracy() {
        return lastLocationAccuracy;
    }

    public void setLastLocationAccuracy(float accuracy) {
        lastLocationAccuracy = accuracy;
    }
}
