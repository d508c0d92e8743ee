/*
 * Sets up the app's background work on Android: reading SIM details, registering location updates,
 * setting AlarmManager alarms for definition updates, scans, telemetry and network monitoring, and
 * switching protection features on or off. scheduleAllTasks is the startup path and calls many of
 * the other methods in turn. Each alarm method builds a broadcast PendingIntent with request code
 * 0 for a fixed receiver, so a later call for the same receiver replaces the earlier alarm instead
 * of adding a second one. serialNo and phoneNo are static state that readSIMInfo fills on a worker
 * thread and then broadcasts.
 */
package com.velratro.android.security.util;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.antitheft.registration.DeviceInfoSyncService;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.malware_protection.ScheduledScan;
import com.velratro.android.security.malware_protection.ScheduledScanConfig;
import com.velratro.android.security.malware_protection.update.ScheduledUpdateReceiver;
import com.velratro.android.security.network_monitor.NetworkUpdateRequestReceiver;
import com.velratro.android.security.receiver.LocationChangeReceiver;
import com.velratro.android.security.receiver.SIMInfoReceiver;
import com.velratro.android.security.registration.PesterToRegister;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.registration.SubscriptionStatus;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.telemetry.TelemetryIntentService;
import com.velratro.android.security.telemetry.TelemetryReceiver;
import com.velratro.android.security.type.ScheduleInterval;
import com.velratro.android.security.web_protection.UrlWatcherService;
import com.velratro.android.security.web_protection.WebProtectionConfig;
import com.velratro.android.security.web_protection.scanner.NativeScanner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class K7Tasks {
    private static final String LOG_TAG = "K7Tasks";
    /**
     * Callers compare the checkRequiredPermission result for this pair with PERMISSION_GRANTED, so
     * location work goes ahead only when both fine and coarse access are granted.
     */
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Static state shared by every caller. readSIMInfo writes it from its worker thread. On the
     * subscription-manager path it holds a subscription ID rather than a SIM serial.
     */
    private static String serialNo = null;
    private static String phoneNo = null;

    public static String getSerialNo() {
        return serialNo;
    }

    public static void setSerialNo(String _serialNo) {
        serialNo = _serialNo;
    }

    public static String getPhoneNo() {
        return phoneNo;
    }

    public static void setPhoneNo(String _phoneNo) {
        phoneNo = _phoneNo;
    }

    /**
     * Returns at once and does the work on a new thread, so serialNo and phoneNo are not yet set
     * when this method returns. Listeners should wait for the SIM_CHANGED broadcast instead.
     */
    public static void readSIMInfo( final Context context ) {

        new Thread( () -> {
            // Exits silently when READ_PHONE_STATE is not granted, so no broadcast is sent in that
            // case.
            if( checkRequiredPermission( context, new String[] {
                    Manifest.permission.READ_PHONE_STATE
            } ) != PackageManager.PERMISSION_GRANTED ) return;
            // The receiver is registered on the application context before the broadcast at the
            // end of this thread, so it is in place to receive that broadcast.
            if (BFUtils.isAtleastO()) {
                IntentFilter inFil = new IntentFilter("com.velratro.android.security.SIM_CHANGED");
                SIMInfoReceiver sr = new SIMInfoReceiver();
                context.getApplicationContext().registerReceiver(sr, inFil);
            }

            if (!BFUtils.isAtleastL()) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService( Context.TELEPHONY_SERVICE );
                //  0 - SIM serial, polled until it can be read
                while (serialNo == null || serialNo.length() < 2)
                {
                    setSerialNo(telephonyManager.getSimSerialNumber());
                    try {
                        Thread.sleep( 500 );
                    } catch ( InterruptedException e ) {
                    }
                }
                //  1 - Phone No
                if (serialNo != null && serialNo.length() > 2)
                {
                    setPhoneNo(telephonyManager.getLine1Number());
                }
            }
            else {
                SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo infosim0 = manager.getActiveSubscriptionInfoForSimSlotIndex(0);
                SubscriptionInfo infosim1 = manager.getActiveSubscriptionInfoForSimSlotIndex(1);

                // Slot 1 is read after slot 0, so when both slots are active the slot 1 ID and
                // number overwrite the slot 0 values.
                if (infosim0 != null) {
                    setSerialNo((String.valueOf(infosim0.getSubscriptionId())));
                    setPhoneNo(infosim0.getNumber());
                }
                if (infosim1 != null) {
                    setSerialNo((String.valueOf(infosim1.getSubscriptionId())));
                    setPhoneNo(infosim1.getNumber());
                }
            }
            Intent in = new Intent( "com.velratro.android.security.SIM_CHANGED" );
            // Setting the package limits delivery to this app's own receivers.
            in.setPackage( context.getPackageName() );
            in.putExtra( "serial_no", getSerialNo() );
            in.putExtra( "phone_number", getPhoneNo() );
            context.getApplicationContext().sendBroadcast( in );
            Log.v(LOG_TAG, "readSIMInfo() called. broadcast sent." );

        } ).start();

    }


    /**
     * Records whether GPS is on in the saved anti-theft config, then registers for updates every
     * 30 minutes (1800000 ms) with a 0 m distance threshold. Callers are expected to have checked
     * location permission first.
     */
    public static void setupLocationUpdates( Context context ) {
        AntiTheftConfig config = AntiTheftConfig.load( context );
        LocationManager locationManager = ( LocationManager ) context
                .getSystemService( Context.LOCATION_SERVICE );

        if( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
            config.setGpsTurnOn( false );
        else
            config.setGpsTurnOn( true );
        config.save( context );

        Intent intent = new Intent( context, LocationChangeReceiver.class );
        // The mutable flag lets the system add the location fix to the intent when it fires;
        // request code 0 makes this the same PendingIntent as in setupLocationUpdateForRecovery.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                BFUtils.isAtleastM()
                        ? PendingIntent.FLAG_MUTABLE
                        : 0 );
        // Removing any existing registration first means repeated calls replace the request
        // instead of stacking duplicate ones on the same PendingIntent.
        locationManager.removeUpdates( pendingIntent );
        // Uses the network provider when it is enabled and otherwise falls back to the passive
        // provider, which only receives fixes that other apps request.
        if( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1800000L,
                    0,
                    pendingIntent );
        else
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    1800000L,
                    0,
                    pendingIntent );
    }

    /**
     * Faster tracking: each enabled provider among network, passive and GPS is registered at 15000
     * ms (15 s). Because the PendingIntent matches the one in setupLocationUpdates, the
     * removeUpdates call drops the 30-minute schedule, and a later setupLocationUpdates call drops
     * this one.
     */
    public static void setupLocationUpdateForRecovery( Context context ) {
        try {
            LocationManager locationManager = ( LocationManager ) context
                    .getSystemService( Context.LOCATION_SERVICE );

            Intent intent = new Intent( context, LocationChangeReceiver.class );
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    BFUtils.isAtleastM()
                            ? PendingIntent.FLAG_MUTABLE
                            : 0 );
            locationManager.removeUpdates( pendingIntent );

            if( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        15000,
                        0,
                        pendingIntent );
            if( locationManager.isProviderEnabled( LocationManager.PASSIVE_PROVIDER ) )
                locationManager.requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER,
                        15000,
                        0,
                        pendingIntent );
            if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )  )
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        15000,
                        0,
                        pendingIntent );
        }catch (IllegalArgumentException iae){
            // An IllegalArgumentException from the location calls is only logged. Any
            // registrations made before it stay in place.
            Log.i( LOG_TAG, "IllegalArgumentException"+iae );
        }
    }

    public static void resetLocationUpdates( Context context ) {
        if( checkRequiredPermission( context, locationPermissions ) == PackageManager.PERMISSION_GRANTED ) {
            setupLocationUpdates( context );
        }
    }

    /**
     * Does nothing when K7Application.TELEMETRY_TRIGGER is false. On the versions where
     * BFUtils.isAtleastO is true, the service must be started as a foreground service.
     */
    public static void callTelemetryIntendService( Context context, String triggerType, boolean isDsmUpdate ) {
        if (!K7Application.TELEMETRY_TRIGGER) return;
        Intent intent = new Intent( context, TelemetryIntentService.class );
        intent.putExtra( "TriggerType", triggerType );
        intent.putExtra( "IsDSMUpdate", isDsmUpdate );
        if (BFUtils.isAtleastO()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    /**
     * Sets a one-shot alarm, not a repeating one. FourHours gives 240*60*1000 = 14,400,000 ms,
     * None cancels the alarm, and every other value falls back to one hour (3,600,000 ms) from
     * now.
     */
    public static void scheduleAlarmUpdates( Context context, ScheduleInterval nextscheduletime ) {
        ScheduledScanConfig config = ScheduledScanConfig.getInstance( context );
        if( config == null ) return;

        if(config.isAutoUpdateEnabled() || !config.isAutoUpdateEnabled() ) {
            AlarmManager alarmManager = ( AlarmManager ) context
                    .getSystemService( Context.ALARM_SERVICE );

            Intent intent = new Intent( context, ScheduledUpdateReceiver.class );
            // Same receiver and request code as scheduleUpdates, so this alarm and the repeating
            // one there replace each other.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    BFUtils.isAtleastM()
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT );

            Calendar updateTime = Calendar.getInstance( TimeZone.getDefault() );

            long updateInterval = 60 * 60 * 1000;
            switch( nextscheduletime ) {
                case FourHours:{
                    updateInterval = 240 * 60 * 1000; //4 Hours
                    break;
                }
            }

            // The trigger time is taken from the current moment, so calling this again pushes the
            // pending alarm later.
            updateTime.setTime( new Date() );
            if(nextscheduletime == ScheduleInterval.None)
                alarmManager.cancel( pendingIntent );
            else
                alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        updateTime.getTimeInMillis() + updateInterval,
                        pendingIntent );
        }
    }

    /**
     * Sets a repeating update alarm anchored at 03:00 local time. The first trigger is that anchor
     * plus one interval, so a daily setting called at 10:00 first fires at 03:00 the next day.
     */
    public static void scheduleUpdates( Context context ) {
        AlarmManager alarmManager = ( AlarmManager ) context
                .getSystemService( Context.ALARM_SERVICE );

        Calendar updateTime = Calendar.getInstance( TimeZone.getDefault() );
        updateTime.setTime( new Date() );
        // Base time is 03:00 local today. DAY_OF_WEEK 2 is Calendar.MONDAY.
        updateTime.set( Calendar.HOUR_OF_DAY, 3 );
        updateTime.set( Calendar.MINUTE, 0 );
        updateTime.set( Calendar.SECOND, 0 );

        long updateInterval = AlarmManager.INTERVAL_DAY;
        switch( ScheduledScanConfig.getInstance( context ).getUpdateInterval() ) {
            case Weekly: {
                // Moves the anchor to Monday of the current calendar week; the extra 7 days below
                // puts the first trigger in a later week.
                updateTime.set( Calendar.DAY_OF_WEEK, 2 );
                updateInterval = AlarmManager.INTERVAL_DAY * 7;
                break;
            }

            case Monthly: {
                updateTime.set( Calendar.DAY_OF_MONTH, 1 );
                // Monthly is approximated as 30 days, so over time the trigger drifts off the 1st
                // of the month.
                updateInterval = AlarmManager.INTERVAL_DAY * 30;
                break;
            }
        }

        Intent intent = new Intent( context, ScheduledUpdateReceiver.class );
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                BFUtils.isAtleastM()
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT );
        // The interval is read from the config a second time here, so None leads only to a cancel
        // and never sets an alarm.
        if(ScheduledScanConfig.getInstance( context ).getUpdateInterval() == ScheduleInterval.None)
            alarmManager.cancel( pendingIntent );
        else
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    updateTime.getTimeInMillis() + updateInterval,
                    updateInterval,
                    pendingIntent );
    }

    /**
     * Sets a repeating scan alarm anchored at 04:00 local time. Unlike scheduleUpdates, it adds
     * the interval only when the anchor has already passed. Example: a daily call at 10:00 gives
     * 04:00 tomorrow, and a call at 02:00 gives 04:00 today.
     */
    public static void scheduleScans( Context context ) {
        AlarmManager alarmManager = ( AlarmManager ) context
                .getSystemService( Context.ALARM_SERVICE );

        Calendar scanTime = Calendar.getInstance( TimeZone.getDefault() );
        scanTime.setTime( new Date() );
        scanTime.set( Calendar.HOUR_OF_DAY, 4 );
        scanTime.set( Calendar.MINUTE, 0 );
        scanTime.set( Calendar.SECOND, 0 );

        long scanInterval = AlarmManager.INTERVAL_DAY;
        switch( ScheduledScanConfig.getInstance( context ).getScanInterval() ) {
            case Weekly: {
                scanTime.set( Calendar.DAY_OF_WEEK, 2 );
                scanInterval = AlarmManager.INTERVAL_DAY * 7;
                break;
            }

            case Monthly: {
                scanTime.set( Calendar.DAY_OF_MONTH, 1 );
                scanInterval = AlarmManager.INTERVAL_DAY * 30;
                break;
            }
        }

        Intent intent = new Intent( context, ScheduledScan.class );
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                BFUtils.isAtleastM()
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT );

        Log.i( LOG_TAG, "updating scan schedules" );
        if(ScheduledScanConfig.getInstance( context ).getScanInterval() == ScheduleInterval.None) {
            Log.i( LOG_TAG, "disabling scheduled scan" );
            alarmManager.cancel( pendingIntent );
        }
        else {
            long startTime = scanTime.getTimeInMillis();

            // Adds a single interval, so a weekly anchor on an earlier Monday moves to the next
            // Monday, and a monthly anchor moves 30 days past the 1st.
            if( startTime < System.currentTimeMillis() )
                startTime += scanInterval;
            Log.i( LOG_TAG, "next scan is set to " + new Date( startTime ).toString() );
            // Divides milliseconds by 60000 to log minutes, for example 1440 for a daily scan.
            Log.i( LOG_TAG, "app will scan every " + ( scanInterval / 60000 ) + " minutes" );
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    startTime,
                    scanInterval,
                    pendingIntent );
        }
    }

   /**
    * Sets a repeating alarm that first fires 15 s from now and then about every 4 hours (240
    * minutes). Because no cancel is offered, it is only set while TELEMETRY_TRIGGER is on.
    */
   public static void telemetrySchedule( Context context ) {
       AlarmManager alarmManager = ( AlarmManager ) context
                .getSystemService( Context.ALARM_SERVICE );

        Intent intent = new Intent( context, TelemetryReceiver.class );
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                BFUtils.isAtleastM()
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT );

        Log.i( LOG_TAG, "updating scan schedules" );


            long startTime = System.currentTimeMillis()  + 15000;

            long scanInterval =AlarmManager.INTERVAL_HOUR*4;

            Log.i(LOG_TAG, "app will scan every " +  (240) + " minutes");
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    startTime,
                    scanInterval,
                    pendingIntent );

    }

    public static void scheduleNetworkMonitor( Context context ) {
        AlarmManager mgr =
                ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
        Intent in = new Intent( context, NetworkUpdateRequestReceiver.class );
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this receiver, and the cancel
        // then clears its alarm before a new 15-minute repeating alarm is set, starting one
        // interval from now.
        PendingIntent pi = PendingIntent.getBroadcast( context, 0, in,
                BFUtils.isAtleastM()
                        ?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        :PendingIntent.FLAG_CANCEL_CURRENT  );
        mgr.cancel( pi );
        mgr.setInexactRepeating( AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis()  + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi );
    }

    /**
     * Startup path for background work. Location updates run only when both location permissions
     * are granted; telemetry runs only when TELEMETRY_TRIGGER is set; tracking runs only when
     * anti-theft is enabled.
     */
    public static void scheduleAllTasks( Context context ) {
        AntiTheftConfig config = AntiTheftConfig.load(context);

        Intent intent = new Intent( context, AppInstallService.class );
        if (BFUtils.isAtleastO()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        if( config.isDeviceLocked() )
            ScreenLockService.start( context );
        if (checkRequiredPermission(context, locationPermissions)== PackageManager.PERMISSION_GRANTED ) {
            setupLocationUpdates( context );
        }
        scheduleScans(context);
        // OneHour gives a one-shot update alarm an hour from now; see scheduleAlarmUpdates.
        scheduleAlarmUpdates(context,ScheduleInterval.OneHour);

        scheduleNetworkMonitor( context );
        if ((K7Application.TELEMETRY_TRIGGER))
        telemetrySchedule( context );
        if( config.isEnabled() )
            TrackerService.start( context );

        // Below KitKat, URL checks run in UrlWatcherService. On later versions the native scanner
        // is set up in-process instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            UrlWatcherService.start( context );
        else{
            // The shared K7Activity.engineInitialized flag makes the native scanner initialize
            // once. Initialize must come before load_dats, which reads the definition files from
            // the app's avdefs directory.
            if( !K7Activity.engineInitialized ) {
                NativeScanner.K7UrlScn_initialize();

                NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(context) );
                K7Activity.engineInitialized = true;
            }
        }
        DeviceInfoSyncService.start(context);
        PesterToRegister.schedule( context );
    }

    /**
     * Sums the checkSelfPermission results. Granted is 0 and denied is -1, so the total equals
     * PERMISSION_GRANTED only when every permission is granted; for example, one of two denied
     * gives -1. An empty array, or an API level below M, counts as granted.
     */
    public static int checkRequiredPermission(Context context, String[] permissions) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String str: permissions) {
                result += ActivityCompat.checkSelfPermission( context, str );
            }
            return result;
        }
        else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Deactivates the saved registration, then disables anti-theft and web protection and stops
     * tracking.
     */
    public static void deactivateProduct( Context context ) {
        RegistrationStatus status = RegistrationStatus.load( context );
        status.deActivate();
        status.save( context );

        AntiTheftConfig config = AntiTheftConfig.load(context);
        config.setEnabled( false );
        // Under the ISP license type the anti-theft registration state is kept. For any other type
        // it is reset to Unregistered.
        if(SubscriptionStatus.fromInteger( status.getlT() ) != SubscriptionStatus.ISP_LICENSE_TYPE) {
            config.setRegistrationStatus( com.velratro.android.security.antitheft.registration.RegistrationStatus.Unregistered );
        }
        config.save(context);
        TrackerService.stop( context );

        WebProtectionConfig webConfig = WebProtectionConfig.load(context);
        webConfig.setEnabled( false );
        webConfig.save( context );

        // API 19 is KitKat, matching the cut-off in scheduleAllTasks where UrlWatcherService is
        // used.
        if( Build.VERSION.SDK_INT < 19 )
            UrlWatcherService.stop( context );
    }

    /**
     * Re-enables the anti-theft and web-protection configs. Unlike deactivateProduct, it leaves
     * registration status unchanged and does not start TrackerService.
     */
    public static void reactivateProduct( Context context ) {
        AntiTheftConfig config = AntiTheftConfig.load(context);
        config.setEnabled( true );
        config.save(context);

        WebProtectionConfig webConfig = WebProtectionConfig.load(context);
        webConfig.setEnabled( true );
        webConfig.save( context );

        if( Build.VERSION.SDK_INT < 19 )
            UrlWatcherService.start( context );
    }
}
