/*
 * Handles taps on notification action buttons. It first cancels the notification whose id is in
 * the "NotificationId" extra, then compares the intent's action with localized string resources.
 * Remove opens ScanNowActivity as a launcher entry, modify opens WifiAlertActivity with the same
 * extras, and remind_me_later starts WifiScanService on Android O and later.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.core.app.NotificationManagerCompat;

import com.velratro.android.security.R;
import com.velratro.android.security.malware_protection.scan.ScanNowActivity;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.wifi_protection.WifiAlertActivity;
import com.velratro.android.security.wifi_protection.WifiScanService;

public class HeadsUpNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // When the extra is missing, the default of 0 is used, so the notification with id 0 is
        // cancelled.
        int notificationId = intent.getIntExtra("NotificationId", 0);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notificationId);

        Resources mResources = context.getResources();
        // Actions are matched against resource strings, so the intents that trigger this receiver
        // must carry the same resource text. A null action matches no branch.
        if (mResources.getString(R.string.Remove).equals(intent.getAction())) {
                Intent mAppintent = new Intent(context.getApplicationContext(), ScanNowActivity.class);
                mAppintent.setAction(Intent.ACTION_MAIN);
                mAppintent.addCategory(Intent.CATEGORY_LAUNCHER);
                // A new task is needed because the activity is started from a receiver context,
                // not from an activity.
                mAppintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mAppintent);
        } else if (mResources.getString(R.string.modify).equals(intent.getAction())) {

            Intent mIntent = new Intent(context.getApplicationContext(), WifiAlertActivity.class);
            // The extras carried by the notification's intent are copied unchanged to the
            // activity.
            mIntent.putExtras(intent.getExtras());
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } else if (mResources.getString(R.string.remind_me_later).equals(intent.getAction())) {
            // Below Android O this action does nothing except cancel the notification.
            if (BFUtils.isAtleastO())
                context.startService(new Intent(context, WifiScanService.class));

        }
    }
}
