/*
 * Decides for each screened call whether to let it through, based on the caller number and the
 * saved call filtering mode. onScreenCall starts from a response that allows the call and extracts
 * the number from a tel: handle. It then asks allowedCallFrom, which checks the whitelist or
 * blacklist stored in the privacy database. On refusal the call is rejected without a notification
 * and recorded.
 */
package com.velratro.android.security.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.PhoneAccount;

import androidx.annotation.NonNull;

import com.velratro.android.security.R;
import com.velratro.android.security.privacy.PrivacyConfig;
import com.velratro.android.security.privacy.PrivacyDBHelper;
import com.velratro.android.security.type.ActivityType;
import com.velratro.android.security.util.BFUtils;

import java.util.List;

/**
 * This class manages the functionalities related to call screening like blacklisting and whitelisting of call numbers.
 */

public class K7CallScreeningService extends CallScreeningService {
    private Context mContext;


    @Override
    public void onScreenCall(@NonNull Call.Details details) {

        mContext = getApplicationContext();
        String phoneNoFromDetails;
        // Every flag starts false, which lets the call through with its usual call log entry and
        // notification.
        CallResponse.Builder responseBuilder = new CallResponse.Builder();
        responseBuilder.setDisallowCall(false);
        responseBuilder.setRejectCall(false);
        responseBuilder.setSkipCallLog(false);
        responseBuilder.setSkipNotification(false);

        // Call direction is available only from Q; there, calls that are not incoming are allowed
        // at once. Below Q every call is filtered.
        if (BFUtils.isAtleastQ()) {
            if (details.getCallDirection() != Call.Details.DIRECTION_INCOMING) {
                CallResponse response = responseBuilder.build();
                respondToCall(details, response);
                return;
            }
        }
        // Null when the handle is missing or is not a tel: URI.
        phoneNoFromDetails = getPhoneNumberFromDetails(details);

        // A blocked call is rejected and kept out of notifications, but still appears in the call
        // log. It is also recorded in the activity log as the blocked-call text, then the number,
        // then a period.
        if (!allowedCallFrom(phoneNoFromDetails)) {
            responseBuilder.setDisallowCall(true);
            responseBuilder.setRejectCall(true);
            responseBuilder.setSkipNotification(true);
            String disallowedMessage = BFUtils.findStringById(mContext, R.string.blocked_call) + phoneNoFromDetails + ".";
            BFUtils.addLog(mContext, ActivityType.CallBlocked, disallowedMessage);
        }

        CallResponse response = responseBuilder.build();
        respondToCall(details, response);

    }

    @SuppressLint("NewApi")
    private String getPhoneNumberFromDetails(Call.Details callDetails) {
        Uri callHandle = callDetails.getHandle();
        if (callHandle != null) {
            String scheme = callHandle.getScheme();
            if (scheme != null) {
                if (scheme.equals(PhoneAccount.SCHEME_TEL)) {
                    return callHandle.getSchemeSpecificPart();
                }
            }
        }

        return null;
    }

    private boolean allowedCallFrom(String phoneNo) {
        List<String> list = null;
        PrivacyDBHelper privacyDBHelper = new PrivacyDBHelper(mContext);
        PrivacyConfig pCfg = PrivacyConfig.load(this.mContext);
        // WhiteList admits only listed numbers, BlackList admits every number except listed ones,
        // and any other mode admits every call.
        switch (pCfg.getCallFilteringMode()) {
            case WhiteList:
                list = privacyDBHelper.getAllCallWL();
                return BFUtils.phoneNumberInList(phoneNo, list);
            case BlackList:
                list = privacyDBHelper.getAllCallBL();
                return !BFUtils.phoneNumberInList(phoneNo, list);
            default:
                break;
        }
        return true;
    }

}
