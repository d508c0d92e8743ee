/*
 * Shows and edits the extra anti-theft settings held in an AntiTheftConfig: lock screen message,
 * lock on restart, wipe on repeated wrong PIN, lock on SIM change, SMS commands, PIN prompt and
 * location service. The config is loaded once in onCreate and copied into the views in onResume.
 * In onPause it is copied back and saved, but only while protection is enabled; a few listeners
 * also change it at once. The location toggle depends on whether the GPS provider is on and on
 * cached foreground and background grant flags. checkPermission, the permission slider result and
 * runtime permission results keep those flags current. Turning on lock features may lead to the
 * overlay permission screen, and adding trusted numbers first asks for contacts access.
 */
package com.velratro.android.security.antitheft;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.velratro.android.security.K7AlertDialog;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.permission_slider.PermissionSliderActivity;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.service.LocationFetch;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.util.ArrayList;

/**
 * This class presents UI for changing more anti theft settings
 */
public class TheftProtectionMoreSettingsActivity extends K7Activity {
    private Context mContext;
    private Activity mActivity;
    private EditText mLockScreenMsg;
    private ToggleButton mLockOnRestartToggle;
    private ToggleButton mWipeDeviceOnTenWrongPIN;
    private ToggleButton mLockOnSIMChangeToggle;
    private ToggleButton mToggleSMSCommand;
    private ToggleButton mToggleLocationService;
    private ToggleButton mPINPromptStatus;
    /**
     * Holds the settings this screen edits; listeners change it in memory, while onPause and the
     * SIM-change listener write it out with save.
     */
    private AntiTheftConfig mConfig = null;
    private LocationManager mLocationManager;
    /**
     * Request code for runtime location permission requests, matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_REQ_CODE = 101;
    /**
     * Request code for contacts access, which must be granted before AddTrustedNumbersActivity is
     * opened.
     */
    private final int PERMISSION_REQ_CODE_SMS = 102;
    /**
     * onActivityResult starts a location update whenever a result arrives with this code.
     */
    private final int GPS_REQ_CODE = 103;
    /**
     * Location permission checked before Q; from Q on permissionsQ is used in its place.
     */
    private final  String[] permissionP = {ACCESS_COARSE_LOCATION};
    private final  String[] permissionsQ = {ACCESS_BACKGROUND_LOCATION};
    /**
     * Holds a single entry, so the checks that look at a second entry in onAddTrustedNumberClicked
     * and the SMS result fall back to the first alone.
     */
    private final String[] smspermissions= new String[]{READ_CONTACTS};
    /**
     * Cached grant state for location, read by the location toggle listener and onResume instead
     * of being checked live each time.
     */
    private boolean foreground = false, background = false;
    View parentLayout=null;
    /**
     * Wires the views to the loaded config. The location toggle gets its starting state before its
     * listener is attached, so that first setChecked call does not start the permission flow.
     * Later setChecked calls in onResume do reach the listeners, because CompoundButton calls its
     * listener whenever the checked state changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theft_protection_more_settings);
        mContext = this;
        mActivity = this;
        parentLayout = findViewById(android.R.id.content);
        // Loaded once here; onResume reads values from this same object rather than from storage.
        mConfig = AntiTheftConfig.load(mContext);
        mPINPromptStatus = findViewById(R.id.anti_theft_pin_prompt_status);
        mLockScreenMsg = findViewById(R.id.custom_lock_screen_msg);
        mLockOnRestartToggle = findViewById(R.id.lock_on_restart_toggle);
        mWipeDeviceOnTenWrongPIN = findViewById(R.id.wipe_on_wrong_password);
        mLockOnSIMChangeToggle = findViewById(R.id.lock_on_sim_change_toggle);
        mToggleSMSCommand = findViewById(R.id.toggle_sms_commands);
        mToggleLocationService = findViewById(R.id.location_service_toggle);
        if (mToggleSMSCommand != null) {
            mToggleSMSCommand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (mConfig != null) {
                        mConfig.setSMSCommandsStatus(isChecked);
                        if (isChecked) {
                            // Turning SMS commands on with no trusted numbers is refused: a dialog
                            // explains why and the toggle is reset, which runs this listener again
                            // with false and stores false.
                            if (!mConfig.isTrustedNumbersAvailable()) {
                                K7AlertDialog dlg = K7AlertDialog.createK7AlertDialog(mContext);
                                dlg.setTitle(BFUtils.findStringById(mContext, R.string.sms_command_alert_title));
                                dlg.setMessage(BFUtils.findStringById(mContext, R.string.sms_command_alert_message));
                                dlg.setNeutralButton(BFUtils.findStringById(mContext, R.string.ok), null);
                                dlg.show();
                                mToggleSMSCommand.setChecked(false);
                            }
                        }
                    }
                }
            });
        }
        // Must run before the GPS check below, which reads foreground to decide whether the stored
        // location setting is shown.
        checkPermission();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off the toggle starts unchecked whatever the stored setting says.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (mToggleLocationService != null) {
                mToggleLocationService.setChecked(false);
            }
        } else {
            if (mToggleLocationService != null) {
                // Only with a foreground grant is the stored setting shown; without one the toggle
                // keeps the state from its layout.
                if (foreground) {
                    boolean checked = mConfig.isLocationServiceEnable();
                    mToggleLocationService.setChecked(checked);
                }
            }
        }
        if (mLockOnSIMChangeToggle != null) {
            mLockOnSIMChangeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unlike most toggles, this one saves at once, then stops AppInstallService
                    // and starts it again.
                    mConfig.setLockOnSIMChange(mLockOnSIMChangeToggle.isChecked());
                    mConfig.save(mContext);
                    Intent serviceIntent = new Intent(mContext, AppInstallService.class);
                    stopService(serviceIntent);
                    // From O on, background service starts are restricted, so
                    // startForegroundService is used there.
                    if (BFUtils.isAtleastO()) {
                        mContext.startForegroundService(serviceIntent);
                    } else {
                        mContext.startService(serviceIntent);
                    }
                    // isPressed is true only while the user is touching the button, so the overlay
                    // prompt is skipped when onResume sets the state in code.
                    if (buttonView.isPressed()) {
                        showDrawOverOtherAppsPrompt(isChecked);
                    }
                }
            });
        }
        if (mLockOnRestartToggle != null) {
            mLockOnRestartToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        showDrawOverOtherAppsPrompt(isChecked);
                    }

                }
            });
        }
        if (mToggleLocationService != null) {
            mToggleLocationService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state is stored in memory first; if a permission or GPS check later
                    // fails, the flow unchecks the toggle, which comes back here with false.
                    mConfig.setLocationServiceEnable(isChecked);
                    if (isChecked) {
                        // Without a background grant the permission slider is started; with one,
                        // only GPS being off needs attention.
                        if (!background) {
                            permissionSlider();
                        } else {
                            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                showGpsAlert();
                            }
                        }

                    }
                }
            });
        }
        showPermissionWarning();
    }

    /**
     * Asks for the draw-over-other-apps permission only when a setting was turned on, the device
     * runs Q or later and the app cannot already draw overlays. In any other case it returns with
     * no dialog.
     */
    private void showDrawOverOtherAppsPrompt(boolean isChecked) {
        if (!isChecked) {
            return;
        }
        if (!BFUtils.isAtleastQ()) {
            return;
        }
        if (Settings.canDrawOverlays(mContext)) {
            return;
        }
        K7AlertDialog dlg = K7AlertDialog.createK7AlertDialog(mContext);
        dlg.setTitle(BFUtils.findStringById(mContext, R.string.can_draw_other_app_alert_title));
        dlg.setMessage(BFUtils.findStringById(mContext, R.string.can_draw_other_app_alert_message));
        dlg.setNegativeButton(BFUtils.findStringById(mContext, R.string.cancel), null);
        dlg.setPositiveButton(BFUtils.findStringById(mContext, R.string.setting), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package: URI opens the overlay page for this app alone rather than the list
                // of all apps.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1121);
            }
        });
        dlg.show();
        return;
    }

    /**
     * Shows the warning layout and its icon together when the helper reports a problem with the
     * listed permissions, and hides both otherwise. From Q on, background location replaces coarse
     * location in the list; camera is checked on every version.
     */
    private void showPermissionWarning() {
        String[] permisions = new String[]{
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
        };
        String[] permisionsQ = new String[]{ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA};

        if (BFUtils.isAtleastQ()) {
            permisions = permisionsQ;
        }
        LinearLayout warningLayout = findViewById(R.id.layout_permission_warning);
        LinearLayout autoreset = findViewById(R.id.layoutautoreset);
        ImageView warningImage = findViewById(R.id.img_permission_warning);
        boolean isShow = BFUtils.isShowPermissionWarning(mContext, permisions);
        if (!isShow) {
            warningLayout.setVisibility(View.GONE);
        } else {
            warningLayout.setVisibility(View.VISIBLE);
        }
        if (isShow) {
            warningImage.setVisibility(View.VISIBLE);
        } else {
            warningImage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system App info page for this app, built from the package URI scheme and the
     * package name, where the user can grant what was refused.
     */
    public void onGoSettingsClicked(View view) {
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Called from onCreate and again on each onResume, so the cached flags follow grants changed
     * in system settings.
     */
    private void checkPermission() {
        // Before Q, background location comes with foreground
        // location, so background follows it. If foreground is denied, background is left
        // unchanged.
        foreground = ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (foreground) {
            if (BFUtils.isAtleastQ()) {
                background = ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else {
                background = true;
            }
        }

    }

    /**
     * Handles the permission slider's result, request code 112 as sent by permissionSlider, and
     * the GPS request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 112:
                // A missing result Intent leaves the toggle and the config untouched.
                if (data == null)
                    return;
                // The slider's result carries each permission's outcome as an int extra keyed by
                // the permission name it asked for (background location from Q on, coarse before).
                // A missing extra defaults to PERMISSION_DENIED, so it counts as
                // not granted.
                foreground = (data.getIntExtra(BFUtils.isAtleastQ() ? ACCESS_BACKGROUND_LOCATION : ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED) == PackageManager.PERMISSION_GRANTED);
                // With the permission granted, LocationFetch starts location updates right away.
                if (foreground) {
                    LocationFetch locationFetch = new LocationFetch(mContext, mActivity);
                    locationFetch.startLocationUpdate();
                }
                // A refused grant or GPS being off turns the feature off in both the toggle and
                // the config.
                if (!foreground || !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mToggleLocationService.setChecked(false);
                    mConfig.setLocationServiceEnable(false);
                }
                break;
            case GPS_REQ_CODE:
                // A result with this code starts location updates whatever resultCode says.
                LocationFetch locationFetch = new LocationFetch(mContext, this);
                locationFetch.startLocationUpdate();
                break;
        }

    }

    /**
     * Handles runtime permission answers. For location, results are read in order, and a refused
     * coarse or fine entry ends the loop at once, so no later entries are read. The flags are only
     * raised here, never cleared, so values from checkPermission stay unless a grant raises them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(ACCESS_COARSE_LOCATION) || permissions[i].equals(ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        foreground = true;
                    } else {
                        break;
                    }
                } else if (BFUtils.isAtleastQ()) {
                    if (permissions[i].equals(ACCESS_BACKGROUND_LOCATION))
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            background = true;
                            foreground = true;
                        }
                } else {
                    // Before Q, any other entry gives background only if foreground was already
                    // true, from earlier in the loop or from before.
                    if (foreground) {
                        background = true;
                    }
                }
            }
            if (foreground) {
                LocationFetch locationFetch = new LocationFetch(mContext, mActivity);
                locationFetch.startLocationUpdate();
            }
            // Same ending as the slider result: a refused grant or GPS being off switches the
            // feature off.
            if (!foreground || !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mToggleLocationService.setChecked(false);
                mConfig.setLocationServiceEnable(false);
            }

        } else if (requestCode == PERMISSION_REQ_CODE_SMS && grantResults.length > 0) {
            // An empty result array is skipped by the check above. Otherwise the first result must
            // be granted, and a second one only if it exists; with the single contacts permission
            // in smspermissions, grantResults[0] alone decides.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Intent ii = new Intent(mContext, AddTrustedNumbersActivity.class);
                startActivity(ii);
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.perm_security), Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Collects the location permissions that are neither granted nor marked in the preference
     * store under PERMISSIONS_STATUS. It hands those to PermissionSliderActivity; if none are left
     * to ask for and the combined check still is not PERMISSION_GRANTED, it turns the feature off
     * with a toast.
     */
    private void permissionSlider() {
        ArrayList<String> missingPermissions = new ArrayList<>();
        String[] permissions = permissionP;
        if (BFUtils.isAtleastQ()) {
            permissions = permissionsQ;
        }

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                // A permission flagged true in the preference store is left out of the request
                // even though it is not granted.
                if (!BFUtils.loadBooleanFromPrefStore(mContext, K7Application.PERMISSIONS_STATUS, permission)) {
                    missingPermissions.add(permission);
                }
            }
        }
        // Example: on Q with background location granted, nothing is missing; if the helper then
        // returns PERMISSION_GRANTED, neither branch runs and the toggle stays on.
        boolean isShowPermisionDialog = (K7Tasks.checkRequiredPermission(mContext, permissions) == PackageManager.PERMISSION_GRANTED);
        if (BFUtils.isAtleastM() && missingPermissions.size() != 0) {
            String[] permissionsToRequest = missingPermissions.toArray(new String[missingPermissions.size()]);
            Intent ii = new Intent(this, PermissionSliderActivity.class);
            // The slider takes the names to ask for from the required_permissions extra and
            // answers through onActivityResult with code 112.
            ii.putExtra("required_permissions", permissionsToRequest);
            startActivityForResult(ii, 112);
        }  else if (!isShowPermisionDialog) {
            Toast.makeText(mContext, getResources().getString(R.string.perm_denied), Toast.LENGTH_LONG).show();
            mToggleLocationService.setChecked(false);
            mConfig.setLocationServiceEnable(false);
        }
    }

    /**
     * Requests the permissions in permissionsQ through the system dialog with PERMISSION_REQ_CODE,
     * so the answers land in onRequestPermissionsResult. When the system says a rationale should
     * be shown, a dialog explains the need first, with its text chosen for Q or earlier. Grant
     * then makes the request, and Cancel unchecks the location toggle.
     */
    private void locationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (K7Tasks.checkRequiredPermission(mContext, permissionsQ) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsQ[2])) {
                    String message = null;
                    if (BFUtils.isAtleastQ()) {
                        message = getResources().getString(R.string.antitheft_perm_q);
                    } else {
                        message = getResources().getString(R.string.antitheft_perm_p);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.need_permission));
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissionsQ, PERMISSION_REQ_CODE);
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            mToggleLocationService.setChecked(false);
                        }
                    });
                    builder.show();
                } else {
                    requestPermissions(permissionsQ, PERMISSION_REQ_CODE);
                }
            }
        }
    }

    /**
     * Copies every stored setting into its view each time the screen comes back. Each setChecked
     * that changes a toggle's state runs its listener. The SIM-change listener then saves and
     * restarts the service, and turning the location toggle on can start the permission flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mConfig != null) {
            if (mLockScreenMsg != null) {
                mLockScreenMsg.setText(mConfig.getLockScreenMsg());
            }
            if (mLockOnRestartToggle != null) {
                mLockOnRestartToggle.setChecked(mConfig.shouldLockOnRestart());
            }
            if (mWipeDeviceOnTenWrongPIN != null) {
                mWipeDeviceOnTenWrongPIN.setChecked(mConfig.shouldWipeDeviceOnRepeatedWrongPIN());
            }
            if (mLockOnSIMChangeToggle != null) {
                mLockOnSIMChangeToggle.setChecked(mConfig.shouldLockOnSIMChange());
            }
            if (mToggleSMSCommand != null) {
                mToggleSMSCommand.setChecked(mConfig.isSMSCommandsEnabled());
            }
            if (mPINPromptStatus != null) {
                mPINPromptStatus.setChecked(mConfig.shouldAskForPIN());
            }
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (mToggleLocationService != null) {
                    mToggleLocationService.setChecked(false);
                }
            } else {
                if (mToggleLocationService != null) {
                    // GPS on is not enough: the toggle also needs the stored setting and a
                    // foreground grant, read again here. With GPS off, the toggle is always shown
                    // unchecked.
                    checkPermission();
                    boolean isEnable = mConfig.isLocationServiceEnable() && foreground;
                    mToggleLocationService.setChecked(isEnable);
                }
            }
        }
        setHelpDialogTexts(R.string.help_dlg_theft_protection_more_settings_title, R.string.help_dlg_theft_protection_more_settings_message);
    }

    /**
     * Writes the toggles and the lock screen message back to the config and saves it, but only
     * while anti-theft protection is enabled. The location setting is not copied from its toggle
     * here; the config already holds what the listeners set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mConfig != null && mConfig.isEnabled()) {
            if (mLockScreenMsg != null) {
                mConfig.setLockScreenMsg(BFUtils.getStringFromEditText(mLockScreenMsg));
            }
            if (mLockOnRestartToggle != null) {
                mConfig.setLockOnRestart(mLockOnRestartToggle.isChecked());
            }
            if (mWipeDeviceOnTenWrongPIN != null) {
                mConfig.setWipeOnRepeatedWrongPIN(mWipeDeviceOnTenWrongPIN.isChecked());
            }
            if (mToggleSMSCommand != null) {
                mConfig.setSMSCommandsStatus(mToggleSMSCommand.isChecked());
            }
            if (mLockOnSIMChangeToggle != null) {
                mConfig.setLockOnSIMChange(mLockOnSIMChangeToggle.isChecked());
            }
            if (mPINPromptStatus != null) {
                mConfig.setPINPromptStatus(mPINPromptStatus.isChecked());
            }
            mConfig.save(mContext);
        }
    }

    /**
     * Opens AddTrustedNumbersActivity directly when contacts access is already granted or the
     * device is older than M. Otherwise it requests access, first showing an explanation dialog
     * when the system asks for a rationale. A granted answer then opens the screen from
     * onRequestPermissionsResult.
     */
    public void onAddTrustedNumberClicked(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the
            // sum stays 0 only when every entry is granted; one denied entry gives -1, two give
            // -2.
            int permissionCount = 0;
            for (String perm : smspermissions) {
                permissionCount += ActivityCompat.checkSelfPermission(mContext, perm);
            }
            if (permissionCount != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(smspermissions[0])
                        || (smspermissions.length > 1 && shouldShowRequestPermissionRationale(smspermissions[1]))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.need_permission));
                    builder.setMessage(getResources().getString(R.string.perm_contact));
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(smspermissions, PERMISSION_REQ_CODE_SMS);
                            }
                        }
                    });
                    // Cancel only closes the dialog, and the user stays on this screen without the
                    // permission.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    requestPermissions(smspermissions, PERMISSION_REQ_CODE_SMS);
                }
            } else {
                Intent intent = new Intent(mContext, AddTrustedNumbersActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(mContext, AddTrustedNumbersActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the tracking web page whose address is kept in a string resource, using whatever app
     * handles ACTION_VIEW for it.
     */
    public void onGoToWebsiteClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(BFUtils.findStringById(mContext, R.string.k7_tracker_url)));
        startActivity(intent);
    }

    /**
     * Lists the SMS commands and their descriptions from resources in an info dialog with a single
     * OK button.
     */
    public void onViewCommandClicked(View v) {
        K7AlertDialog dlg = K7AlertDialog.createK7AlertDialog(mContext);
        dlg.setTitle(BFUtils.findStringById(mContext, R.string.sms_commands));
        dlg.setMessage(BFUtils.findStringById(mContext, R.string.sms_command_with_description));
        dlg.setPositiveButton(BFUtils.findStringById(mContext, R.string.ok), null);
        dlg.show();
    }

    /**
     * Shows a custom dialog asking the user to turn on location; it cannot be cancelled, so only
     * its two buttons close it. Settings opens the system location settings page; Ignore turns the
     * feature off in both the toggle and the config.
     */
    public void showGpsAlert(){
        final AlertDialog gpsAlertDialog = new AlertDialog.Builder(mContext).create();
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.k7_locationservice_pop_up, null, false);
        // The transparent window background lets the inflated layout draw its own shape, and the
        // zero spacing passed to setView removes the default padding around it.
        gpsAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gpsAlertDialog.setInverseBackgroundForced(false);
        gpsAlertDialog.setCancelable(false);
        gpsAlertDialog.setView(dialogView, 0, 0, 0, 0);
        gpsAlertDialog.show();

        if (dialogView != null) {
            Button positiveButton = dialogView.findViewById(R.id.k7_settings_button);
            if (positiveButton != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsAlertDialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            }

            Button negativeButton = dialogView.findViewById(R.id.k7_ignore_button);
            if (negativeButton != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mToggleLocationService != null) {
                            mToggleLocationService.setChecked(false);
                            mConfig.setLocationServiceEnable(false);
                        }
                        gpsAlertDialog.cancel();
                    }
                });
            }
        }
    }
}
