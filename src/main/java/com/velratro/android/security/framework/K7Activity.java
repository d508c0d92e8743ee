/*
 * Base activity that adds a left sliding menu, created in onStart, and click handlers that close
 * the menu and open other screens. A static count of started instances goes up in onStart and down
 * in onStop. When it reaches zero, the application's PIN-verified flag is cleared, so checkPIN
 * asks again once every screen has stopped. Registration status is reloaded on each resume and
 * gates the backup/restore entry. On Android M and later, the resource-usage entry needs usage
 * access, which showUsageAlert requests and onResume dismisses once stats can be read. Helpers
 * cover PIN checks, device-admin requests, recursive font changes and a help dialog.
 */
package com.velratro.android.security.framework;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velratro.android.security.AboutActivity;
import com.velratro.android.security.BackupRestore.BackupRestoreActivity;
import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.PinVerificationActivity;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.app_management.AppListActivity;
import com.velratro.android.security.app_management.AppPermissionsScanActivity;
import com.velratro.android.security.log.LogViewActivity;
import com.velratro.android.security.malware_protection.scan.AppWhiteListActivity;
import com.velratro.android.security.malware_protection.scan.ScanNowActivity;
import com.velratro.android.security.malware_protection.update.MalwareUpdateActivity;
import com.velratro.android.security.receiver.DeviceSecurityAdminReceiver;
import com.velratro.android.security.registration.RegistrationChooserActivity;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.registration.SubscriptionExpiredActivity;
import com.velratro.android.security.registration.SubscriptionStatus;
import com.velratro.android.security.settings.GeneralSettings;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.wifi_protection.WifiWhiteListActivity;

import java.util.List;

public class K7Activity extends AppCompatActivity {

    /**
     * Shared by all instances and subclasses. With two screens started the count is 2, and the PIN
     * flag clears only after both have stopped.
     */
    private static int activityCount = 0;
    /**
     * Null until the first onStart of this instance builds it.
     */
    public SlidingMenu mSlidingMenu;
    private RegistrationStatus mRegistrationStatus;
    public static final String LOG_TAG = "K7Activity";

    private String mHelpDialogTitle = "";
    private String mHelpDialogMessage = "";
    /**
     * Request code that onActivityResult matches to recognise the PIN screen's result.
     */
    private static final int PIN_VERIFICATION = 9001;

    /**
     * Kept in a field so onResume and the ignore button can dismiss the dialog last shown.
     */
    AlertDialog usageAlertDialog = null;
    public static boolean engineInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // onStart runs on every return to the foreground, so this guard attaches the menu only
            // once per instance.
            if (mSlidingMenu == null) {
                mSlidingMenu = new SlidingMenu(this);
                mSlidingMenu.setMode(SlidingMenu.LEFT);
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                mSlidingMenu.setShadowWidthRes(R.dimen.sliding_menu_width);
                mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
                mSlidingMenu.setFadeDegree(0.35f);
                mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
                mSlidingMenu.setMenu(R.layout.slide_menu);
            }

