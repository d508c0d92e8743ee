/*
 * Binds PrivacyListActivity to the SMS allow-list table TABLE_SMS_WL with its title, label and
 * icon.
 */
package com.velratro.android.security.privacy;

import com.velratro.android.security.R;

public class SmsWhiteListActivity extends PrivacyListActivity {

    public SmsWhiteListActivity() {
        super(PrivacyDBHelper.TABLE_SMS_WL, R.string.sms_white_list, R.string.allowed_numbers, R.drawable.whitelist_icon);
    }
}
