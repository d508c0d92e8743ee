/*
 * Handles the app's SIM_CHANGED broadcast, which carries the new SIM's serial number and phone
 * number. It fills a fresh SIMInfo from TrustedSIMConfig with those values. If lock on SIM change
 * is enabled, the SIM is saved as current and the screen lock service starts when the SIM is not
 * trusted. With no trusted SIMs it is simply recorded as current. With trusted SIMs that do not
 * include it, the first trusted number from AntiTheftConfig gets an SMS.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.TrustedSIMConfig;
import com.velratro.android.security.antitheft.lock.ScreenLockService;
import com.velratro.android.security.util.BFUtils;

import java.util.ArrayList;

public class SIMInfoReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SIMInfoReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "Broadcast Received" + intent.getAction());
        // When BFUtils.isAtleastO() is true the receiver unregisters itself from the application
        // context; unregistering one that was not registered there throws
        // IllegalArgumentException, which is ignored.
        if (BFUtils.isAtleastO()) {
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (IllegalArgumentException e) {

            }
        }
        // Only this action is acted on; any other action ends after the unregister step.
        if (intent.getAction().equals("com.velratro.android.security.SIM_CHANGED")) {
            Log.i(LOG_TAG, "New SIM. Serial : " + intent.getStringExtra("serial_no") + ". No : " + intent.getStringExtra("phone_number"));

            TrustedSIMConfig config = TrustedSIMConfig.load(context);

            String serialNo = intent.getStringExtra("serial_no");
            String pno = intent.getStringExtra("phone_number");

            // Both values come straight from the extras and may be null if the sender omitted
            // them.
            TrustedSIMConfig.SIMInfo sim = config.getFreshSIM();
            sim.setSerialNumber(serialNo);
            sim.setPhoneNumber(pno);

            AntiTheftConfig antiTheftConfig = AntiTheftConfig.load(context);
            // The SIM is saved as current before the trust check, so it is recorded even when the
            // lock then starts.
            if (antiTheftConfig.shouldLockOnSIMChange()) {
                if(config != null) {
                    Log.v(LOG_TAG, "Saving new SIM as current SIM in Pref Store. " + sim.getPhoneNumber());
                    config.setCurrentSIM(sim);
                    config.save(context);
                    if (!config.contains(sim)) {
                        Log.v(LOG_TAG, "Current SIM not found in trusted SIM list.");
                        lockDevice(context);
                    }
                }
            }

            // With an empty trusted list the SIM is still recorded as current, even when lock on
            // SIM change is off.
            if (config.getTrustedSIMs().size() == 0) {
                Log.v(LOG_TAG, "Saving new SIM as current SIM in Pref Store.");
                config.setCurrentSIM(sim);
                config.save(context);
            }
            // The SMS alert depends only on the SIM being untrusted and does not depend on the
            // lock setting, so both can happen for one broadcast.
            if (config != null && !config.getTrustedSIMs().isEmpty() && !config.contains(sim)) {
                AntiTheftConfig atc = AntiTheftConfig.load(context);
                ArrayList<String> trustedNumbers = atc.getTrustedNumbers();

                String trustedContact = null;
                if (trustedNumbers != null && !trustedNumbers.isEmpty()) {
                    trustedContact = trustedNumbers.get(0); // Always send the message to the first trusted contact
                }
                // Sending failures are only logged; nothing is retried.
                if (trustedContact != null && !trustedContact.isEmpty()) {
                    SmsManager smsManager = SmsManager.getDefault();
                    try {
                        smsManager.sendTextMessage(trustedContact, null,
                                "This is the new SIM on " + Build.MODEL, null, null);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unable to send SMS.\n" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Locking is delegated entirely to ScreenLockService.start.
     */
    private void lockDevice(Context context) {
        ScreenLockService.start(context);
    }
}
