/*
 * Foreground service that keeps LockScreenActivity in front while the anti-theft config says the
 * device is locked. The static start method sets and saves the locked flag before launching the
 * service. stop and stoppedByPIN clear the flag and send a stop-alarm action to TrackerService.
 * Once started, the service turns on Wi-Fi and mobile data, then polls on its own handler thread
 * every 200 ms, relaunching the lock screen when it is not the top task. When it sees the flag
 * cleared, it stops itself and broadcasts the action that closes the lock screen.
 */
package com.velratro.android.security.antitheft.lock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.util.BFCommsManager;
import com.velratro.android.security.util.BFUtils;

import java.util.List;

public class ScreenLockService extends Service {

    private static final int NOTIFICATION_ID = 1038;
    private Context context;
    /**
     * True while the polling runnable is scheduled, so repeated start commands do not post a
     * second loop.
     */
    private boolean isRunning;
    private HandlerThread handlerThread;
    private Handler handler;
    private AntiTheftConfig config;
    private ActivityManager activityManager;
    private Toast toast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The locked flag is saved even without a valid PIN, but the service starts only when a valid
     * PIN exists. From Android O on, startForegroundService is used, which is why onCreate calls
     * startForeground.
     */
    public static void start(Context context) {
        AntiTheftConfig config = AntiTheftConfig.load(context);
        config.setDeviceLocked(true);
        config.save(context);
        if (config.hasValidPIN()) {
            Intent serviceIntent = new Intent(context, ScreenLockService.class);
            if (BFUtils.isAtleastO()) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    public static void stop(Context context) {
        AntiTheftConfig config = AntiTheftConfig.load(context);
        config.setDeviceLocked(false);
        config.save(context);
        // Clearing the flag ends the polling loop on its next run; this method then asks
        // TrackerService to handle "StopAlarm".
        Intent serviceIntent = new Intent(context, TrackerService.class);
        serviceIntent.setAction("StopAlarm");
        if (BFUtils.isAtleastO()) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void stoppedByPIN(Context context) {
        AntiTheftConfig config = AntiTheftConfig.load(context);
        config.setDeviceLocked(false);
        config.save(context);
        Intent serviceIntent = new Intent(context, TrackerService.class);
        // Same as stop but sends "StopAlarmByPIN", so TrackerService can tell a PIN unlock apart
        // from other stops.
        serviceIntent.setAction("StopAlarmByPIN");
        if (BFUtils.isAtleastO()) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(BFUtils.isAtleastO()){
            Notification notification = BFUtils.displayNotification(this, getString(R.string.channel_Name), getString(R.string.channel_title_lock));
            // Must run soon after startForegroundService, or the system treats the service start
            // as failed.
            startForeground(NOTIFICATION_ID, notification);
        }
        context = this;
        isRunning = false;
        config = AntiTheftConfig.load(this);

        toast = new Toast(context);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        View view = LayoutInflater.from(context).inflate(R.layout.lock_screen_toast, null);
        if(view != null){
            view.cancelLongPress();
            toast.setView(view);
        }

        // checkLockScreen runs on this background looper instead of the main thread.
        handlerThread = new HandlerThread("lockService");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null)
            handler = new Handler(looper);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(BFUtils.isAtleastO()){
            stopForeground(true);
        }
        if (handler != null) {
            // Removes the pending 200 ms repost so the loop stops before the thread quits.
            handler.removeCallbacks(checkLockScreen);
        }
        handlerThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before the isRunning check.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getDataState() != TelephonyManager.DATA_CONNECTED) {
            BFCommsManager.enableMobileData(context);
        }
        if (!isRunning) {
            isRunning = true;
            // The new thread only posts the runnable; checkLockScreen itself runs on
            // handlerThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(checkLockScreen);
                }
            }).start();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Reposts itself every 200 ms while locked, so if another app comes to the front, the lock
     * screen is started again within about 200 ms. When the flag is clear it does not repost, so
     * the loop ends.
     */
    Runnable checkLockScreen = new Runnable() {
        @Override
        public void run() {
            if (config.isDeviceLocked()) {
                if (!isLockScreenOnTop()) {
                    Intent startIntent = new Intent(context, LockScreenActivity.class);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                }
                handler.postDelayed(checkLockScreen, 200);
            } else {
                stopSelf();
                isRunning = false;
                context.sendBroadcast(new Intent("com.velratro.android.security.CLOSE_LOCK_SCREEN"));
            }
        }
    };

    private boolean isLockScreenOnTop() {
        // Looks only at the most recent task. A null or empty result counts as not on top, so the
        // lock screen gets launched. Class names are compared ignoring case.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (taskInfo == null)
            return false;
        if (taskInfo.size() == 0)
            return false;
        ActivityManager.RunningTaskInfo topTask = taskInfo.get(0);
        String topActivityName = null;
        if (topTask.topActivity != null) {
            topActivityName = topTask.topActivity.getClassName();
        }
        return topActivityName != null && topActivityName.equalsIgnoreCase(LockScreenActivity.class.getName());
    }

}
