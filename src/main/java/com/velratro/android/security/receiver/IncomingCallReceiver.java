/*
 * Screens ringing calls against the privacy filter. It reads the call state and incoming number,
 * and when allowedCallFrom rejects the number it ends the call. On Android O and later it calls
 * endCall directly on the ITelephony object obtained by reflection and logs a blocked-call entry.
 * Below O it uses rejectCall, which also finds endCall by reflection. The offhook and idle
 * branches are empty, and every exception is caught and printed.
 */
package com.velratro.android.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.velratro.android.security.R;
import com.velratro.android.security.privacy.PrivacyConfig;
import com.velratro.android.security.privacy.PrivacyDBHelper;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.util.BFUtils;

import java.lang.reflect.Method;
import java.util.List;

public class IncomingCallReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Set from the extras on each broadcast; rejectCall reads it for the log message.
     */
    private String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Bundle bundle = intent.getExtras();
            // A missing extras bundle or state throws inside the outer try, and the error is only
            // printed.
            number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

                TelephonyManager telephonyManager =
                        (TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    Class<?> c = telephonyManager.getClass();
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    // The ITelephony object is obtained before the number is checked, so a
                    // reflection failure is caught here even when no number is present.
                    ITelephony telephony = (ITelephony) m.invoke(telephonyManager); // Get the internal ITelephony object

                    // With no incoming number there is nothing to filter, and the call is left to
                    // ring.
                    if (null == number) {
                        return;
                    }

                    if (!allowedCallFrom(number)) {
                        // On Android O and later endCall is called on the object already obtained;
                        // older versions go through rejectCall's reflective lookup.
                        if (BFUtils.isAtleastO()) {
                            telephony.endCall();
                            // The blocked-call entry is written only if endCall returned without
                            // throwing.
                            BFUtils.addLog(context, ActivityType.CallBlocked, BFUtils.findStringById(context, R.string.blocked_call) + number + ".");
                        } else {
                            rejectCall(context);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Outgoing call
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            }
            //If call is idle or cut.
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Obtains the internal telephony object through getITelephony, then finds and calls its
     * endCall method by reflection. Any failure is printed, and no log entry is written.
     */
    private void rejectCall(final Context context) {
        try {
            // TelephonyService is a private API hence invoking its method via Reflection
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            Method getITelephonyMethod = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");

            getITelephonyMethod.setAccessible(true); //Make it accessible

            //Getting an instance of ITelephony and invoking endCall() on it,
            Object telephonyInteralObj = getITelephonyMethod.invoke(tm); //Invoke it

            //Get the endCall method from ITelephony
            Class telephonyInternalClass = Class.forName(telephonyInteralObj.getClass().getName()); //Get the internal class
            // getDeclaredMethod searches only the methods declared by the runtime class itself,
            // not those it inherits.
            Method endCall = telephonyInternalClass.getDeclaredMethod("endCall");  //Get the "endCall()" method

            endCall.invoke(telephonyInteralObj);
            BFUtils.addLog(context, ActivityType.CallBlocked, BFUtils.findStringById(context, R.string.blocked_call) + number + ".");

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            ex.printStackTrace();
        }
    }

    /**
     * In BlackList mode a caller is allowed unless listed. In WhiteList mode an empty list allows
     * everyone; otherwise only listed numbers are allowed. For example, with whitelist ["123"],
     * caller "456" gives false and the call is ended. Any other mode allows all calls.
     */
    private boolean allowedCallFrom(String callerNo) {
        PrivacyDBHelper db = new PrivacyDBHelper(context);
        PrivacyConfig config = PrivacyConfig.load(context);

        switch (config.getCallFilteringMode()) {
            case BlackList:
                return !BFUtils.phoneNumberInList(callerNo, db.getAllCallBL());
            case WhiteList: {
                final List<String> listWL = db.getAllCallWL();
                return listWL.size() == 0 || BFUtils.phoneNumberInList(callerNo, listWL);
            }
            default:
                return true;
        }


    }
}
