/*
 * A long-running service that carries out remote commands. Each start may first silence the alarm,
 * then applies the flags of the attached DeviceTrackingStatus, which can lock, ring, locate and
 * wipe in one command. A location request starts LocationFetchingService with reporting on and
 * waits for its broadcast. The receiver answers only the first report: it switches reporting off
 * and texts the position to the sender. A playing alarm or a pending location request keeps the
 * service running; once neither remains and theft protection is off, it stops itself.
 */
package com.velratro.android.security.antitheft.tracker;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.config.LocationUpdateConfig;
import com.velratro.android.security.service.LocationFetchingService;
import com.velratro.android.security.util.BFUtils;

/**
 * Runs while theft protection is on and carries out remote commands: the DeviceTrackingStatus in
 * the "tracking_status" extra locks (ScreenLockService), sounds the alarm, fetches the location
 * (LocationFetchingService) and answers it by SMS to the commanding number, and wipes (as device
 * admin). The actions "StopAlarm" and "StopAlarmByPIN" silence the alarm.
 */
public class TrackerService extends Service {
    private static final String LOG_TAG = "TrackerService";
    /**
     * Id of the foreground notification that Android O and later require soon after
     * startForegroundService.
     */
    private static final int NOTIFICATION_ID = 1039;
    public static final String EXTRA_TRACKING_STATUS = "tracking_status";

    /**
     * Non-null exactly while an alarm is playing. startAlarm and stopAlarm keep it so, and
     * onStartCommand reads it to decide whether to stay alive.
     */
    MediaPlayer alarm;
    /**
     * True from a location command until the first report arrives. Reports that come while it is
     * false are ignored.
     */
    private boolean locationRequested = false;
    /**
     * The number that receives the location SMS. It is null for a push command, and then no
     * message is sent.
     */
    private String locationRequester;

    public static void start(Context context) {
        Intent intent = new Intent(context, TrackerService.class);
        // From Android O a background start must use startForegroundService, which onStartCommand
        // honours by calling startForeground.
        if (BFUtils.isAtleastO()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TrackerService.class));
    }

    private final BroadcastReceiver locationReport = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TrimmedLocation location = (TrimmedLocation) intent.getSerializableExtra("location");
            if (location == null || !locationRequested) {
                return;
            }
            // The first report answers the command.
            locationRequested = false;
            // Reporting is switched off together with the request flag, undoing what track
            // switched on.
            LocationUpdateConfig.getInstance().setLocationReportingEnabled(false);
            if (locationRequester != null) {
                sendSMS(locationRequester, location.toS());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered as not exported, so broadcasts from other apps do not reach it. onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, locationReport,
                new IntentFilter("com.velratro.android.security.LOCATION_REPORT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (BFUtils.isAtleastO()) {
            // This is called on every start, before anything else, so the foreground requirement
            // of startForegroundService is met even when the service then stops itself.
            startForeground(NOTIFICATION_ID, BFUtils.displayNotification(this, getString(R.string.channel_Name),
                    getString(R.string.channel_title_tracker)));
        }
        // The intent is null when the system recreates the sticky service; then only the stop
        // check below runs.
        if (intent != null) {
            // Both stop actions silence the alarm. A tracking status in the same intent is still
            // applied afterwards.
            if ("StopAlarm".equals(intent.getAction()) || "StopAlarmByPIN".equals(intent.getAction())) {
                stopAlarm();
            }
            DeviceTrackingStatus status = (DeviceTrackingStatus) intent.getSerializableExtra(EXTRA_TRACKING_STATUS);
            if (status != null) {
                track(status);
            }
        }
        // Example: with protection off, a wipe-only command leaves no alarm and no pending
        // location, so the service stops. A ringing alarm keeps it running even with protection
        // off.
        if (!AntiTheftConfig.load(this).isEnabled() && alarm == null && !locationRequested) {
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    /**
     * Each flag is checked on its own, so one command can lock, ring and locate at once; the wipe
     * is handled last.
     */
    private void track(DeviceTrackingStatus status) {
        if (status.isLock()) {
            ScreenLockService.start(this);
        }
        if (status.isAlarmSound()) {
            startAlarm();
        }
        if (status.isLocation()) {
            locationRequested = true;
            locationRequester = status.getSenderMobileNumber();
            LocationUpdateConfig.getInstance().setLocationReportingEnabled(true);
            Intent intent = new Intent(this, LocationFetchingService.class);
            if (BFUtils.isAtleastO()) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        if (status.isWipe()) {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (BFUtils.isAppDeviceAdmin(this)) {
                // wipeData(0) erases user data with no extra options and needs the device-admin
                // rights checked just above.
                dpm.wipeData(0);
            } else {
                Log.e(LOG_TAG, "Cannot wipe: the app is not a device admin.");
            }
        }
    }

    private void startAlarm() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream goes to full volume on every ring command, even when an alarm is
        // already playing and the method returns next.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        if (alarm != null) {
            return;
        }
        try {
            alarm = new MediaPlayer();
            alarm.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            alarm.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // Looping keeps the alarm sounding until a stop action, onDestroy or a failure
            // releases the player.
            alarm.setLooping(true);
            alarm.prepare();
            alarm.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot play the alarm: " + e);
            // Releases the half-built player and clears the field, so a later command can try
            // again.
            stopAlarm();
        }
    }

    private void stopAlarm() {
        if (alarm != null) {
            alarm.release();
            alarm = null;
        }
    }

    private void sendSMS(String number, String text) {
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not send SMS: " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAlarm();
        // Undoes the registration made in onCreate. The alarm is released just before, so
        // destroying the service also silences it.
        unregisterReceiver(locationReport);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
