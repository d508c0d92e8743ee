/*
 * Number list screen for the allowed calls table, with its titles and whitelist icon.
 */
package com.velratro.android.security.privacy;

import com.velratro.android.security.R;

public class CallWhiteListActivity extends PrivacyListActivity {

    public CallWhiteListActivity() {
        super(PrivacyDBHelper.TABLE_CALL_WL, R.string.call_white_list, R.string.allowed_numbers, R.drawable.whitelist_icon);
    }
}
