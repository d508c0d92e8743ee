/*
 * Walks PermissionSliderActivity through the slides for the permissions passed in its intent and
 * checks the result it returns. The slider helper builds the activity with the
 * required_permissions extra. Each test then presses slide buttons or calls
 * onRequestPermissionsResult directly. Finally it reads the result code and the result intent,
 * whose extras map each permission to granted or denied, and in one case a stored preference.
 */
package com.velratro.android.security.permission_slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionSliderActivityTest {
    /**
     * Short names for the values expected as intent extras in the result.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private static PermissionSliderActivity slider(String... permissions) {
        // as on a device, there is a shared storage volume (Environment.isExternalStorageManager reads it)
        ShadowEnvironment.addExternalDir("emulated");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionSliderActivity.class)
                .putExtra("required_permissions", permissions);
        // setup() runs the activity through create, start and resume, so the first slide is
        // already on screen.
        return Robolectric.buildActivity(PermissionSliderActivity.class, intent).setup().get();
    }

    @Test
    public void eachPermissionIsRecordedAsGrantedOrSkippedAndReturned() {
        // CAMERA is granted before the activity starts, so its slide is expected to show Next
        // rather than Allow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionSliderActivity slider = slider(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        assertEquals(View.VISIBLE, slider.findViewById(R.id.btn_next).getVisibility());
        slider.findViewById(R.id.btn_next).performClick();

        assertEquals(View.VISIBLE, slider.findViewById(R.id.btn_allow).getVisibility());
        // Allow on the READ_CONTACTS slide sends a system request, which the shadow only records;
        // no answer comes back, so Skip then records the permission as denied.
        slider.findViewById(R.id.btn_allow).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(slider).getLastRequestedPermission().requestedPermissions[0]);
        slider.findViewById(R.id.btn_skip).performClick();

        assertTrue(slider.isFinishing());
        // In the extras checks below, 99 is a default that is neither granted nor denied, so a
        // missing extra fails the assertion.
        assertEquals(200, shadowOf(slider).getResultCode());
        Intent result = shadowOf(slider).getResultIntent();
        assertEquals(GRANTED, result.getIntExtra(Manifest.permission.CAMERA, 99));
        assertEquals(DENIED, result.getIntExtra(Manifest.permission.READ_CONTACTS, 99));
    }

    @Test
    public void systemAnswersAreStoredUnderTheSlidesOwnPermission() {
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Four slides in order: background location, storage, GET_ACCOUNTS and CAMERA.
        PermissionSliderActivity slider = slider(Manifest.permission.ACCESS_BACKGROUND_LOCATION, storage,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA);
        // The answer for the first slide also lists fine and coarse location; only the slide's own
        // permission, background location, is expected in the result.
        slider.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{GRANTED, GRANTED, DENIED});

        // storage from Android 11 on: all-files access is granted on a system screen
        slider.findViewById(R.id.btn_allow).performClick();
        // The storage slide is expected to open the all-files access settings screen for a result,
        // rather than a runtime permission request.
        ShadowActivity.IntentForResult allFiles = shadowOf(slider).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.intent.getAction());
        // The app-op is allowed before the result comes back, and storage is then expected as
        // GRANTED.
        shadowOf(slider.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                slider.getApplicationInfo().uid, slider.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(slider).receiveResult(allFiles.intent, Activity.RESULT_OK, null);

        // a cancelled request answers with empty arrays: nothing is recorded and the slider goes on
        slider.onRequestPermissionsResult(2, new String[0], new int[0]);
        // After the empty answer, GET_ACCOUNTS has no extra in the result. Denying CAMERA on the
        // last slide ends the slider.
        slider.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});

        assertTrue(slider.isFinishing());
        Intent result = shadowOf(slider).getResultIntent();
        assertEquals(GRANTED, result.getIntExtra(Manifest.permission.ACCESS_BACKGROUND_LOCATION, 99));
        // Coarse location was answered in the same callback but has no slide of its own, so it
        // must not appear in the result.
        assertFalse(result.hasExtra(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals(GRANTED, result.getIntExtra(storage, 99));
        assertFalse(result.hasExtra(Manifest.permission.GET_ACCOUNTS));
        assertEquals(DENIED, result.getIntExtra(Manifest.permission.CAMERA, 99));
        // denied with no rationale to show: the user is not asked again
        assertTrue(BFUtils.loadBooleanFromPrefStore(slider, K7Application.PERMISSIONS_STATUS, Manifest.permission.CAMERA));
    }
}
