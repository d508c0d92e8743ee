package com.velratro.android.security.network_monitor;

/**
 * The network an app's traffic is charged to. Stored in read_status by name.
 */
public enum NetworkMode {
    Wifi, Mobile, Roaming
}
