/*
 * Runs the security app's home screen. Each resume refreshes the cached permission and
 * accessibility state, removes stored threats whose app or file is gone, and reloads the feature
 * configs. It then redraws the status banner and the four feature indicators from those values.
 * enableAlerts picks one banner message by a fixed priority, and initIndicators also starts the
 * URL scanning engine or watcher service when web protection needs it. Tile handlers open feature
 * screens directly or first go through PermissionSliderActivity with request codes 111, 112 and
 * 113, whose results come back in onActivityResult; the banner and tile handlers read fields that
 * onResume loads.
 */
package com.velratro.android.security;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonSyntaxException;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.TheftProtectionActivity;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.malware_protection.ScheduledScanConfig;
import com.velratro.android.security.malware_protection.scan.ScanNowActivity;
import com.velratro.android.security.malware_protection.settings.MalwareProtectionActivity;
import com.velratro.android.security.malware_protection.threat.Threat;
import com.velratro.android.security.malware_protection.threat.ThreatDBHelper;
import com.velratro.android.security.malware_protection.threat.ThreatListActivity;
import com.velratro.android.security.malware_protection.update.MalwareUpdateActivity;
import com.velratro.android.security.malware_protection.update.UpdateInfo;
import com.velratro.android.security.permission_slider.PermissionSliderActivity;
import com.velratro.android.security.privacy.PrivacyConfig;
import com.velratro.android.security.privacy.PrivacySettingsActivity;
import com.velratro.android.security.registration.RegistrationChooserActivity;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.registration.SubscriptionExpiredActivity;
import com.velratro.android.security.registration.SubscriptionStatus;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.service.LocationFetch;
import com.velratro.android.security.type.FileType;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;
import com.velratro.android.security.web_protection.UrlWatcherService;
import com.velratro.android.security.web_protection.WebProtectionActivity;
import com.velratro.android.security.web_protection.WebProtectionConfig;
import com.velratro.android.security.web_protection.WebprotectionSettings;
import com.velratro.android.security.web_protection.scanner.NativeScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses hideHelpButton, changeDefaultFont, isAppDeviceAdmin and the engineInitialized flag without
 * declaring them, so they come from K7Activity.
 */
public class DashboardActivity extends K7Activity {
    
