/*
 * Installs Alpha with two permissions and Beta with none, then opens AppPermissionsScanActivity
 * and checks each row's detail text. It also checks that clicking Alpha's row starts a screen
 * carrying Alpha's K7AppProfile.
 */
package com.velratro.android.security.app_management;

import static com.velratro.android.security.app_management.AppTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velratro.android.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionsScanActivityTest {

    @Test
    public void eachAppIsListedWithItsPermissions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Permissions are expected without the "android.permission." prefix, one per line, in the
        // order they were requested.
        installApp(context, "com.example.alpha", "Alpha", 10101, false, 10,
                "android.permission.CAMERA", "android.permission.READ_CONTACTS");
        // With no permissions given, AppTestSupport stores null, which the row shows as "No
        // permissions requested".
        installApp(context, "com.example.beta", "Beta", 10102, false, 10);

        AppPermissionsScanActivity activity = Robolectric.buildActivity(AppPermissionsScanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_list);
        List<String> names = AppListActivityTest.names(list);
        assertEquals("CAMERA\nREAD_CONTACTS", detail(list, names.indexOf("Alpha")));
        assertEquals("No permissions requested", detail(list, names.indexOf("Beta")));

        shadowOf(list).performItemClick(names.indexOf("Alpha"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The clicked app travels as a K7AppProfile parcelable under "app_profile".
        K7AppProfile profile = opened.getParcelableExtra("app_profile");
        assertEquals("com.example.alpha", profile.getPackageInfo().packageName);
    }

    /**
     * Reads the detail line of one row, built the same way as the names helper builds rows.
     */
    private static String detail(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.app_list_item_detail)).getText().toString();
    }
}
