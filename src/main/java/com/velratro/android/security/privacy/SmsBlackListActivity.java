/*
 * Binds PrivacyListActivity to the SMS block-list table TABLE_SMS_BL with its title, label and
 * icon.
 */
package com.velratro.android.security.privacy;

import com.velratro.android.security.R;

public class SmsBlackListActivity extends PrivacyListActivity {

    public SmsBlackListActivity() {
        super(PrivacyDBHelper.TABLE_SMS_BL, R.string.sms_black_list, R.string.blocked_numbers, R.drawable.blacklist_icon);
    }
}
