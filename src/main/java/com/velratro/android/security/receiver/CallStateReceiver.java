/*
 * Rejects ringing calls from numbers the privacy settings do not allow. This happens only on
 * devices older than Nougat, where the receiver reacts to phone-state broadcasts. When the state
 * is ringing, allowedCallFrom checks the caller against the blacklist or whitelist filtering mode.
 * A rejected call is ended through the hidden getITelephony method, reached by reflection, and
 * recorded as a blocked-call activity. onReceive stores the context and the number in fields so
 * the helpers can use them.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.velratro.android.security.R;
import com.velratro.android.security.privacy.PrivacyConfig;
import com.velratro.android.security.privacy.PrivacyDBHelper;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.util.BFUtils;

import java.lang.reflect.Method;

/**
 * Detects phone call events.
 */
public class CallStateReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "CallStateReceiver";
    /**
     * Set on each onReceive call and read by rejectCall for the blocked-call log text.
     */
    private String mPhoneNo;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.v(LOG_TAG, "Broadcast Received : " + intent.getAction());

        // On Nougat and later the receiver does nothing.
        if (BFUtils.isAtleastN()) {// Checking whether Device version larger than or equal to Nougat
            return;
        }
        if (!intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return;
        }
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        mPhoneNo = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // If incoming
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            // Incoming call from the mPhoneNo
            Log.i(LOG_TAG, "Incoming call from " + mPhoneNo);

            if (!allowedCallFrom(mPhoneNo)) // Not allowed
                // Reject call
                rejectCall(context);
        }
    }

    // Rejects call
    private void rejectCall(Context context) {
        Log.i(LOG_TAG, "Trying to auto reject call");

        try {
            // TelephonyService is a private API hence invoking its method via Reflection
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The class is looked up from the runtime TelephonyManager object so that its declared
            // getITelephony method can be found.
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony iTel = (ITelephony) m.invoke(tm);

            // End the phone call
            iTel.endCall();
            // The activity log entry is written only after endCall returns. Any reflection or call
            // failure drops into the catch, and nothing is logged.
            BFUtils.addLog(context, ActivityType.CallBlocked, BFUtils.findStringById(context, R.string.blocked_call) + mPhoneNo + ".");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Private API failed" + e.getMessage());
        }
    }

    // Checks if call is allowed from the specified caller
    private boolean allowedCallFrom(String callerNo) {
        PrivacyDBHelper db = new PrivacyDBHelper(context);
        PrivacyConfig config = PrivacyConfig.load(context);

        switch (config.getCallFilteringMode()) {
            case BlackList:
                return !BFUtils.phoneNumberInList(callerNo, db.getAllCallBL());
            case WhiteList:
                return BFUtils.phoneNumberInList(callerNo, db.getAllCallWL());
            default:
                return true;
        }
    }
}
