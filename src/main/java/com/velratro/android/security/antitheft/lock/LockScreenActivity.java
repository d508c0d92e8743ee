/*
 * Full-screen PIN prompt that stays on top while the anti-theft config marks the device locked.
 * Leaving the screen through onPause or onDestroy relaunches it while the locked flag is set, and
 * back presses do nothing. A correct PIN clears the flag through ScreenLockService.stoppedByPIN,
 * records the current SIM as trusted and finishes. Wrong PINs are counted, and when wiping is
 * enabled the tenth one wipes the device. The activity also finishes when the lock service
 * broadcasts the close-lock-screen action.
 */
package com.velratro.android.security.antitheft.lock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.ForgotPINTaskCallable;
import com.velratro.android.security.antitheft.ForgotPinTask;
import com.velratro.android.security.antitheft.TrustedSIMConfig;
import com.velratro.android.security.util.BFUtils;

public class LockScreenActivity extends Activity {

    private static final int MAX_PIN_ATTEMPT_COUNT = 10;
    private static final String LOG_TAG = "LockScreenActivity";
    private Context mContext;
    private EditText mPinField;
    private TextView mErrorField;
    private TextView mLockMessage;
    private ProgressBar mProgressBar;

    /**
     * Zero means forgot-PIN has not been tapped in this instance; any other value only marks that
     * a request was already started.
     */
    private long mForgotPinClickedOn = 0;
    /**
     * Counted per activity instance, so a relaunched lock screen starts again from zero.
     */
    private int mWrongPINCount = 0;
    private ForgotPINTaskCallable mForgotPINTaskCallable;

    /**
     * Receives the broadcast that ScreenLockService sends once the device is no longer locked;
     * registered in onCreate and unregistered on both paths of onDestroy.
     */
    BroadcastReceiver closeLockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.velratro.android.security.CLOSE_LOCK_SCREEN")) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_verification);

