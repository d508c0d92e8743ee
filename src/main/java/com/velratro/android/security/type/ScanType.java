/*
 * Scan kinds by trigger and by target, plus StopScanning among them.
 */
package com.velratro.android.security.type;

public enum ScanType {
    ScheduledScan, DemandScan, StopScanning, ScanSMS, ScanApp, ScanFile
}