    public static final String WEB_PROTECTION_SHOWN = "WebProtectionShow";
    public static final String WEB_PROTECTION_SETTINGS = "WebProtectionSetting";
    private final int PERMISSION_REQ_CODE = 100;//for call and sms blocking
    /**
     * Request codes 100 to 102 are handled only in onRequestPermissionsResult; the slider flow
     * uses the separate literal codes 111 to 113.
     */
    private final int PERMISSION_REQ_CODE_ANTITHEFT = 101;
    private final int PERMISSION_REQ_CODE_HEADER = 102;// for antitheft header
    private final String LOCATION_FETCH_FUSED = "LOCATION_FETCH_FUSED";
    private final String LATTITUDE_FUSED = "LATTITUDE_FUSED";
    private final String LONGITUDE_FUSED = "LONGITUDE_FUSED";
    private boolean isSetupFinished;
    private Context mContext = null;
    /**
     * Static, so it is shared by every instance of this activity for the life of the process: once
     * initIndicators clears it, the pre-KitKat URL watcher start is not attempted again until the
     * process restarts.
     */
    private static boolean startUrlScanner = true;
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. enableAlerts uses 7 * DAYS =
     * 604,800,000 ms as the age limit for definitions.
     */
    private static long DAYS = 24 * 60 * 60 * 1000;
    /**
     * On Android N and above only contacts access is required for call filtering; below N, phone
     * state and call permissions are required as well. initIndicators and handleCallFiltering both
     * test this same set.
     */
    private final String[] call_blocker_permission =  BFUtils.isAtleastN() ? new String[]{Manifest.permission.READ_CONTACTS}
            : new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    /**
     * Chosen once at construction from the OS level; it serves both as a permission name and as
     * the extra key read back in onActivityResult case 111.
     */
    private String location = (BFUtils.isAtleastQ()) ? K7Application.LOCATION_Q_ABOVE : K7Application.LOCATION_BELOW_Q;
    /**
     * Must stay below the location field: field initializers run in textual order, so declaring
     * this first would put null in the array.
     */
    private final String[] permissions_antitheft = {location, Manifest.permission.CAMERA};
    private RegistrationStatus mRegistrationStatus;
    private AntiTheftConfig mAntiTheftConfig;
    private WebProtectionConfig mWebProtectionConfig;
    private ScheduledScanConfig mScheduledScanConfig;
    private PrivacyConfig mPrivacyConfig;
    private ImageView mMalwareProtectionIndicator;
    private ImageView mTheftProtectionIndicator;
    private ImageView mWebProtectionIndicator;
    private ImageView mPrivacyIndicator;
    private View parentLayout = null;
    private TextView mRedAlertDescription;
    /**
     * Result of K7Tasks.checkRequiredPermission over permissions_antitheft, refreshed on each
     * resume and compared against PERMISSION_GRANTED by the banner, the indicators and the theft
     * tile.
     */
    private int anti_theft_permissions;
    /**
     * Accessibility-service state cached at the last resume; it decides the web protection
     * indicator, the web tile's route and the resume-time settings prompt.
     */
    private boolean accessiblitySettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and helpers below can use the activity as a Context.
        mContext = this;
        setContentView(R.layout.dashboard);
        parentLayout = findViewById(android.R.id.content);
        // Applies the condensed bold typeface across the dashboard view tree through the inherited
        // changeDefaultFont.
        changeDefaultFont(findViewById(R.id.dashboard_root_layout), BFUtils.getTypeFaceRobotoBoldCondensed(this));
        mMalwareProtectionIndicator = findViewById(R.id.dashboard_malware_protection_indicator);
        mTheftProtectionIndicator = findViewById(R.id.dashboard_theft_protection_indicator);
        mWebProtectionIndicator = findViewById(R.id.dashboard_web_protection_indicator);
        mPrivacyIndicator = findViewById(R.id.dashboard_privacy_indicator);

        mRedAlertDescription = findViewById(R.id.dashboard_alert_message);
        hideHelpButton();
        ImageView img_k7logo = findViewById(R.id.img_k7logo);
        img_k7logo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Below M the flag keeps its default false; initIndicators reads it only together with its
        // isAtleastS check.
        if (BFUtils.isAtleastM()) {
            isSetupFinished = BFUtils.isSetupFinished(mContext);
        }

        // Starts the app-list service only when it is not already running; from O onward
        // startForegroundService is used, which obliges the service to enter the foreground soon
        // after it starts.
        if (!BFUtils.isMyServiceRunning(mContext, AppInstallService.class)) {
            Intent ApplistIntent = new Intent(mContext, AppInstallService.class);
            if (BFUtils.isAtleastO()) {
                mContext.startForegroundService(ApplistIntent);
            } else {
                mContext.startService(ApplistIntent);
            }
        }

        // Both cached values must be computed before enableAlerts and initIndicators below, which
        // read the fields instead of querying again.
        anti_theft_permissions = K7Tasks.checkRequiredPermission(mContext, permissions_antitheft);

        //accessibilty settings
        accessiblitySettings = BFUtils.isAccessibilitySettingsOn(mContext);

        //to remove application threats which are uninstalled by user.
        PackageManager packageManager = this.getPackageManager();

