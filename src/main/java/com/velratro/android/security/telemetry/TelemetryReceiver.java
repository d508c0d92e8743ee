/*
 * Each firing starts one report through K7Tasks with TriggerType "SCHEDULE" and IsDSMUpdate false,
 * values the service copies into the report.
 */
package com.velratro.android.security.telemetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velratro.android.security.util.K7Tasks;

/**
 * Target of the 4-hourly telemetry alarm set by K7Tasks.telemetrySchedule.
 */
public class TelemetryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        K7Tasks.callTelemetryIntendService(context, "SCHEDULE", false);
    }
}
