/*
 * Number list screen for the blocked calls table, with its titles and blacklist icon.
 */
package com.velratro.android.security.privacy;

import com.velratro.android.security.R;

public class CallBlackListActivity extends PrivacyListActivity {

    public CallBlackListActivity() {
        super(PrivacyDBHelper.TABLE_CALL_BL, R.string.call_black_list, R.string.blocked_numbers, R.drawable.blacklist_icon);
    }
}