        // Prunes threats before enableAlerts counts them, so the banner does not report entries
        // that are already gone. Application threats are matched by their metadata against
        // installed package names, and file threats by whether their path still exists; a threat
        // whose metadata names a package missing from the installed list is deleted.
        if (packageManager != null) {
            List<PackageInfo> applications = packageManager.getInstalledPackages(0);
            List<String> installedPackages = new ArrayList<>();

            for (PackageInfo app : applications) {
                installedPackages.add(app.packageName);
            }

            ThreatDBHelper threatDBHelper = new ThreatDBHelper(mContext);
            List<Threat> threats = threatDBHelper.getAllThreats();
            if (threats.size() > 0) {
                for (Threat t : threats) {
                    if ((t.getFileType() == FileType.Application && !installedPackages.contains(t.getMetaData()))
                            || (t.getFileType() == FileType.File && !new File(t.getFile()).exists())) {
                        threatDBHelper.deleteThreat(t);
                    }
                }
            }
        }

        // Configs are reloaded on every resume so changes made in the feature screens show up;
        // enableAlerts and initIndicators read these fields, so the loads must come first.
        mScheduledScanConfig = ScheduledScanConfig.getInstance(mContext);
        mRegistrationStatus = RegistrationStatus.load(mContext);
        mWebProtectionConfig = WebProtectionConfig.load(mContext);
        mAntiTheftConfig = AntiTheftConfig.load(mContext);
        mPrivacyConfig = PrivacyConfig.load(mContext);
        enableAlerts();
        initIndicators();

