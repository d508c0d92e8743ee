/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed token is stored through
 * BFUtilCommon. Each incoming data message is first broadcast to the app's own UI. It is then
 * either handed to CommandProcessor, when its title has the command prefix and the loaded
 * anti-theft config is enabled, or shown as a notification. Deleted-message notices reuse the same
 * broadcast path with a fixed marker text.
 */
package com.velratro.android.security.fcm_config;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velratro.android.security.CommandProcessor;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = "FirebaseMessaging";
    private Context context;

    @Override
    public void onNewToken(@NonNull String refreshToken) {
        super.onNewToken(refreshToken);
        System.out.println("Received message " + refreshToken);
        // Stores the refreshed token under the application context rather than the service
        // instance.
        BFUtilCommon.setRegistrationId(this.getApplicationContext(),refreshToken);
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        // Cached in a field that each incoming message overwrites.
        context = this.getApplicationContext();

        if (remoteMessage == null)
            return;


        try {

            Log.i(TAG, "Received message");
            // Both values come from the data payload map, so a key absent from the payload yields
            // null rather than an exception here.
            String text = remoteMessage.getData().get("message");

            String title = remoteMessage.getData().get("title");

            // notifies the UI of the message
            displayMessage(context, text);

            // The UI broadcast above has already run, so the UI sees every message, commands
            // included. A missing or empty title is only logged. A prefixed title runs the command
            // only while anti-theft is enabled, and is otherwise dropped silently. Any other title
            // becomes a notification.
            if (title == null || title.isEmpty()) {
                Log.i(TAG, "NullPointerException..");
            } else if(isCommand(title)) {
                AntiTheftConfig mConfig = AntiTheftConfig.load(context);
                if(mConfig.isEnabled())
                    processCommand(text, context);
            } else {
                BFUtils.generateNotification(context, text, title);
            }

        }catch (NullPointerException e){
            // Catches, for example, a null text reaching replaceFirst in processCommand.
            Log.i(TAG, "NullPointerException" + e);
        }
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    public void onDeletedMessages() {

        Log.i(TAG, "Received deleted messages notification");
        // Sent as the message text so UI receivers can tell this event apart from a real message.
        String message = "gcm_deleted";
        // notifies the UI
        displayMessage(getApplicationContext(), message);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }

    private boolean isCommand(String title){
        // Case-sensitive prefix match against the message title.
        return title.startsWith("Pro32 Device");
    }

    private void processCommand(String cmd, Context context){
        // replaceFirst treats COMMAND_PREFIX as a regular expression and strips only its first
        // match before the command is dispatched.
        cmd = cmd.replaceFirst(CommandProcessor.COMMAND_PREFIX, "");
        Log.i(TAG, "Processing Command : " + cmd);
        CommandProcessor cp = new CommandProcessor();
        cp.onReceive(cmd, null, context);
    }

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public void displayMessage(Context context, String message) {
        // setPackage limits delivery to receivers inside this app's own package.
        Intent intent = new Intent("ch.bullfin.android.sound_monitor.DISPLAY_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }



}
