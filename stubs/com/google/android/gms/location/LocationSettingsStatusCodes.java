/* Stand-in for Google Play services fused location (com.google.android.gms.location), which needs
 * Play services on the device and is not on the class path: only the members the app calls,
 * handing on to the framework's LocationManager. */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