            // Paired with the decrement in onStop, and counted even when the menu already exists.
            activityCount++;
        }catch (StackOverflowError e){
            Log.e("K7Activity", "StackOverflowError: " + e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume. The premium check and showRegistrationChooserActivity read
        // this copy.
        mRegistrationStatus = RegistrationStatus.load(this);

        // queryUsageStats returns an empty list without usage access, so a non-empty list means
        // access was granted and any pending usage-access prompt is closed.
        List<UsageStats> usageStatsList = getUsageStats();
        if (usageStatsList != null && !usageStatsList.isEmpty())
            if (usageAlertDialog != null)
                usageAlertDialog.dismiss();
    }

    @Override
    protected void onStop() {
        // Pre-decrement: the instance whose stop brings the count to 0 resets the PIN-verified
        // flag.
        if (--activityCount == 0) {
            ((K7Application) getApplication()).setPinVerified(false);
        }
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and toggles the sliding menu. Other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {

            // MENU KEY
            mSlidingMenu.toggle();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onMenuClicked(View v) {
        if (mSlidingMenu != null)
            mSlidingMenu.toggle();
    }


    /**
     * Closes the menu first. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the
     * target to the front instead of stacking a new one.
     */
    private void openPageFromMenu(Class className) {
        mSlidingMenu.toggle();
        Intent intent = new Intent(K7Activity.this, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void onAboutClicked(View view) {
        openPageFromMenu(AboutActivity.class);
    }

    public void onMalwareUpdateClicked(View view) {
        openPageFromMenu(MalwareUpdateActivity.class);
    }

    /**
     * Private and without a View parameter, so a layout onClick attribute cannot call it.
     */
    private void onAppWhiteListClicked() {
        openPageFromMenu(AppWhiteListActivity.class);
    }


    public void onLogMenuClicked(View view) {
        openPageFromMenu(LogViewActivity.class);
    }


    public void onSettingClicked(View view) {
        openPageFromMenu(GeneralSettings.class);
    }

    public void onApplicationOverviewClicked(View view) {
        openPageFromMenu(AppPermissionsScanActivity.class);
    }

    public void onHomeButtonClicked(View view) {
        openPageFromMenu(DashboardActivity.class);
    }

    public void onScanNowMenuItemClicked(View view) {
        openPageFromMenu(ScanNowActivity.class);
    }

    public void onBackupRestoreMenuItemClicked(View view) {
        // Non-premium users get a toast and are sent to a registration screen instead.
        if (mRegistrationStatus.isPremiumActivated()) {
            openPageFromMenu(BackupRestoreActivity.class);
        } else {
            Toast.makeText(this, BFUtils.findStringById(this, R.string.update_to_premium_message), Toast.LENGTH_SHORT).show();
            showRegistrationChooserActivity();
        }
    }

    private void showRegistrationChooserActivity() {
        Intent intent;
        // The ISP license type goes to the subscription-expired screen. Every other type goes to
        // the registration chooser.
        if (SubscriptionStatus.fromInteger(mRegistrationStatus.getlT()) == SubscriptionStatus.ISP_LICENSE_TYPE)
            intent = new Intent(this, SubscriptionExpiredActivity.class);
        else
            intent = new Intent(this, RegistrationChooserActivity.class);
        startActivity(intent);
    }

    public void onResourceUsageMenuClicked(View view) {

        // From M on, the app list opens only with usage access and without the reorder flag. Below
        // M it opens directly with REORDER_TO_FRONT.
        if (BFUtils.isAtleastM()) {
            if (!isUsageStatsSettingsEnable())
                showUsageAlert();
            else {
                mSlidingMenu.toggle();
                Intent intent = new Intent(K7Activity.this, AppListActivity.class);
                intent.putExtra("running", true);
                startActivity(intent);
            }
        } else {
            mSlidingMenu.toggle();
            Intent intent = new Intent(K7Activity.this, AppListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("running", true);
            startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected boolean isUsageStatsSettingsEnable() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
            // MODE_DEFAULT or MODE_IGNORED report false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package failed, which is treated as access not granted.
            e.printStackTrace();
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private List<UsageStats> getUsageStats() {
        // Runtime check matching the annotation. Older versions get null, which onResume treats as
        // no stats.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            // We get usage stats for the last 100 seconds
            long currentTimeMillis = System.currentTimeMillis();

            Log.v("BFUtil", "  " + currentTimeMillis);
            // The window is the last 100 seconds: 1000 * 100 = 100000 ms before now. Stats are
            // queried in daily buckets overlapping that window.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 1000 * 100, currentTimeMillis);

            return stats;
        } else {
            return null;
        }

    }


    public void onWifiProtectionMenuItemClicked(View view) {
        openPageFromMenu(WifiWhiteListActivity.class);
    }


    public void showUsageAlert() {
        // Builds a new dialog on each call and replaces the field, so later dismissals act on the
        // newest one.
        usageAlertDialog = new AlertDialog.Builder(this).create();

        final View usageAlertDialogView = LayoutInflater.from(this)
                .inflate(R.layout.k7_locationservice_pop_up, null, false);
        // A transparent window background lets the inflated layout draw its own frame.
        usageAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        usageAlertDialog.setInverseBackgroundForced(false);
        // Zero spacing so the custom view fills the dialog.
        usageAlertDialog.setView(usageAlertDialogView, 0, 0, 0, 0);

        usageAlertDialog.show();

        usageAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        if(usageAlertDialogView != null) {

            Button settingsButton = usageAlertDialogView.findViewById(R.id.k7_settings_button);
            TextView title = usageAlertDialogView.findViewById(R.id.k7_location_dialog_title);
            TextView body = usageAlertDialogView.findViewById(R.id.k7_location_dialog_body);
            // The location-service popup layout is reused with usage-access title and body text.
            title.setText(BFUtils.findStringById(this, R.string.Usage_State));

            String msg= getResources().getString(R.string.UsageStateRequiredMessage);
            body.setText(msg);

            if (settingsButton != null) {
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system usage-access settings. Once access is granted, the next
                        // onResume closes this dialog.
                        Intent onclickAction = new Intent();
                        onclickAction.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(onclickAction);
                    }
                });
            }

            Button ignoreButton = usageAlertDialogView.findViewById(R.id.k7_ignore_button);
            if (ignoreButton != null) {
                ignoreButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usageAlertDialog.dismiss();
                    }
                });
            }
        }
    }



    protected boolean checkPIN() {
        // PIN entry is required only when anti-theft is registered, asking for a PIN is
        // configured, and the PIN is not yet verified this session. The config is loaded once for
        // each check.
        if (AntiTheftConfig.load(this).isRegistered() && AntiTheftConfig.load(this).shouldAskForPIN() && ! ((K7Application) getApplication()).isPinVerified()) {
            Intent intent = new Intent(this, PinVerificationActivity.class);
            startActivityForResult(intent, PIN_VERIFICATION);
            // Returns false while the PIN screen is pending, true when no PIN is needed.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling PIN entry closes this screen. Any other result leaves it open.
        if (requestCode == PIN_VERIFICATION) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }


    public void onK7LogoClicked(View view) {
        Intent intent = new Intent(this, DashboardActivity.class);
        // setFlags replaces any flags already set rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Depth-first walk: child ViewGroups are recursed into, TextViews and their subclasses such as
     * Button get the typeface, and null children are skipped.
     */
    public void changeDefaultFont(ViewGroup parent, Typeface mFont) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);

            if (v == null)
                continue;

            if (v instanceof ViewGroup) {
                changeDefaultFont((ViewGroup) v, mFont);
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(mFont);
            }
        }
    }


    public void enableAdminMode() {
        // Names this app's admin receiver in the system dialog that asks the user to grant
        // device-admin rights.
        ComponentName deviceAdmin = new ComponentName(this, DeviceSecurityAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, BFUtils.findStringById(this, R.string.admin_request_explanation));
        startActivity(intent);
    }


    /**
     * False when the policy service is unavailable or the receiver is not an active admin.
     */
    public boolean isAppDeviceAdmin() {
        boolean result = false;
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);

        if (devicePolicyManager != null) {
            result = devicePolicyManager.isAdminActive(new ComponentName(this,
                    DeviceSecurityAdminReceiver.class));
        }

        return result;
    }

    /**
     * Takes string resource ids and resolves them now. onHelpClicked shows the stored strings.
     */
    public void setHelpDialogTexts(int title, int message) {
        mHelpDialogTitle = getResources().getString(title);
        mHelpDialogMessage = getResources().getString(message);
    }

    private String getHelpDialogTitle() {
        return mHelpDialogTitle;
    }

    private String getHelpDialogMessage() {
        return mHelpDialogMessage;
    }

    public void hideHelpButton() {
        ImageButton helpButton = findViewById(R.id.k7_help_button);
        // INVISIBLE hides the button but keeps its layout space. Layouts without the button are
        // left unchanged.
        if (helpButton != null) {
            helpButton.setVisibility(View.INVISIBLE);
        }
    }

    public void onHelpClicked(View view) {
        // Shows the texts last stored by setHelpDialogTexts. The OK button has no listener and
        // only closes the dialog.
        AlertDialog popUpDialog = new AlertDialog.Builder(K7Activity.this)
                .setTitle(getHelpDialogTitle())
                .setMessage(getHelpDialogMessage())
                .setPositiveButton(R.string.ok, null)
                .create();
        popUpDialog.show();
    }
}
