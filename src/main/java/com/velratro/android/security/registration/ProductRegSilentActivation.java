/*
 * Shows a loading screen for silent product activation, asks for READ_PHONE_STATE so SIM details
 * can be read, and reacts to the results that ProductRegistrationService broadcasts.
 * sendProductRegistrationRequest packs the email, password, key and phone fields into an intent
 * for that service and shows the progress bar. The service posts to the licence server and
 * broadcasts the outcome. registrationResponse turns that outcome into a dialog, a toast, or the
 * start of anti-theft registration and an update. The receiver is registered only between onResume
 * and onPause, so a result broadcast while the activity is paused is not seen.
 */
package com.velratro.android.security.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velratro.android.security.PrivacyPolicy;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.malware_protection.update.UpdateService;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

public class ProductRegSilentActivation extends K7Activity
{
    /**
     * Set to this activity in onCreate. The dialogs, toasts and service starts below all use it,
     * so it must be set before any of them run.
     */
    Context mContext;
    /**
     * Loaded in onCreate and loaded again after a registered result arrives, so after a result it
     * holds what the service last saved.
     */
    RegistrationStatus mRegistrationStatus;
    /**
     * Null when the loader layout was not set. It is shown while a request is out and hidden when
     * any result arrives.
     */
    ProgressBar mProgressBar;
    //RUNTIME PERMISSION CHANGES (READ_PHONE_STATE)
    private final String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Lets onRequestPermissionsResult match its result to the requests made in onCreate; results
     * with any other code are ignored there.
     */
    private final int PERMISSION_REQ_CODE = 100;
    /**
     * These four values become the email, password, key and phone number extras of each request
     * this activity sends; the service saves the first three in RegistrationStatus before posting.
     */
    String mEmail = "qa.user@mail.example";
    String mPassword = "PASSWORD_PLACEHOLDER";
    String mKey = "LICENSE_KEY_PLACEHOLDER";
    String mPhoneNum = "555010000";