        // On the first resume with a premium licence, shows K7AlertPopup once and records
        // DeviceAdminShown. Without premium the flag stays unset and the check repeats on later
        // resumes. After the flag is set, premium users on KitKat or later with the accessibility
        // service off are sent to WebprotectionSettings on every resume.
        if(!BFUtils.loadBooleanFromPrefStore(mContext, "SetupWizard", "DeviceAdminShown")){
           if(mRegistrationStatus.isPremiumActivated()){
               Intent alertPopup = new Intent(getApplication(), K7AlertPopup.class);
               startActivity(alertPopup);
               BFUtils.saveInPrefStore(mContext, "SetupWizard", "DeviceAdminShown", true);
           }
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mRegistrationStatus.isPremiumActivated()){
                //webProtect alertbox
                if(!accessiblitySettings){
                    Intent customAlertIntent = new Intent(mContext, WebprotectionSettings.class);
                    startActivity(customAlertIntent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing drawable callbacks drops the drawables' references back to their views before
        // the garbage collection request.
        unbindDrawables(findViewById(R.id.dashboard_root_layout));
        System.gc();
    }

    /**
     * Walks the tree depth-first: it clears each background drawable's callback and recurses into
     * every child, and only then removes a group's children, since removing them first would leave
     * nothing to iterate.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Sets the banner and red alert text from the first failing check, in this order: anti-theft
     * disabled, malware protection off, definitions missing or older than seven days, stored
     * threats present, web protection off, anti-theft permissions missing. If all pass, it shows
     * the secure message with an empty description. OutOfMemoryError, StackOverflowError and
     * JsonSyntaxException are logged, and the banner stays as far as it got.
     */
    private void enableAlerts() {

        try {
            UpdateInfo updateInfo = UpdateInfo.load(this);

            TextView statusMessageText = findViewById(R.id.dashboard_status_message_text);

            // If the app already holds device admin rights, the banner click enables anti-theft
            // directly, saves the config and redraws the banner and indicators; otherwise it opens
            // the theft protection screen.
            if (!mAntiTheftConfig.isEnabled()) {
                setNonSecureMessage(statusMessageText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAppDeviceAdmin()) {
                            mAntiTheftConfig.setEnabled(true);
                            mAntiTheftConfig.save(mContext);
                            enableAlerts();
                            initIndicators();
                        }else{
                            Intent intent = new Intent(mContext, TheftProtectionActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                setRedAlertDescription(BFUtils.findStringById(mContext, R.string.alert_msg_theft_protection_off));
            }
            else if (mScheduledScanConfig != null && !mScheduledScanConfig.isMalwareProtectionEnabled()) {
                setNonSecureMessage(statusMessageText, new Intent(this, MalwareProtectionActivity.class));
                setRedAlertDescription(BFUtils.findStringById(mContext, R.string.alert_msg_malware_protection_off));
            }
            else if (updateInfo == null || updateInfo.getLastUpdated_On() == 0 || (System.currentTimeMillis() - updateInfo.getLastUpdated_On()) > (7 * DAYS)) {
                setNonSecureMessage(statusMessageText, new Intent(this, MalwareUpdateActivity.class));
                setRedAlertDescription(BFUtils.findStringById(mContext, R.string.alert_msg_av_def_outdated));
            }
            else {
                // When called from onResume, this count comes after the stale entries were pruned;
                // when called from the anti-theft banner click, no pruning runs first.
                ThreatDBHelper threatDBHelper = new ThreatDBHelper(this);
                List<Threat> threats = threatDBHelper.getAllThreats();
                 if(threats.size()>0){
                    setNonSecureMessage(statusMessageText, new Intent(this, ThreatListActivity.class));
                    setRedAlertDescription(BFUtils.findStringById(mContext, R.string.alert_msg_undeleted_malwares));
                }else if(!mWebProtectionConfig.isEnabled()) {
                    setNonSecureMessage(statusMessageText, new Intent(this, WebProtectionActivity.class));
                    setRedAlertDescription(BFUtils.findStringById(mContext, R.string.alert_msg_web_protection_off));
                } else if (anti_theft_permissions != PackageManager.PERMISSION_GRANTED){
                    setPromptAntitheftPermissions(statusMessageText);
                    setRedAlertDescription(BFUtils.findStringById(mContext, R.string.alert_msg_antitheft_permission_off));
                }else {
                    setSecureMessage(statusMessageText);
                    setRedAlertDescription("");
                }
            }

            // Runs after the chain above, so for non-premium users the registration prompt
            // replaces the banner text and click listener. setOnClickListener makes the view
            // clickable again even after setSecureMessage turned that off.
            if (!mRegistrationStatus.isPremiumActivated()) {
                    setRegistrationPromptMessage(statusMessageText);
            }
        } catch (OutOfMemoryError e) {
            Log.i("K7Activity", "OutOfMemoryError" + e);
        }
        catch (StackOverflowError e){
            Log.i("K7Activity", "StackOverflowError" + e);
        }
        catch (JsonSyntaxException e){
            Log.i("K7Activity", "JsonSyntaxException" + e);
        }
    }

    /**
     * Each indicator shows on, off or disabled. Theft protection is on only when it is enabled,
     * admin rights are held, permissions are granted and, from S onward, setup is finished;
     * enabled with admin rights but missing either of the last two shows disabled. Privacy falls
     * back to disabled, never off.
     */
    private void initIndicators() {
        if (mScheduledScanConfig != null && mScheduledScanConfig.isMalwareProtectionEnabled()) {
            mMalwareProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
        } else {
            mMalwareProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_off));
        }
        if (mAntiTheftConfig != null && mAntiTheftConfig.isEnabled() && mAntiTheftConfig.isAdminRights()) {
            if (anti_theft_permissions == PackageManager.PERMISSION_GRANTED) {
                mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
                if(BFUtils.isAtleastS() && !isSetupFinished){
                    mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_disabled));
                }
            }
            else {
                mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_disabled));
            }
        } else {
            mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_off));
        }

        if (mWebProtectionConfig != null && mWebProtectionConfig.isEnabled()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if(accessiblitySettings){
                    // Because startEngineIfOff sets this flag, later resumes do not initialize the
                    // native URL engine again.
                    if (!engineInitialized) {
                        startEngineIfOff();
                    }
                    mWebProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
                }else {
                    mWebProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_off));
                }
            }else {
                // Below KitKat the URL watcher service is started at most once per process,
                // because the static flag is cleared before the start; the indicator shows on in
                // either case.
                if (startUrlScanner) {
                    startUrlScanner = false;
                    startUrlServiceIfOff();
                }
                mWebProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
            }

        } else {
            mWebProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_off));
        }
        if (mPrivacyConfig != null
                && mPrivacyConfig.isEnabled()
                && BFUtilCommon.hasRequiredPermission(mContext, call_blocker_permission)
                && BFUtilCommon.hasRequiredSettings(mContext)) {
            mPrivacyIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
        } else {
            mPrivacyIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_disabled));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 111, 112 and 113 match the permissionSlider calls from the banner prompt,
        // the theft protection tile and call filtering. The slider returns one int per permission
        // name it asked for. 0 equals PERMISSION_GRANTED; for 111 a missing extra reads as the
        // permission's current state, for 113 as -1.
        switch (requestCode) {
            case 111: {
                if (data == null) return;
                int locationPermission = data.getIntExtra(location, ActivityCompat.checkSelfPermission(mContext, location));
                int cameraPermission = data.getIntExtra(Manifest.permission.CAMERA, ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA));
                // Only when both are granted is the theft indicator redrawn and location updates
                // started; the tile state uses anti_theft_permissions as cached at the last
                // onResume, not these fresh results.
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED) {
                    if (mAntiTheftConfig == null || !mAntiTheftConfig.isEnabled())
                        mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_off));
                    else if (anti_theft_permissions == PackageManager.PERMISSION_GRANTED) {
                        mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
                    } else {
                        mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_disabled));
                    }
                    new LocationFetch(mContext, this).startLocationUpdate();
                }
                break;
            }
            // The theft tile's slider lands here and opens the theft protection screen regardless
            // of result code or data.
            case 112: {
                Intent intent = new Intent(mContext, TheftProtectionActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case 113: {

                if (data == null) return;
                int contactPermission = data.getIntExtra(Manifest.permission.READ_CONTACTS, -1);
                // A denial only adds a toast; the privacy settings screen opens either way.
                if (contactPermission != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(mContext, PrivacySettingsActivity.class);
                mContext.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Keeps only permissions that are not granted and have no true flag under PERMISSIONS_STATUS
     * in the pref store; a flagged permission is skipped even when it is not granted. If nothing
     * remains, or the OS is below M, no slider opens: code 112 goes straight to the theft
     * protection screen, while 111 and 113 do nothing. For example, with location granted and
     * camera not, only CAMERA is sent as required_permissions.
     */
    private void permissionSlider(final int requestcode, String[] _permissions) {
        List<String> permissions = new ArrayList<>();
        String[] permissions_array;
        for (String permission : _permissions) {
            if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED
                    && !BFUtils.loadBooleanFromPrefStore(mContext, K7Application.PERMISSIONS_STATUS, permission)) {
                permissions.add(permission);
            }
        }
        if (BFUtils.isAtleastM() && permissions.size() != 0) {
            permissions_array = new String[permissions.size()];
            permissions_array = permissions.toArray(permissions_array);
            Intent intent = new Intent(this, PermissionSliderActivity.class);
            intent.putExtra("required_permissions", permissions_array);
            startActivityForResult(intent, requestcode);
        }
        else {
            if(requestcode == 112) {
                Intent intent = new Intent(mContext, TheftProtectionActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    private void startUrlServiceIfOff() {
        // Compares the service class name with every running service the ActivityManager reports.
        boolean isServiceRunning = isMyServiceRunning(UrlWatcherService.class);
        if (!isServiceRunning)
            UrlWatcherService.start(mContext);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag first, then initializes the native URL scanner and loads its definition files
     * from the app's avdefs directory.
     */
    private void startEngineIfOff() {
        engineInitialized = true;
        NativeScanner.K7UrlScn_initialize();
        NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(mContext));
    }

    private void showRegistrationTypeSelector() {
        Intent intent = new Intent(mContext, RegistrationChooserActivity.class);
        startActivity(intent);
    }

    /**
     * A click goes through showRegistrationChooserActivity, which picks the screen by licence
     * type.
     */
    private void setRegistrationPromptMessage(TextView statusMessageText) {
        if(statusMessageText != null) {
            statusMessageText.setText(BFUtils.findStringById(mContext, R.string.update_to_premium));
            statusMessageText.setBackgroundColor(getResources().getColor(R.color.dashboard_Red_Banner));
            statusMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRegistrationChooserActivity();
                }
            });
        }
    }

    /**
     * Clearing clickable stops clicks from reaching the listener left by an earlier banner state.
     */
    private void setSecureMessage(TextView statusMessageText) {
        if(statusMessageText != null) {
            statusMessageText.setText(R.string.SecureMessage);
            statusMessageText.setBackgroundColor(getResources().getColor(R.color.dashboard_Green_Banner));
            statusMessageText.setClickable(false);
        }
    }

    /**
     * Builds the red banner whose click opens the given screen; the same Intent object is reused
     * on every click, and a null Intent makes the click do nothing.
     */
    private void setNonSecureMessage(TextView statusMessageText, final Intent intent) {
        if(statusMessageText != null) {
            statusMessageText.setText(R.string.NotSecureMessage);
            statusMessageText.setBackgroundColor(getResources().getColor(R.color.dashboard_Red_Banner));
            statusMessageText.setClickable(true);
            statusMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (intent != null)
                        startActivity(intent);
                }
            });
        }
    }

    private void setPromptAntitheftPermissions(TextView statusMessageText) {
        if(statusMessageText != null) {
            statusMessageText.setText(R.string.NotSecureMessage);
            statusMessageText.setBackgroundColor(getResources().getColor(R.color.dashboard_Red_Banner));
            statusMessageText.setClickable(true);
            statusMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionSlider(111, permissions_antitheft);
                }
            });
        }
    }

    /**
     * Overload taking a listener, used by enableAlerts when the anti-theft click must decide at
     * click time between enabling directly and opening a screen.
     */
    private void setNonSecureMessage(TextView statusMessageText, final View.OnClickListener onClickListener) {
        if(statusMessageText != null) {
            statusMessageText.setText(R.string.NotSecureMessage);
            statusMessageText.setBackgroundColor(getResources().getColor(R.color.dashboard_Red_Banner));
            statusMessageText.setClickable(true);
            statusMessageText.setOnClickListener(onClickListener);
        }
    }

    /**
     * Null descriptions are ignored, so the previous text stays; enableAlerts passes an empty
     * string to clear it.
     */
    private void setRedAlertDescription(String description) {
        if (mRedAlertDescription != null && description != null)
            mRedAlertDescription.setText(description);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing the dashboard, and clears
        // the application's pin-verified flag.
        moveTaskToBack(true);
        ((K7Application) getApplication()).setPinVerified(false);
    }

    public void onScanNowClicked(View view) {
        Intent launch = new Intent(mContext, ScanNowActivity.class);
        // REORDER_TO_FRONT brings an existing ScanNowActivity in this task forward rather than
        // creating another.
        launch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(launch);
    }

    private void showRegistrationChooserActivity() {
        Intent intent;
        // ISP-type licences go to the subscription-expired screen; every other type goes to the
        // registration chooser.
        if (SubscriptionStatus.fromInteger(mRegistrationStatus.getlT()) == SubscriptionStatus.ISP_LICENSE_TYPE)
            intent = new Intent(mContext, SubscriptionExpiredActivity.class);
        else
            intent = new Intent(mContext, RegistrationChooserActivity.class);
        startActivity(intent);
    }

    /**
     * Premium users with all anti-theft permissions go straight in. Missing permissions go through
     * the slider with code 112, and that result also opens the theft protection screen.
     * Non-premium users get a toast and the registration flow.
     */
    public void onTheftProtectionClicked(View view) {
        if(mRegistrationStatus.isPremiumActivated()){
            Intent intent;
            if (anti_theft_permissions == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(mContext, TheftProtectionActivity.class);
                mContext.startActivity(intent);
            } else {
                permissionSlider(112,permissions_antitheft);
            }
        } else{
            Toast.makeText(mContext, BFUtils.findStringById(mContext,R.string.update_to_premium_message), Toast.LENGTH_SHORT).show();
            showRegistrationChooserActivity();
        }
    }

    public void onMalwareProtectionClicked(View view) {
        Intent intent = new Intent(mContext, MalwareProtectionActivity.class);
        mContext.startActivity(intent);

    }

    /**
     * With premium on KitKat or later and the accessibility service off, it restarts the native
     * URL engine if it was running (unload definitions, finish, initialize, reload) or starts it
     * if not, then opens WebprotectionSettings. With accessibility on, or below KitKat, it opens
     * WebProtectionActivity. InflateException and IllegalStateException are logged and swallowed.
     */
    public void onWebProtectionClicked(View view) {
        try {
            if(mRegistrationStatus.isPremiumActivated()){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    if(!accessiblitySettings){
                        if (engineInitialized) {
                            NativeScanner.K7UrlScn_unload_dats();
                            NativeScanner.K7UrlScn_finish();
                            NativeScanner.K7UrlScn_initialize();
                            NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(mContext));
                        } else {
                            engineInitialized = true;
                            NativeScanner.K7UrlScn_initialize();
                            NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(mContext));
                        }

                        Intent customAlertIntent = new Intent(mContext, WebprotectionSettings.class);
                        startActivity(customAlertIntent);
                    }else{
                        Intent intent = new Intent(mContext, WebProtectionActivity.class);
                        mContext.startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(mContext, WebProtectionActivity.class);
                    mContext.startActivity(intent);
                }
            }else{
                Toast.makeText(mContext, BFUtils.findStringById(mContext,R.string.update_to_premium_message), Toast.LENGTH_SHORT).show();
                showRegistrationChooserActivity();
            }
        }
        catch (InflateException e){
            Log.i("K7Activity", "InflateException" + e);
        }
        catch (IllegalStateException e){
            Log.i("K7Activity", "IllegalStateException" + e);
        }
    }

    public void onBackupRestoreClicked(View view) {
        Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.not_supported_in_this_version), Toast.LENGTH_SHORT).show();
    }


    public void onCallSMSBlockingClicked(View view) {
        handleCallFiltering();
    }

    /**
     * Below M, permissions are granted at install, so the settings screen opens directly. From M
     * on, missing call-filter permissions go through the slider with code 113, whose result
     * handler also opens the settings screen.
     */
    private void handleCallFiltering() {
        if (!BFUtils.isAtleastM()) {
            startActivity(new Intent(DashboardActivity.this, PrivacySettingsActivity.class));
            return;
        }
        if (!BFUtilCommon.hasRequiredPermission(mContext, call_blocker_permission)) {
            permissionSlider(113, call_blocker_permission);
        } else{
            startActivity(new Intent(DashboardActivity.this, PrivacySettingsActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Any non-empty result shows a toast and then opens privacy settings. The toast reads
            // not granted below M or when a rationale is available for the first permission, and
            // otherwise points to system settings.
            case PERMISSION_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(mContext, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.go_to_settings), Toast.LENGTH_LONG).show();
                    }
                    startActivity(new Intent(DashboardActivity.this, PrivacySettingsActivity.class));
                }
                break;
            }
            // Opens the theft protection screen whatever the grant results hold.
            case PERMISSION_REQ_CODE_ANTITHEFT: {
                Intent intent = new Intent(mContext, TheftProtectionActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case PERMISSION_REQ_CODE_HEADER: {
                // Checks the first and third grant results. When both are granted, it redraws the
                // theft indicator from the config and the cached permission state, as
                // onActivityResult case 111 does, and starts location updates.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (mAntiTheftConfig == null || !mAntiTheftConfig.isEnabled())
                        mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_off));
                    else if (anti_theft_permissions == PackageManager.PERMISSION_GRANTED) {
                        mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_on));
                    } else {
                        mTheftProtectionIndicator.setImageDrawable(BFUtils.findDrawableById(this, R.drawable.config_indicator_disabled));
                    }
                    new LocationFetch(mContext, this).startLocationUpdate();
                }
                break;
            }
        }
    }
}
