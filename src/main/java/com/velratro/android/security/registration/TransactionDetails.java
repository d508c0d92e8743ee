/*
 * Parses the first purchase record, a JSON string, into static fields that any code in the process
 * can read once TransDetails has run.
 */
package com.velratro.android.security.registration;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetails {
    private static final String LOG_TAG = "Registration";
    public static String purchaseToken, orderId, productId;

    /**
     * Only element 0 is read, and a null or empty list leaves the fields unchanged. A parse error
     * on a later key keeps the keys already read, so the fields can then hold values from two
     * different purchases.
     */
    public void TransDetails(ArrayList<String> purchaseDetails) {
        if (purchaseDetails != null && purchaseDetails.size() > 0) {
            try {
                JSONObject jo = new JSONObject(purchaseDetails.get(0));
                productId = jo.getString("productId");
                purchaseToken = jo.getString("purchaseToken");
                orderId = jo.getString("orderId");
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Json error in purchase data : " + e.getMessage());
                Log.d(LOG_TAG, "Purchase Response : " + purchaseDetails.get(0));
            }
        }
    }

}
