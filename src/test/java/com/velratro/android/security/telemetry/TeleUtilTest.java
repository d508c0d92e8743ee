/*
 * Tests TeleUtil and its helpers against a freshly reset database. setUp installs two fake
 * packages, alpha with false and beta with true as the fourth installApp argument, and the tests
 * expect these to be stored with types 0 and 1. TeleUtil stores its data asynchronously, so each
 * test polls with await until the expected rows exist. Results are then read back through offMain
 * and compared: the app list, kept state across a second store, the telemetry field list, the
 * removal of one event type, app labels and the OS name in the device report.
 */
package com.velratro.android.security.telemetry;

import static com.velratro.android.security.app_management.AppTestSupport.installApp;
import static com.velratro.android.security.db_manager.DbTestSupport.await;
import static com.velratro.android.security.db_manager.DbTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;

import com.velratro.android.security.db_manager.DbTestSupport;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.db_manager.entities.EventMaster;
import com.velratro.android.security.db_manager.entities.EventURLDetails;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeleUtilTest {
    private Context context;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DbTestSupport.resetDatabase();
        helper = new DatabaseHelper(context);
        installApp(context, "com.example.alpha", "Alpha", 10101, false, 10);
        installApp(context, "com.example.beta", "Beta", 10102, true, 10);
    }

    @Test
    public void installedAppsAreStoredAndReadBack() throws Exception {
        new TeleUtil(context).storeAppData();
        // beta is installed last, so waiting for its row is taken as a sign that the app list has
        // been written.
        await(() -> helper.fetchByPckName("com.example.beta") != null);
        Map<String, ApplistDetails> changed = new HashMap<>();
        // Rows are indexed by package name so that assertions do not depend on the order in which
        // fetchByStatus returns them.
        for (ApplistDetails app : offMain(helper::fetchByStatus)) {
            changed.put(app.getPackageName(), app);
        }
        ApplistDetails alpha = changed.get("com.example.alpha");
        assertEquals("Alpha", alpha.getAppName());
        // A newly stored app is expected to have version "1.0", type 0 for alpha and a mod status
        // of 3.
        assertEquals("1.0", alpha.getVersion());
        assertEquals(0, alpha.getType());
        assertEquals(3, alpha.getModStatus());
        assertEquals(1, changed.get("com.example.beta").getType());
    }

    @Test
    public void storingAgainAddsNewAppsAndKeepsStoredState() throws Exception {
        new TeleUtil(context).storeAppData();
        await(() -> helper.fetchByPckName("com.example.alpha") != null);
        offMain(() -> {
            // The stored state of alpha is changed to 1 and 1 before a third app is installed and
            // the list is stored again.
            helper.updateAppDetails("com.example.alpha", 1, 1);
            return null;
        });
        installApp(context, "com.example.gamma", "Gamma", 10103, false, 10);
        new TeleUtil(context).storeAppData();
        // The second store must add gamma while leaving alpha's changed mod status and status at 1
        // and not resetting them.
        await(() -> helper.fetchByPckName("com.example.gamma") != null);
        ApplistDetails alpha = offMain(() -> helper.fetchByPckName("com.example.alpha"));
        assertEquals(1, alpha.getModStatus());
        assertEquals(1, alpha.getStatus());
    }

    @Test
    public void fieldListIsStoredAndAFieldToggled() throws Exception {
        new TeleUtil(context).storeTeleFieldsData();
        // The field list is written asynchronously, so the test waits for a non-empty list before
        // it reads any defaults.
        await(() -> !helper.fetchTeleFields().isEmpty());
        Map<String, TeleFieldsList> fields = fields();
        // The defaults expected are: perLoc visible, uniqueID hidden and deviceRooted enabled.
        assertTrue(fields.get("perLoc").getVisibility());
        assertFalse(fields.get("uniqueID").getVisibility());
        assertTrue(fields.get("deviceRooted").getFieldStatus());

        // called from the main thread, as the settings list does
        helper.updateFieldStatus("perLoc", false);
        await(() -> !fields().get("perLoc").getFieldStatus());
        assertTrue(fields().get("deviceRooted").getFieldStatus());
    }

    @Test
    public void pendingDataOfOneTypeIsDeleted() throws Exception {
        // The insert ids are returned as long and cast to int. There are two EventMaster rows, one
        // of type "url" and one of type "scan", and each gets one blocked-URL detail row.
        final int[] ids = offMain(() -> new int[]{
                (int) helper.insertIntoEventMaster(new EventMaster(1, "", 2, "url", "", "", "1")),
                (int) helper.insertIntoEventMaster(new EventMaster(2, "", 2, "scan", "", "", "1"))});
        offMain(() -> {
            helper.insertEventsBlockedURL(new EventURLDetails(ids[0], 1, "http://bad.example", "t", "Chrome"));
            helper.insertEventsBlockedURL(new EventURLDetails(ids[1], 2, "http://other.example", "t", "Chrome"));
            return null;
        });
        // Deleting "url" must remove the url master row and its detail row, while the scan master
        // row and its detail remain.
        new TeleUtil(context).deletePendingTeleData("url");
        await(() -> helper.getEventMasterIdsByType("url").isEmpty());
        await(() -> helper.fetchBlockedURLs().size() == 1);
        assertEquals("http://other.example", offMain(helper::fetchBlockedURLs).get(0).getUrlName());
        assertEquals(1, offMain(() -> helper.getEventMasterIdsByType("scan")).size());
    }

    @Test
    public void appNameIsReadFromAPlainOrAStyledLabel() throws Exception {
        // The package is reinstalled with a SpannableString label, and getAppName must still
        // return the plain text "Styled".
        PackageInfo styled = installApp(context, "com.example.styled", "Styled", 10103, false, 10);
        styled.applicationInfo.nonLocalizedLabel = new SpannableString("Styled");
        shadowOf(context.getPackageManager()).installPackage(styled);
        assertEquals("Alpha", new TeleUtil(context).getAppName("com.example.alpha"));
        assertEquals("Styled", new TeleUtil(context).getAppName("com.example.styled"));
    }

    /**
     * The map is rebuilt from the database on every call, so await in the toggle test sees the
     * current stored state each time.
     */
    private Map<String, TeleFieldsList> fields() throws Exception {
        Map<String, TeleFieldsList> byName = new HashMap<>();
        for (TeleFieldsList field : offMain(helper::fetchTeleFields)) {
            byName.put(field.getFieldName(), field);
        }
        return byName;
    }

    @Test
    public void theDeviceReportNamesTheOsByItsVersionCode() throws Exception {
        // A device names each network type; the host's default entries have no name.
        for (String name : new String[]{"MOBILE", "WIFI"}) {
            int type = name.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false);
            // mTypeName is set by reflection because the info built by
            // ShadowNetworkInfo.newInstance carries no type name.
            ReflectionHelpers.setField(info, "mTypeName", name);
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
        }
        // The device info is collected through offMain and converted with an empty field set and
        // an empty JSON object. The OS name is expected to be "Android" followed by the version
        // code name of the SDK that Robolectric emulates.
        JSONObject report = FieldsListHelper.toJSON(offMain(() -> new DeviceInfoHelper(context).getAllDeviceInfo()), new HashSet<>(), new JSONObject());
        assertEquals("Android VANILLA_ICE_CREAM", report.getString("osName"));
    }
}
