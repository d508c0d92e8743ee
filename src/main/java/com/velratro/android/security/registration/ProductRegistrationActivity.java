/*
 * Collects the account email, password, product key, phone number and PIN, validates them and
 * hands them to ProductRegistrationService. It then reacts to the registration status broadcast
 * that registrationResponse receives while the activity is resumed. On success it starts the
 * update and app-install services, enables web and Wi-Fi protection, trusts the current SIM when
 * none is trusted and swaps to the registered screen; on failure it hides the progress bar and
 * shows a toast or a dialog. Installs that are already premium-activated skip the form and go
 * straight to the registered screen. A phone-state permission check at creation decides whether
 * SIM info is read at once or after the permission slider returns.
 */
package com.velratro.android.security.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.PrivacyPolicy;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.TrustedSIMConfig;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.malware_protection.update.UpdateService;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.permission_slider.PermissionSliderActivity;
import com.velratro.android.security.service.AppInstallService;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;
import com.velratro.android.security.web_protection.UrlWatcherService;
import com.velratro.android.security.web_protection.WebProtectionConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The m-prefixed input fields hold what onRegisterClicked read, so the later resend from the
 * license dialog carries the same email, password, key and phone as the first request.
 */
public class ProductRegistrationActivity extends K7Activity {

    Context mContext;
    EditText emailField;
    EditText passwordField;
    EditText keyField;
    EditText phoneNumField;
    EditText pinField;
    ProgressBar mProgressBar;
    /**
     * Reloaded inside the receiver before any decision, so the premium and license-type checks use
     * the stored state as of the broadcast rather than as of onCreate.
     */
    RegistrationStatus mRegistrationStatus;
    /**
     * Request code matched in onRequestPermissionsResult; only its first grant result is looked
     * at.
     */
    private final int PERMISSION_REQ_CODE = 100;
    private final String[] permissions = new String[]{"android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * One-element array holding READ_PHONE_STATE, used as the extra key when the slider's result
     * intent is read.
     */
    private final String[] permission = new String[]{permissions[0]};


    String mEmail;
    String mPassword;
    String mKey;
    String mPhoneNum;
    String mPin;
    /**
     * Only onForgotProductKeyClicked sets this; while true, validateFields skips the 16-character
     * key check.
     */
    boolean mForgotKey = false;
    /**
     * Set by both loadSuccessScreen and loadSubscriptionPause; it switches back navigation from
     * finishing to opening the dashboard.
     */
    boolean mSuccessScreenLoaded;
    AntiTheftConfig mAntiTheftConfig;
    /**
     * Kept as a field so ResetPasswordTask can close the dialog once a reset succeeds.
     */
    private Dialog mForgotPasswordDialog;

    private CheckBox consentCheckBox;

    /**
     * Branch order matters: license-exceeded wins over any status, then the two multi-serial
     * statuses, then the registered flag; the failure path runs only when none of these applies.
     */
    BroadcastReceiver registrationResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // Missing extras default to false and null, so a broadcast with no extras falls
            // through to the failure branch and shows the generic server-not-found toast.
            boolean isRegistered = intent.getBooleanExtra("registered", false);
            boolean isLicenseExceeds = intent.getBooleanExtra("license_exceeds", false);
            RegStatus status = (RegStatus) intent.getSerializableExtra("registration_status");

            mRegistrationStatus = RegistrationStatus.load(mContext);

            if (isLicenseExceeds) {
                new AlertDialog.Builder(mContext)
                        .setTitle(BFUtils.findStringById(context, R.string.licence_alert_title))
                        .setMessage(BFUtils.findStringById(context, R.string.licence_alert_message))
                        .setPositiveButton(BFUtils.findStringById(context, R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resends the stored email, password, key and phone, this time
                                // with should_deregister set to true.
                                sendProductRegistrationRequest(true);
                            }
                        })
                        .setNegativeButton(BFUtils.findStringById(context, R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (status == RegStatus.MultipleSerialNumbers || status == RegStatus.LicenseExceededForMultiUser) {
                new AlertDialog.Builder(mContext)
                        .setTitle(BFUtils.findStringById(context, R.string.multiple_key_alert_title))
                        .setMessage(BFUtils.findStringById(context, R.string.multiple_key_alert_message))
                        .setPositiveButton(BFUtils.findStringById(context, R.string.go), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the account page URL from resources with a plain VIEW
                                // intent, leaving the choice of handler to the system.
                                Intent myAccount = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.my_account_url)));
                                startActivity(myAccount);
                            }
                        })
                        .setNegativeButton(BFUtils.findStringById(context, R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (isRegistered) {
                // Anti-theft registration starts only for a premium activation; the remaining
                // steps run for every successful registration.
                if (mRegistrationStatus.isPremiumActivated()) {
                    AntiTheftRegistrationService.start(mContext);
                }

                startUpdate();

                startAppInstallService();

                turnOnWebProtection();

                // The registered layout replaces the form here, so the Wi-Fi and SIM steps below
                // run after the screen has already changed.
                loadSuccessScreen();

                // Enable wifi protection

                if (BFUtils.isAtleastL()) {

                    turnOnWifiChecker();

                }

                // Adding SIM info to trusted list if not added yet
                if (TrustedSIMConfig.load(mContext).getTrustedSIMs().size()==0){
                    addTrustedSIM();
                }
            } else {
                // Default text, shown only when the broadcast carries no status.
                String message = BFUtils.findStringById(context, R.string.update_status_server_not_found);
                // The progress bar is hidden only on this failure path; the success paths replace
                // the whole layout instead.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (status == null) {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } else {

                    // An expired ISP-type license still gets the protection services and the pause
                    // screen, and because LicenseExpired is not UnKnowStatus the status text is
                    // toasted as well.
                    if (status == RegStatus.LicenseExpired) {
                        SubscriptionStatus lt = SubscriptionStatus.fromInteger(mRegistrationStatus.getlT());
                        if (lt == SubscriptionStatus.ISP_LICENSE_TYPE) {
                            loadSubscriptionPause();
                        }
                    }

                    // UnKnowStatus shows no toast at all, so the hidden progress bar is the only
                    // sign the attempt ended; other statuses show whatever status.toString()
                    // returns.
                    if (status != RegStatus.UnKnowStatus) {
                        message = status.toString();
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * On Android O and later the service is started as a foreground service; older versions use a
     * plain start.
     */
    private void startAppInstallService() {
        Intent serviceIntent= new Intent(this, AppInstallService.class);
        if (BFUtils.isAtleastO())
            startForegroundService(serviceIntent);
        else {
            mContext.startService(serviceIntent);
        }
    }

    /**
     * Passes the Foreground flag to UpdateService and starts it the same way as the app-install
     * service; the toast is shown right after the start call.
     */
    private void startUpdate() {
        Intent updateIntent = new Intent(mContext, UpdateService.class);
        updateIntent.putExtra("Foreground", true);
        if (BFUtils.isAtleastO()) {
            mContext.startForegroundService(updateIntent);
        }else {
            mContext.startService(updateIntent);
        }
        Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.auto_update_started), Toast.LENGTH_SHORT).show();
    }


    /**
     * Persists the enabled flag first; UrlWatcherService is started here only below KitKat, and on
     * later versions this method only saves the flag.
     */
    private void turnOnWebProtection() {
        WebProtectionConfig config = WebProtectionConfig.load(mContext);
        config.setEnabled(true);
        config.save(mContext);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            UrlWatcherService.start(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mSuccessScreenLoaded = false;

        // Load required data
        mRegistrationStatus = RegistrationStatus.load(this);

        if (mRegistrationStatus.isPremiumActivated()) {
            loadSuccessScreen();
            //Start antitheft service
            AntiTheftRegistrationService.start(mContext);
        } else {
            setContentView(R.layout.product_registration);

            changeDefaultFont((ViewGroup) findViewById(R.id.product_regn_root_view), BFUtils.getTypeFaceRobotoBoldCondensed(this));
        }

        mAntiTheftConfig = AntiTheftConfig.load(mContext);

        emailField = (EditText) findViewById(R.id.product_registration_email);
        if (emailField != null) {
            // Email always starts blank, while password, key, phone and PIN are prefilled from
            // stored config.
            emailField.setText("");
            emailField.setTypeface(BFUtils.getTypeFaceRobotoLight(this));
        }

        passwordField = (EditText) findViewById(R.id.product_registration_password);
        if (passwordField != null) {
            passwordField.setText(mRegistrationStatus.getPassword());
            passwordField.setTypeface(BFUtils.getTypeFaceRobotoLight(this));
        }

        keyField = (EditText) findViewById(R.id.product_registration_key);
        if (keyField != null) {
            keyField.setText(mRegistrationStatus.getKey());
            keyField.setTypeface(BFUtils.getTypeFaceRobotoLight(this));

            // The intent's key extra replaces the stored key set just above; when that extra is
            // non-empty the forgot-key button is hidden.
            mKey = getIntent().getStringExtra("key");
            keyField.setText(mKey);
            if (mKey!= null && mKey.length()>0) {
                Button forgotButton = (Button) findViewById(R.id.forgot_key_button);
                if (forgotButton != null) {
                    forgotButton.setVisibility(View.GONE);
                }
            }

            // Reformats the key into dash-separated groups on every edit.
            keyField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // Dashes are stripped first so the text can be regrouped from scratch; the
                    // setText below re-enters this watcher, and that second pass finds nothing to
                    // change and stops.
                    str = str.replace("-", "");

                    // pos starts at the stripped length and gains one per inserted dash, so the
                    // cursor is placed at the end of the reformatted text.
                    int pos = str.length();

                    // Each check runs on a string that already contains the earlier dashes, so
                    // dashes land at indices 5, 10, 15 and 20; for example "ABCDEFGHIJKLMNOP"
                    // becomes "ABCDE-FGHI-JKLM-NOP" with pos 19.
                    if (str.length() > 5)
                    {
                        str = str.substring(0, 5) + "-" + str.substring(5);
                        pos++;
                    }

                    if (str.length() > 10)
                    {
                        str = str.substring(0, 10) + "-" + str.substring(10);
                        pos++;
                    }

                    if (str.length() > 15)
                    {
                        str = str.substring(0, 15) + "-" + str.substring(15);
                        pos++;
                    }

                    if (str.length() > 20)
                    {
                        str = str.substring(0, 20) + "-" + str.substring(20);
                        pos++;
                    }

                    // The comparison ignores case, so only a change in dash placement triggers a
                    // rewrite, not a change in letter case.
                    if (!s.toString().equalsIgnoreCase(str))
                    {
                        keyField.setText(str);
                        // A failed cursor move is printed to the log instead of stopping the edit.
                        try {
                            keyField.setSelection(pos);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        phoneNumField = (EditText) findViewById(R.id.product_registration_phone_number);
        if (phoneNumField != null) {
            // Phone and PIN come from the anti-theft config, which onRegisterClicked writes back
            // after a valid submission.
            phoneNumField.setText(mAntiTheftConfig.getPhoneNumber());
            phoneNumField.setTypeface(BFUtils.getTypeFaceRobotoLight(this));
        }

        pinField = (EditText) findViewById(R.id.product_registration_pin);
        if (pinField != null) {
            pinField.setText(mAntiTheftConfig.getPin());
            pinField.setTypeface(BFUtils.getTypeFaceRobotoLight(this));

        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);


        TextView termsOfUse = (TextView) findViewById(R.id.termsofuse);
        // Each touch opens the terms page from the app assets in PrivacyPolicy; returning false
        // lets the touch continue to normal view handling.
        termsOfUse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(ProductRegistrationActivity.this, PrivacyPolicy.class);
                intent.putExtra("PageUrl", "file:///android_asset/terms.html");
                startActivity(intent);
                return false;
            }
        });

        TextView sensitivePolicy = (TextView) findViewById(R.id.sensitive_policy);
        // Same pattern as the terms link, pointing at the mobile privacy asset page.
        sensitivePolicy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(ProductRegistrationActivity.this, PrivacyPolicy.class);
                intent.putExtra("PageUrl", "file:///android_asset/mobileprivacy.html");
                startActivity(intent);
                return false;
            }
        });

        // Read by onRegisterClicked, which refuses to go on while this box is unchecked.
        consentCheckBox = (CheckBox)findViewById(R.id.chkboxagree);

        hideHelpButton();

        // Runs last in onCreate and decides whether SIM info is read now or after the permission
        // slider returns.
        permissionSlider();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            // Read SIM info once phone state access is granted
            if (grantResults.length > 0) {
                // SIM info is read only when the first result is a grant; a denial or an empty
                // result does nothing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    K7Tasks.readSIMInfo(mContext);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered on every resume and unregistered in onPause; RECEIVER_NOT_EXPORTED keeps
            // other apps from reaching the receiver, and a registration failure is logged instead
            // of thrown.
            IntentFilter f = new IntentFilter("com.velratro.android.security.PRODUCT_REGISTRATION_STATUS");
            ContextCompat.registerReceiver(this, registrationResponse, f, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        catch (Exception e){
            BFUtilCommon.writeLog(e.toString());
        }
    }

    /**
     * A permission counts as missing only when it is not granted and its stored permission-status
     * flag is false, so a stored true flag skips the slider even for an ungranted permission.
     */
    private void permissionSlider() {

        List<String> missingPermissions = new ArrayList<>();
        String[] required = {android.Manifest.permission.READ_PHONE_STATE};

        for (String requiredPermission : required) {
            if (ActivityCompat.checkSelfPermission(mContext, requiredPermission) != PackageManager.PERMISSION_GRANTED
                    && !BFUtils.loadBooleanFromPrefStore(mContext, K7Application.PERMISSIONS_STATUS,requiredPermission)) {
                missingPermissions.add(requiredPermission);
            }
        }

        // Below Marshmallow there are no runtime permissions, so SIM info is read straight away,
        // as it is when nothing is missing.
        if (!BFUtils.isAtleastM() || missingPermissions.size() == 0) {

            K7Tasks.readSIMInfo(mContext);

        } else {
            String[] str_array = missingPermissions.toArray(new String[missingPermissions.size()]);
            Intent permissionIntent = new Intent(this, PermissionSliderActivity.class);
            permissionIntent.putExtra("required_permissions", str_array);
            // Request code 112 is the one onActivityResult matches.
            startActivityForResult(permissionIntent, 112);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {
            // A null result intent, as when the slider closes without setting a result, leaves the
            // SIM info unread.
            if (data == null)
                return;

                boolean status = false;

                // The slider returns one int extra keyed by permission name, and a missing extra
                // falls back to -1.
                if (data.getIntExtra(permission[0], -1) == PackageManager.PERMISSION_GRANTED) {
                    status = true;

                }


            // SIM info is read only when the slider reported the phone-state permission as
            // granted.
            if (status) {
                K7Tasks.readSIMInfo(mContext);
            }
        }
    }

    /**
     * Pairs with the registration in onResume, so the receiver is active only while this activity
     * is in the foreground.
     */
    @Override
    public void onPause() {
        // Unregister receivers
        unregisterReceiver(registrationResponse);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Once a success or pause screen is showing, back opens the dashboard with NEW_TASK and
        // CLEAR_TASK, which clears the current task including this activity; otherwise default
        // back handling applies.
        if (mSuccessScreenLoaded) {
            Intent intent = new Intent(mContext, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Repeats the app-install, Wi-Fi and trusted-SIM steps of the success path but skips the
     * update, anti-theft and web-protection steps, then shows the pause layout.
     */
    private void loadSubscriptionPause() {

        startAppInstallService();

        // Enable wifi protection

        if (BFUtils.isAtleastL()) {

            turnOnWifiChecker();

        }

        // Adding SIM info to trusted list if not added yet
        if (TrustedSIMConfig.load(mContext).getTrustedSIMs().size()==0){
            addTrustedSIM();
        }

        setContentView(R.layout.subscription_pause);

        // The pause layout reuses the success root view id for the font change.
        changeDefaultFont(((ViewGroup) findViewById(R.id.product_regn_success_root_view)), BFUtils.getTypeFaceRobotoBoldCondensed(this));
        mSuccessScreenLoaded = true;

        // Hide keyboard
        hideKeyboard();
        // mSlidingMenu is inherited; the menu is attached to the new content only when it exists.
        if (mSlidingMenu != null)
            mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        hideHelpButton();

    }

    /**
     * Click handler for the continue button; it only finishes the activity.
     */
    public void onContinueClicked(View v){
        finish();
    }


    /**
     * ISP-type licenses get an empty expiry text; every other type shows the expiry date as
     * two-digit day, short month name and four-digit year in the default locale.
     */
    private void loadSuccessScreen() {
        setContentView(R.layout.product_registered);

        changeDefaultFont(((ViewGroup) findViewById(R.id.product_regn_success_root_view)), BFUtils.getTypeFaceRobotoBoldCondensed(this));
        TextView licenseExpiredOn = (TextView) findViewById(R.id.product_registration_expiry_date);
        if (licenseExpiredOn != null) {
            SubscriptionStatus lt = SubscriptionStatus.fromInteger(mRegistrationStatus.getlT());
            boolean isISPSubscription = false;
            if (lt == SubscriptionStatus.ISP_LICENSE_TYPE) {
                isISPSubscription = true;
            }
            String text = "";
            if (!isISPSubscription) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                text = sdf.format(mRegistrationStatus.getExpires_On());
            }
            licenseExpiredOn.setText(text);
        }
        mSuccessScreenLoaded = true;

        // Hide keyboard
        hideKeyboard();
        if (mSlidingMenu != null)
            mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        hideHelpButton();
    }

    private void turnOnWifiChecker() {
        // Turn on wifi checker in case of disabled
        BFUtils.saveInPrefStore(mContext, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER, true);
        BFUtils common = new BFUtils();
        common.turnonWifichecker(this);
    }

    /**
     * Uses the PIN field's window token; when the form was never inflated pinField is null and
     * nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && pinField != null)
            imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
    }

    /**
     * Switches the form to forgot-key mode: the key is cleared and hidden, so onRegisterClicked
     * later reads an empty key, which validation allows because mForgotKey is set; the
     * forgot-password button appears and the title, help text and password hint change.
     */
    public void onForgotProductKeyClicked(View v) {
        mForgotKey = true;
        keyField.setText("");
        keyField.setVisibility(View.GONE);
        Button forgotButton = (Button) findViewById(R.id.forgot_key_button);
        if (forgotButton != null) {
            forgotButton.setVisibility(View.GONE);
        }

        Button bt = (Button) findViewById(R.id.forgot_password_button);
        if (bt != null) {
            bt.setVisibility(View.VISIBLE);
        }
        TextView helpText = (TextView) findViewById(R.id.product_reg_help_text);
        if (helpText != null)
            helpText.setText(BFUtils.findStringById(mContext, R.string.forgot_key_form_help_text));

        TextView title = (TextView) findViewById(R.id.page_title);
        if (title != null)
            title.setText(BFUtils.findStringById(mContext, R.string.my_account));

        if (passwordField != null)
            passwordField.setHint(BFUtils.findStringById(mContext, R.string.forgot_key_password_hint));

    }

    public void onForgotPasswordClicked(View v) {
        // Each click builds a new dialog and replaces the field reference, so ResetPasswordTask
        // closes the most recent one.
        mForgotPasswordDialog = new Dialog(mContext, R.style.Theme_PopUpDialog);
        mForgotPasswordDialog.setContentView(R.layout.forgot_password);
        mForgotPasswordDialog.show();
        Button btnOk = (Button) mForgotPasswordDialog.findViewById(R.id.reset_password_button);
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText emailField = (EditText) mForgotPasswordDialog.findViewById(R.id.forgot_password_email);
                    String emailText = null;
                    if (emailField != null) {
                        Editable editable = emailField.getText();
                        if (editable != null) {
                            emailText = editable.toString();
                        }
                    }
                    // A null or non-matching email gets the invalid-mail toast, a valid email
                    // while offline gets the no-connection toast, and only a valid email while
                    // online starts the reset task.
                    if (emailText != null && Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                        if (BFUtils.isConnectedToInternet(mContext)) {
                            new ResetPasswordTask().execute(emailText);
                        } else {
                            Toast.makeText(mContext,
                                    BFUtils.findStringById(mContext, R.string.no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext,
                                BFUtils.findStringById(mContext ,R.string.enter_valid_mail_id),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }


    public void onRegisterClicked(View v) {

        // Consent is checked before any field is read, so nothing is stored while the box is
        // unchecked.
        if(!consentCheckBox.isChecked()){
            Toast.makeText(mContext,R.string.error_accept_privacypolicy,Toast.LENGTH_LONG).show();
            return;
        }

        if (emailField != null) {
            Editable editable = emailField.getText();
            if (editable != null) {
                // Email is lowercased; the key is uppercased and its dashes stripped, then stored
                // through setProductKey before validation, so a key is saved even when validation
                // fails.
                mEmail = editable.toString().toLowerCase();
            }
        }
        if (passwordField != null) {
            Editable editable = passwordField.getText();
            if (editable != null) {
                mPassword = editable.toString();
            }
        }
        if (keyField != null) {
            Editable editable = keyField.getText();
            if (editable != null) {
                mKey = editable.toString().toUpperCase();
                mKey = mKey.replace("-", "");
                BFUtils.setProductKey(this, mKey);
            }
        }
        if (phoneNumField != null) {
            Editable editable = phoneNumField.getText();
            if (editable != null) {
                mPhoneNum = editable.toString();
            }
        }
        if (pinField != null) {
            Editable editable = pinField.getText();
            if (editable != null) {
                mPin = editable.toString();
            }
        }
        // The anti-theft config is written only after every field passes, and the request goes out
        // with should_deregister false.
        if (validateFields()) {
            AntiTheftConfig config = AntiTheftConfig.load(mContext);
            config.setPin(mPin);
            config.setPhoneNumber(mPhoneNum);
            config.setEmail(mEmail);
            config.setPassword(mPassword);
            config.save(mContext);
            sendProductRegistrationRequest(false);
        }

    }

    /**
     * Checks fields in a fixed order, sets an error on the first failing field and returns false
     * at once, so at most one error shows per attempt.
     */
    private boolean validateFields() {
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            emailField.setError(BFUtils.findStringById(mContext, R.string.product_reg_invalid_mail_id));
            return false;
        }

        // Password length must be 4 to 50 inclusive: 3 fails, 4 and 50 pass, 51 fails.
        if (mPassword.length() < 4) {
            passwordField.setError(BFUtils.findStringById(mContext, R.string.product_reg_password_min_length_error));
            return false;
        }
        if (mPassword.length() > 50) {
            passwordField.setError(BFUtils.findStringById(mContext, R.string.product_reg_password_max_length_error));
            return false;
        }

        // The key length is measured after dash stripping, so "ABCDE-FGHI-JKLM-NOP" counts as 16
        // and passes.
        if (!mForgotKey && mKey.length() < 16) {
            keyField.setError(BFUtils.findStringById(mContext, R.string.product_reg_invalid_key));
            return false;
        }


        if (!Patterns.PHONE.matcher(mPhoneNum).matches()) {
            phoneNumField.setError(BFUtils.findStringById(mContext, R.string.product_reg_invalid_phone));
            return false;
        }
        // The PIN must be exactly four characters; the characters themselves are not checked.
        if (mPin.length() != 4) {
            pinField.setError(BFUtils.findStringById(mContext, R.string.product_reg_pin_min_length_error));
            return false;
        }

        return true;
    }

    /**
     * Returns true when the string contains any of @, #, % or &; "a&b" gives true and "abc" gives
     * false.
     */
    private boolean hasInvalidCharacters(String string) {
        return string.contains("@") ||
                string.contains("#") ||
                string.contains("%")||
                string.contains("&");
    }

    /**
     * Starts ProductRegistrationService with the stored form values and shows the progress bar,
     * which the receiver's failure branch hides again.
     */
    private void sendProductRegistrationRequest(boolean isLicenseExceeded) {
        Intent i = new Intent(mContext, ProductRegistrationService.class);
        i.putExtra("email", mEmail);
        i.putExtra("password", mPassword);
        i.putExtra("key", mKey);
        i.putExtra("phone_num", mPhoneNum);
        i.putExtra("should_deregister", isLicenseExceeded);
        startService(i);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }

    private void addTrustedSIM() {

        TrustedSIMConfig config = TrustedSIMConfig.load(mContext);

        TrustedSIMConfig.SIMInfo simInfo = config.getCurrentSIM();

        // A SIM is added only when a current SIM is known and not already in the list; the
        // subscription id is saved along with it before the config is persisted, and the toast
        // appears only when something was added.
        if(simInfo != null && !config.contains(simInfo)) {
            Log.v(K7Activity.class.getSimpleName(), "Saving current SIM to trusted SIM list. Sl.No:" + simInfo.getSerialNumber());
            config.addToTrustedSIMs(simInfo);
            config.saveSubscriptionId(mContext);
            config.save(mContext);

            Toast.makeText(mContext, getResources().getString(R.string.sim_added_to_trusted_list_msg),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Runs the password-reset request off the main thread, with the progress dialog shown before
     * and dismissed after it on the main thread.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String email = params[0];
            HTTPManager http = HTTPManager.getInstance();
            HashMap<String, String> headers = new HashMap<String, String>();
            // The email is put in the map passed to post under the key "email".
            headers.put("email", email);
            HTTPManager.Response response = http.post(BaseConfig.ForgotPasswordUrl(), headers);
            JSONObject object;
            String message = "";
            try {
                // A non-200 response leaves the message empty, as do the caught null and JSON
                // exceptions, so the final toast then has no text.
                if (response.getStatusCode() == 200) {
                    object = new JSONObject(response.getResponseBody());
                    // An "sts" of 1 means the reset succeeded; any other value selects the failure
                    // message.
                    int status = object.getInt("sts");
                    if (status == 1) {
                        if(mForgotPasswordDialog != null && mForgotPasswordDialog.isShowing())
                            mForgotPasswordDialog.dismiss();
                        message = BFUtils.findStringById(mContext, R.string.password_reset_success_msg);
                    } else {
                        message = BFUtils.findStringById(mContext, R.string.password_reset_failed_msg);
                    }
                }
            } catch (NullPointerException nullpointer) {
                Log.i(K7Activity.class.getSimpleName(), "NullpointerException" + nullpointer);
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            // Closes the progress dialog and then shows the returned message, even when it is
            // empty.
            progressDialog.dismiss();
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    // De-registers the product on the server; currently not used.
    private class DeregisterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds a JSON payload with Gson from email, password, a fixed "0" field and an id
            // made of the build id, installation id and key joined by "|", then posts it to the
            // deactivate URL.
            HTTPManager http = HTTPManager.getInstance();
            HashMap<String, String> inputParams = new HashMap<String, String>();
            inputParams.put("Email", mEmail);
            inputParams.put("Password", mPassword);
            inputParams.put("k7emp", "0");
            String id = getResources().getString(R.string.build_id)+"|" + BFUtils.getInstallationId(mContext)+ "|" + mKey;
            inputParams.put("id", id);
            Gson gson = new Gson();
            String payLoad = gson.toJson(inputParams);
            HTTPManager.Response response = http.post(BaseConfig.DeactivateUrl(), payLoad);
            JSONArray jsonArray;
            JSONObject object;
            // Returns true only for a 200 response whose first array element has err_code 3; any
            // other code, status or JSON error gives false.
            if (response.getStatusCode() == 200) {
                String responseString = response.getResponseBody();
                try {
                    jsonArray = new JSONArray(responseString);
                    object = jsonArray.getJSONObject(0);
                    int errCode = object.getInt("err_code");
                    if (errCode == 3) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On success the registration is resent with should_deregister true; on failure only
            // the failure toast is shown.
            if (aBoolean.booleanValue()) {
                Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.de_register_success_msg), Toast.LENGTH_SHORT).show();
                sendProductRegistrationRequest(true);
            } else {
                Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.de_register_failed_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
