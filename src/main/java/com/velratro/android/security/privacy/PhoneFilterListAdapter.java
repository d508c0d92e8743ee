package com.velratro.android.security.privacy;

import android.content.Context;

import com.velratro.android.security.wifi_protection.WifiFilterListAdapter;

/**
 * List adapter for phone numbers. WifiFilterListAdapter already binds a row of the phone filter
 * ids (number text, delete button tagged with the item), so this is the same adapter.
 */
public class PhoneFilterListAdapter extends WifiFilterListAdapter {

    public PhoneFilterListAdapter(Context context) {
        super(context);
    }
}
