/*
 * Two entry points share one PendingIntent: schedule arms or disarms the repeating alarm, and
 * onReceive posts the notification each time it fires. Both read RegistrationStatus, so premium is
 * checked when scheduling and again at every firing. Calling schedule again leaves at most one
 * alarm.
 */
package com.velratro.android.security.registration;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

/**
 * Daily reminder for a user without a premium licence: a notification that opens the
 * registration chooser. schedule() sets the alarm while premium is not active and cancels it once
 * it is.
 */
public class PesterToRegister extends BroadcastReceiver {

    private static final String CHANNEL_ID = "pester_to_register";
    private static final int NOTIFICATION_ID = 4711;

    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and an intent naming only this class make each call produce the same
        // PendingIntent, so cancel finds the alarm of an earlier call and a new schedule replaces
        // it instead of adding one.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0,
                new Intent(context, PesterToRegister.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (RegistrationStatus.load(context).isPremiumActivated()) {
            alarmManager.cancel(reminder);
        } else {
            // First firing a day from now, then roughly daily; RTC does not wake the device, so a
            // firing during sleep waits until it wakes.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, reminder);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An alarm set before activation can still fire, so the licence is checked again here.
        if (RegistrationStatus.load(context).isPremiumActivated()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (BFUtils.isAtleastO()) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.pester_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent chooser = new Intent(context, RegistrationChooserActivity.class);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.pester_title))
                .setContentText(context.getString(R.string.update_to_premium))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, chooser,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A fixed id makes each day's notification replace the previous one instead of stacking.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
