/*
 * Screens incoming SMS broadcasts. Each PDU is decoded and handled as its own message. A body
 * starting with "Pro32 Device " in any case is a remote command: with SMS commands enabled, it is
 * aborted from further delivery and, for an enabled anti-theft config and a trusted sender, run by
 * CommandProcessor and acknowledged. Other messages pass through the privacy filter. Messages it
 * rejects are aborted, deleted from the SMS provider, deleted again 10 seconds later by
 * deleteBlockedMessage, and logged. The context field set in onReceive is shared by every helper
 * and the delayed runnable.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.velratro.android.security.CommandProcessor;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.privacy.PrivacyConfig;
import com.velratro.android.security.privacy.PrivacyDBHelper;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.util.BFUtils;

public class SMSReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SMSReceiver";

    /**
     * Set on each onReceive and read later by the delayed runnable.
     */
    private Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "Broadcast Received" + intent.getAction());
        this.context = context;
        if (intent.getAction() != null && intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                decodeMessages(bundle);
            }
        }
    }

    private void decodeMessages(Bundle bundle) {
        try {
            // The "pdus" extra holds raw PDU byte arrays; a missing extra or bad element throws,
            // is logged, and skips the remaining PDUs of the batch. Parts of a multipart message
            // are handled separately.
            Object[] pdus = (Object[]) bundle.get("pdus");
            Log.v(LOG_TAG, "Got " + pdus.length + " messages");
            for (Object pdu : pdus) {
                byte[] pduArray = (byte[]) pdu;
                handleMessage(SmsMessage.createFromPdu(pduArray));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not decode message " + e.getMessage());
        }
    }

    private void handleMessage(SmsMessage msg) {
        Log.i(LOG_TAG, "Message Received from " + msg.getOriginatingAddress() + ".Message Content : " + msg.getMessageBody());
        // With SMS commands disabled, a command-shaped message falls through to the privacy filter
        // below; with them enabled it is aborted even if the sender is not trusted. abortBroadcast
        // only takes effect for ordered broadcasts.
        if (isCommand(msg) && AntiTheftConfig.load(context).isSMSCommandsEnabled()) {
            //Don't send message to inbox... abort broadcast to intent filter...
            abortBroadcast();
            AntiTheftConfig antitheftConfig = AntiTheftConfig.load(context);
            if (antitheftConfig != null && antitheftConfig.isEnabled()
                    && antitheftConfig.isTrustedNumber(msg.getOriginatingAddress())) {
                processSmsCommand(msg);
                sendAcknowledgement(msg.getOriginatingAddress());
            }
        } else if (!allowedSMSFrom(msg.getOriginatingAddress())) {
            // Deletion matches on body and address; the same delete repeats after 10000 ms through
            // deleteBlockedMessage, which reads the blockedMessage field set just below.
            abortBroadcast();
            //Delete the sms from inbox
            this.blockedMessage = msg;
            Log.i(LOG_TAG, "Trying to delete message");
            Log.i(LOG_TAG, "body=" + msg.getMessageBody() + " and date="
                    + msg.getTimestampMillis());
            Uri deleteUri = Uri.parse("content://sms");
            int count = context.getContentResolver().delete(deleteUri,
                    "body=? and address=?",
                    new String[] { msg.getMessageBody(), msg.getOriginatingAddress() });
            Log.i(LOG_TAG, "Deleted " + count + " rows");
            // A Handler created here posts to the looper of the thread running onReceive.
            Handler mHandler = new Handler();
            mHandler.postDelayed(deleteBlockedMessage, 10000);
            BFUtils.addLog(context, ActivityType.SMSBlocked, BFUtils.findStringById(context, R.string.blocked_sms)
                    + msg.getOriginatingAddress());
        }
        //Let otherbroadcast receivers receive the broadcast based on their priority. Do nothing here.
    }

    /**
     * The acknowledgement text comes from resources; any sending failure is only logged.
     */
    private void sendAcknowledgement(String numberToSend) {
        try {
            SmsManager manager = SmsManager.getDefault();
            Resources res = context.getResources();
            manager.sendTextMessage(numberToSend, null, res.getString(R.string.sms_command_ack),
                    null, null);
        } catch (Exception e) {
            Log.v(LOG_TAG, "Could not send SMS.");
        }
    }

    /**
     * Compares in upper case, so "pro32 device lock" matches; the trailing space is part of the
     * prefix, so a body of exactly "Pro32 Device" does not.
     */
    private boolean isCommand(SmsMessage msg) {
        String command = "Pro32 Device ".toUpperCase();
        String sms = msg.getMessageBody().toUpperCase();
        if (sms.startsWith(command)) {
            return true;
        }
        return false;
    }

    private void processSmsCommand(SmsMessage msg) {
        String message = msg.getMessageBody();
        // The (?i) flag removes the first case-insensitive prefix, turning "pro32 device LOCK"
        // into "LOCK".
        String command = message.replaceFirst("(?i)Pro32 Device ", "");
        Log.i(LOG_TAG, "Processing Command : " + command);
        new CommandProcessor().onReceive(command, msg.getOriginatingAddress(), context);
    }

    /**
     * The non-numeric rule is checked before the filtering mode; WhiteList allows only listed
     * numbers, BlackList rejects listed ones, and any other mode allows everything.
     */
    private boolean allowedSMSFrom(String phoneNo) {
        PrivacyDBHelper helper = new PrivacyDBHelper(context);
        PrivacyConfig pc = PrivacyConfig.load(context);
        if (pc.isBlockSmsFromNonNumeric() && isNonNumeric(phoneNo)) {
            return false;
        }
        switch (pc.getSmsFilteringMode()) {
            case WhiteList:
                return BFUtils.phoneNumberInList(phoneNo, helper.getAllSMSWL()); // Whitelist
            case BlackList:
                return !BFUtils.phoneNumberInList(phoneNo, helper.getAllSMSBL()); // Blacklist
            default:
                return true;
        }
    }

    /**
     * Plus signs and spaces are stripped before the digit test, so "+12 345" becomes "12345" and
     * counts as numeric, while letters or dashes make it non-numeric.
     */
    private boolean isNonNumeric(String phoneNo) {
        phoneNo = phoneNo.replace("+", "");
        phoneNo = phoneNo.replace(" ", "");
        return !phoneNo.matches("\\d+");
    }

    /**
     * Read by the runnable when it runs, so it sees whichever blocked message was stored most
     * recently.
     */
    SmsMessage blockedMessage = null;
    Runnable deleteBlockedMessage = new Runnable() {
        @Override
        public void run() {
            // Only SQLiteException is caught here; it is logged and the delete is not retried.
            try {
                Log.i(LOG_TAG, "Trying to delete message");
                Uri deleteUri = Uri.parse("content://sms");
                Log.i(LOG_TAG, "body=" + blockedMessage.getMessageBody() + " and date="
                        + blockedMessage.getTimestampMillis());
                int count = context.getContentResolver().delete(deleteUri,
                        "body=? and address=?",
                        new String[] { blockedMessage.getMessageBody(), blockedMessage.getOriginatingAddress() });
                Log.i(LOG_TAG, "Deleted " + count + " rows");
            } catch (SQLiteException e) {
                Log.v(LOG_TAG, "SQLiteException.." + e);
            }
        }
    };

}