        mContext = this;
        mPinField = findViewById(R.id.pin_verification_pin);
        mErrorField = findViewById(R.id.pin_verification_error);
        mLockMessage = findViewById(R.id.lock_screen_message);
        if (mLockMessage != null) {
            mLockMessage.setText(AntiTheftConfig.load(mContext).getLockScreenMsg());
        }
        mProgressBar = findViewById(R.id.pin_verification_spinner);
        mForgotPINTaskCallable = new ForgotPINTaskCallable();
        registerReceiver(closeLockScreenReceiver, new IntentFilter("com.velratro.android.security.CLOSE_LOCK_SCREEN"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag that onPause sets back to false.
        K7Application.LOCK_SCREEN_VISIBLE = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AntiTheftConfig config = AntiTheftConfig.load(mContext);
        // Once the device is unlocked, the activity only releases its receiver. Otherwise it
        // starts a new copy of itself, so destroying it does not leave the device open.
        if (!config.isDeviceLocked()) {
            unregisterReceiver(closeLockScreenReceiver);
            return;
        }
        unregisterReceiver(closeLockScreenReceiver);
        Intent startIntent = new Intent(this, LockScreenActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        K7Application.LOCK_SCREEN_VISIBLE = false;
        // Because this reads the flag, the success path must call stoppedByPIN before finish. If
        // the flag were still set, pausing would start the lock screen again.
        AntiTheftConfig config = AntiTheftConfig.load(mContext);
        if (!config.isDeviceLocked()) {
            return;
        }
        Intent startIntent = new Intent(this, LockScreenActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }

    public void onSubmitPinClicked(View view) {

        String pin = "";
        if (mPinField != null) {
            Editable pinText = mPinField.getText();
            if (pinText != null) {
                pin = pinText.toString();
            }
        }
        String savedPIN = AntiTheftConfig.load(mContext).getPin();

        // When no PIN is stored, the else branch runs and unlocks for any input.
        if (!pin.equals(savedPIN) && savedPIN != null) {
            Toast.makeText(mContext, getResources().getString(R.string.invalid_pin), Toast.LENGTH_SHORT).show();
            if (mPinField != null) {
                mPinField.setText("");
            }
            mWrongPINCount++;
            boolean shouldWipeOnWrongPin = AntiTheftConfig.load(mContext).shouldWipeDeviceOnRepeatedWrongPIN();
            // The attempts-left text appears only when wipe-on-wrong-PIN is enabled and the count
            // is at most the limit. For example, the third wrong PIN shows the mismatch text with
            // " (7", the attempts-left text and ".)".
            if (mWrongPINCount <= MAX_PIN_ATTEMPT_COUNT && shouldWipeOnWrongPin)
                setErrorMessage();

            // The equality check means only the tenth wrong PIN triggers the wipe; later attempts
            // in the same instance show neither the message nor wipe. wipeData(0) asks the device
            // policy manager for a wipe with no extra flags.
            if (shouldWipeOnWrongPin && mWrongPINCount == MAX_PIN_ATTEMPT_COUNT) {
                Toast.makeText(mContext, getResources().getString(R.string.wipe_on_ten_wrong_password_msg), Toast.LENGTH_SHORT).show();
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                devicePolicyManager.wipeData(0);
            }

        } else {
            // The order is: clear the locked flag and stop the alarm, mark the PIN verified, trust
            // the SIM, then finish.
            mWrongPINCount = 0;
            ScreenLockService.stoppedByPIN(this);
            K7Application application = (K7Application) getApplication();
            application.setPinVerified(true);
            addTrustedSIM();
            finish();
        }
    }

    /**
     * Adds the current SIM only when no trusted SIM shares its serial, then saves the config and
     * shows a toast. A null current SIM adds nothing.
     */
    private void addTrustedSIM(){
        TrustedSIMConfig config = TrustedSIMConfig.load(mContext);
        TrustedSIMConfig.SIMInfo SIM = config.getCurrentSIM();
        if (SIM != null && !config.contains(SIM)) {
            Log.v(LOG_TAG, "Saving current SIM to trusted SIM list. Sl.No:" + SIM.getSerialNumber());
            config.addToTrustedSIMs(SIM);
            config.saveSubscriptionId(mContext);
            config.save(mContext);
            Toast.makeText(mContext, getResources().getString(R.string.sim_added_to_trusted_list_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void setErrorMessage() {
        if (mErrorField != null) {
            String errorPrefix = BFUtils.findStringById(mContext, R.string.lock_screen_pin_mismatch);
            // The remaining count is limit minus wrong count; for example, a count of 4 gives 6
            // attempts left.
            String errorSuffix = " (" + (MAX_PIN_ATTEMPT_COUNT - mWrongPINCount) + BFUtils.findStringById(mContext, R.string.lock_screen_attempts_left) + ".)";
            mErrorField.setText(errorPrefix + errorSuffix);
        }
        if (mPinField != null)
            mPinField.setText("");
    }

    /**
     * The first tap starts a ForgotPinTask. Later taps ask the shared callable for the request
     * state: Success shows the already-sent message, Failed starts a new task and InProgress
     * reports the request as sent. Any exception from call is printed and the click ends there.
     */
    public void onForgotPinClicked(View view) {
        if (mForgotPinClickedOn != 0) {
            try {
                if (mForgotPINTaskCallable != null) {
                    switch (mForgotPINTaskCallable.call()) {
                        case Success:
                            mErrorField.setText(BFUtils.findStringById(mContext, R.string.pin_already_sent_to_mail_id));
                            break;
                        case Failed:
                            new ForgotPinTask(mContext, mProgressBar, mErrorField, mForgotPINTaskCallable).execute();
                            break;
                        case InProgress:
                            mErrorField.setText(BFUtils.findStringById(mContext, R.string.forgot_pin_request_sent_msg));
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            new ForgotPinTask(mContext, mProgressBar, mErrorField, mForgotPINTaskCallable).execute();

        mForgotPinClickedOn = System.currentTimeMillis();
    }

    /**
     * Empty override, so the back button cannot dismiss the lock screen.
     */
    @Override
    public void onBackPressed() {
    }
}
