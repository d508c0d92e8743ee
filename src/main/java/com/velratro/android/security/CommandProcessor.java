/*
 * Turns an incoming remote command into a DeviceTrackingStatus and hands it to TrackerService.
 * onReceive first tries to parse the command as JSON; only when that yields null is the text
 * matched by getCommand against localized command strings and mapped to flags, with the camera and
 * location actions gated on permissions. Unlock and disable act immediately, and backup or restore
 * commands are dropped; these paths set the status to null so no service is started. The context
 * given to onReceive is kept in a field because getCommand reads it to resolve the strings.
 */
package com.velratro.android.security;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.antitheft.tracker.DeviceTrackingStatus;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.network.HttpParcel;
import com.velratro.android.security.type.HttpMethod;
import com.velratro.android.security.type.HttpRoute;
import com.velratro.android.security.type.RemoteCommand;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.util.HashMap;
import java.util.Map;

public class CommandProcessor  {
    public final static String COMMAND_PREFIX = "Pro32 Device ";
    private Context context = null;

    /**
     * Checked as a group by K7Tasks.checkRequiredPermission, whose single result is compared with
     * PERMISSION_GRANTED below.
     */
    private final String[] camera_permissions={ Manifest.permission.CAMERA };
    private String[] location_permission = { Manifest.permission.ACCESS_FINE_LOCATION,
                                             Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Processing logic after receiving a remote command
     */
    public void onReceive(String command, String senderNumber, final Context context) {
        // Must be set before getCommand runs, since it resolves every command string through this
        // field.
        this.context = context;

        // A non-null parse result is forwarded as is, skipping the text matching and the switch
        // entirely.
        DeviceTrackingStatus trackingStatus = DeviceTrackingStatus.fromJson(command, context);

        if(trackingStatus == null) {
            trackingStatus = new DeviceTrackingStatus();

            // Text matching no known command maps to DoNothing and lands in default: it is logged,
            // and the empty status is still dispatched with only the sender number set.
            switch (getCommand(command)) {
                case LockDevice:
                    trackingStatus.setLock(true);
                    break;

                case WipeDevice:
                    trackingStatus.setWipe(true);
                    break;

                // Without camera permission the flag stays false, but the otherwise empty status
                // is still sent to the service.
                case TakePhoto:
                    if(K7Tasks.checkRequiredPermission(context, camera_permissions) == PackageManager.PERMISSION_GRANTED){
                        trackingStatus.setTakePhoto(true);
                    }

                    break;

                // Both commands set the same flags, so a plain scream also locks the device.
                case ScreamAlarm:
                case LockAndScream:
                    trackingStatus.setAlarmSound(true);
                    trackingStatus.setLock(true);
                    break;

                case GetLocation:
                    AntiTheftConfig config = AntiTheftConfig.load(context);
                    // Location is requested only when the permission check passes and the saved
                    // anti-theft config has location service enabled.
                    if (K7Tasks.checkRequiredPermission(context, location_permission) == PackageManager.PERMISSION_GRANTED && config.isLocationServiceEnable()) {
                        trackingStatus.setLocation(true);
                    }

                    break;

                // getCommand never returns these values, so they are reached only if the enum is
                // produced elsewhere; clearing the status means nothing is dispatched.
                case BackupAll:
                case BackupSMS:
                case BackupContacts:
                case BackupCallLog:
                case RestoreAll:
                    trackingStatus = null;
                    break;

                case UnlockDevice:
                    ScreenLockService.stop(context);
                    trackingStatus = null;
                    break;

                // Stops the lock screen and persists the disabled flag, then returns without
                // starting the tracker.
                case DisableAntiTheft:
                    ScreenLockService.stop(context);
                    AntiTheftConfig config1 = AntiTheftConfig.load(context);
                    config1.setEnabled(false);
                    config1.save(context);
                    trackingStatus = null;
                    break;

                default:
                    Log.e("CommandProcessor", "Unknown Command: " + command);
                    break;
            }
        }

        if(trackingStatus != null) {
            // Attached to every dispatched status, whether it came from JSON or from the switch
            // above.
            trackingStatus.setSenderMobileNumber(senderNumber);

            Intent intent = new Intent(context, TrackerService.class);
            intent.putExtra("tracking_status", trackingStatus);

            // From Android O a service started this way must call startForeground soon after
            // starting, or the system stops it; older versions use a plain start.
            if(BFUtils.isAtleastO()) {
                context.startForegroundService(intent);
            }

            else {
                context.startService(intent);
            }

        }
    }

    /**
     * Compares case-insensitively against each localized command string in order and returns the
     * first match, for example a message equal to cmd_lock in any letter case yields LockDevice;
     * no match leaves DoNothing. The raw command is logged at error level first.
     */
    private RemoteCommand getCommand(String command) {
        Log.e("Command",command);
        RemoteCommand com = RemoteCommand.DoNothing;

        if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_lock))) {
            com = RemoteCommand.LockDevice;
        } else if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_unlock))) {
            com = RemoteCommand.UnlockDevice;
        } else if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_wipe))) {
            com = RemoteCommand.WipeDevice;
        } else if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_location))) {
            com = RemoteCommand.GetLocation;
        } else if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_scream))) {
            com = RemoteCommand.ScreamAlarm;
        } else if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_lock_and_scream))) {
            com = RemoteCommand.LockAndScream;
        } else if (command.equalsIgnoreCase( BFUtils.findStringById(context, R.string.cmd_disable_anti_theft))) {
            com = RemoteCommand.DisableAntiTheft;
        }

        return com;
    }

    /**
     * Puts the acknowledgement text under the key ack and builds an HttpParcel for the SendAck
     * route with the POST method.
     */
    private void sendAcknowledgement(String ack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ack", ack);

        new HttpParcel(HttpRoute.SendAck, params, HttpMethod.post);
    }
}