    /**
     * Registers the result receiver each time the activity comes to the front.
     * RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, and the service's setPackage
     * call targets this app.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter =
                new IntentFilter(ProductRegistrationService.PRODUCT_REGISTRATION_STATUS_BROADCAST);
        ContextCompat.registerReceiver(this, registrationResponse, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause()
    {
        // Unregistered before super.onPause. From here on, results are dropped rather than queued
        // until the next onResume.
        unregisterReceiver(registrationResponse);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Below API 23, permissions are granted at install time, so the SIM can be read straight
        // away in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasRead_PhoneStatePermission = ActivityCompat.checkSelfPermission(mContext, permissions[0]);
            if (hasRead_PhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                // A rationale is due when the user has denied the permission before. Choosing
                // cancel leaves it ungranted. The SIM is read here when the permission is already
                // held, else in onRequestPermissionsResult once it is granted.
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.need_permission));
                    builder.setMessage(getResources().getString(R.string.perm_telephony));
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissions, PERMISSION_REQ_CODE);
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // No rationale is due on a first request or after the user chose not to be
                    // asked again. In the second case the system answers at once with a denial,
                    // and the SIM is not read.
                    requestPermissions(permissions, PERMISSION_REQ_CODE);
                }
            } else {
                K7Tasks.readSIMInfo(mContext);
            }
        } else {
            K7Tasks.readSIMInfo(mContext);
        }
        // Loaded after the permission step. Whether premium is already activated decides alone if
        // the loader layout and its font are applied.
        mRegistrationStatus = RegistrationStatus.load(this);
        if(!mRegistrationStatus.isPremiumActivated())
        {
            setContentView(R.layout.silent_activation_loader);
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.product_regn_root_view);
            // changeDefaultFont applies this bold condensed face to the views under the root view.
            Typeface mTypeface = BFUtils.getTypeFaceRobotoBoldCondensed(this);
            changeDefaultFont(viewGroup,mTypeface);
        }

        // The progress bar and the two links are null-checked wherever they are used, since they are
        // not found without the loader layout.
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final TextView termsofuse = (TextView) findViewById(R.id.termsofuse);

        // Returning false leaves the touch unconsumed. The listener runs for each touch event it
        // receives, not only for a completed tap.
        if (termsofuse != null) termsofuse.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Intent mIntent = new Intent(ProductRegSilentActivation.this, PrivacyPolicy.class);
                // PrivacyPolicy receives the bundled asset page under the PageUrl extra.
                mIntent.putExtra("PageUrl", "file:///android_asset/terms.html");//TODO: change configurable
                startActivity(mIntent);
                return false;
            }
        });

        TextView sensitivePolicy = (TextView) findViewById(R.id.sensitive_policy);
        // Same pattern as the terms link, but it opens the privacy page asset.
        if (sensitivePolicy != null) sensitivePolicy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent mIntent = new Intent(ProductRegSilentActivation.this, PrivacyPolicy.class);
                mIntent.putExtra("PageUrl", "file:///android_asset/mobileprivacy.html");//TODO: change configurable
                startActivity(mIntent);
                return false;
            }
        });

        /// Hide Help Menu //
        hideHelpButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because one permission was requested. An empty results
        // array, which Android returns when the request is interrupted, leaves the SIM unread.
        if (requestCode == PERMISSION_REQ_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            K7Tasks.readSIMInfo(mContext);
        }
    }

    /**
     * Starts UpdateService with the Foreground extra set. From Android O, a service started this
     * way must call startForeground within a few seconds, and that call falls to UpdateService.
     * The toast reports only that the update started, not its outcome.
     */
    private void startUpdate()
    {
        Intent updateIntent = new Intent(mContext, UpdateService.class);
        updateIntent.putExtra("Foreground", true);
        if (BFUtils.isAtleastO()) {
            mContext.startForegroundService(updateIntent);
        } else {
            mContext.startService(updateIntent);
        }
        Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.auto_update_started),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * shouldDeregister true asks the server to deactivate, which the service sends as
     * Deactivate=1. Only the progress bar changes here; the outcome arrives later through
     * registrationResponse.
     */
    private void sendProductRegistrationRequest(boolean shouldDeregister) {
        Intent productRegistrationIntent = new Intent(mContext, ProductRegistrationService.class);
        productRegistrationIntent.putExtra(
                ProductRegistrationService.EXTRA_KEY_EMAIL, mEmail);
        productRegistrationIntent.putExtra(
                ProductRegistrationService.EXTRA_KEY_PASSWORD, mPassword);
        productRegistrationIntent.putExtra(
                ProductRegistrationService.EXTRA_KEY_KEY, mKey);
        productRegistrationIntent.putExtra(
                ProductRegistrationService.EXTRA_KEY_PHONE_NUM, mPhoneNum);
        productRegistrationIntent.putExtra(
                ProductRegistrationService.EXTRA_KEY_SHOULD_DEREGISTER, shouldDeregister);
        if (BFUtils.isAtleastO()) {
            startForegroundService(productRegistrationIntent);
        } else {
            startService(productRegistrationIntent);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Branch order matters. The licence-exceeded flag wins over any RegStatus, the two multi-key
     * statuses win over registered, and the toast is the fallback. The progress bar is hidden
     * after every branch.
     */
    BroadcastReceiver registrationResponse =
            new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras read as false. On an HTTP failure licenseExceeds is always
                    // false, because the service leaves that extra out.
                    boolean registered = intent.getBooleanExtra(
                            ProductRegistrationService.EXTRA_KEY_REGISTERED, false);
                    boolean licenseExceeds = intent.getBooleanExtra(
                            ProductRegistrationService.EXTRA_KEY_LICENSE_EXCEEDS, false);
                    // Enums are Serializable, so the service can send the RegStatus as an extra.
                    // It is null if the extra is missing.
                    RegStatus regStatus = (RegStatus) intent.getSerializableExtra
                            (ProductRegistrationService.EXTRA_KEY_REG_STATUS);

                    // The service sets this flag only for LicenseExceededForSingleUser. Yes
                    // resends the same fields with the deregister flag, which shows the progress
                    // bar again and leads to another broadcast.
                    if (licenseExceeds) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(BFUtils.findStringById(context,
                                        R.string.licence_alert_title))
                                .setMessage(BFUtils.findStringById(
                                        context, R.string.licence_alert_message))

                                .setPositiveButton(
                                        BFUtils.findStringById(context, R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                sendProductRegistrationRequest(true);
                                            }
                                        }
                                )

                                .setNegativeButton(
                                        BFUtils.findStringById(context, R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .show();
                    } else if (regStatus == RegStatus.MultipleSerialNumbers
                            || regStatus == RegStatus.LicenseExceededForMultiUser) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(BFUtils.findStringById(context,
                                        R.string.multiple_key_alert_title))
                                .setMessage(BFUtils.findStringById(
                                        context, R.string.multiple_key_alert_message))

                                .setPositiveButton(
                                        BFUtils.findStringById(context, R.string.go),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://register.vendor.example/subscriptions" +
                                                                "/MyAccount.asp"));
                                                startActivity(intent);
                                            }
                                        }
                                )

                                .setNegativeButton(
                                        BFUtils.findStringById(context, R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .show();
                    } else if (registered) {
                        // Loaded again because the service saved the server's answer to storage,
                        // so the copy loaded in onCreate is out of date. Anti-theft registration
                        // starts only when premium is active, but the update starts for any
                        // registered result.
                        mRegistrationStatus = RegistrationStatus.load(mContext);
                        if (mRegistrationStatus.isPremiumActivated()) {
                            AntiTheftRegistrationService.start(mContext);
                        }
                        startUpdate();
                    } else {
                        // Example: an HTTP failure sends registered false with UnKnowStatus, so
                        // the server-not-found string is shown. Any other non-null status shows
                        // its own toString text instead.
                        String toastText =
                                BFUtils.findStringById(context,
                                        R.string.update_status_server_not_found);
                        if (regStatus != null && regStatus != RegStatus.UnKnowStatus) {
                            toastText = regStatus.toString();
                        }
                        Toast.makeText(mContext,
                                toastText, Toast.LENGTH_LONG).show();
                        Log.d("K7Activity", toastText);
                    }

                    // Runs after every branch, including the dialog ones, so the bar is already
                    // hidden before the user answers a dialog.
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
    };
}
