/*
 * Event kinds: scans by trigger, location requests, blocked calls and SMS.
 */
package com.velratro.android.security.type;

public enum ActivityType {
    ScheduledScan, DemandScan, LocationRequested, CallBlocked, SMSBlocked
}
