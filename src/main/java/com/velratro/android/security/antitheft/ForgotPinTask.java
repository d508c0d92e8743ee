/*
 * Runs one forgot-PIN request in three steps. onPreExecute marks the shared ForgotPINTaskCallable
 * as InProgress and shows the spinner. doInBackground posts the device id and account email from
 * AntiTheftConfig to the tracker's forgot-PIN path. onPostExecute records Success or Failed and
 * reports the outcome. Screens can poll the callable without holding this task.
 */
package com.velratro.android.security.antitheft;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.comm.APIResponse;
import com.velratro.android.security.antitheft.comm.APIResponseStatus;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.network.HTTPManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the tracker server to mail the anti-theft PIN to the account's address. The spinner and
 * the text field may be null; the outcome then shows as a toast.
 */
public class ForgotPinTask extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private final ProgressBar mProgressBar;
    private final TextView mStatusText;
    private final ForgotPINTaskCallable mCallable;

    public ForgotPinTask(Context context, ProgressBar progressBar, TextView statusText, ForgotPINTaskCallable callable) {
        mContext = context;
        mProgressBar = progressBar;
        mStatusText = statusText;
        mCallable = callable;
    }

    @Override
    protected void onPreExecute() {
        // The status is set before the request starts, so a screen polling the callable sees
        // InProgress for the whole call instead of the callable's Failed default.
        mCallable.setStatus(ForgotPINTaskCallable.Status.InProgress);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AntiTheftConfig config = AntiTheftConfig.load(mContext);
        Map<String, String> body = new HashMap<>();
        body.put("deviceid", config.getDeviceId());
        body.put("EmailId", config.getEmail());
        HTTPManager.Response response = HTTPManager.getInstance().post(
                BaseConfig.TrackerUrl() + AntiTheftRegistrationService.FORGOT_PIN_PATH, new Gson().toJson(body));
        // APIResponse.fromJson turns a missing or unreadable body into Failure, so an unreachable
        // server ends as false.
        return APIResponse.fromJson(response.getResponseBody()).getStatus() == APIResponseStatus.Success;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // Only the Success status counts as sent. Any other status word, LoginSuccess included, is
        // recorded as Failed.
        mCallable.setStatus(sent ? ForgotPINTaskCallable.Status.Success : ForgotPINTaskCallable.Status.Failed);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        String message = mContext.getString(sent ? R.string.pin_already_sent_to_mail_id : R.string.forgot_pin_failed);
        // With no status view the message falls back to a toast, so callers that pass null still
        // see the outcome.
        if (mStatusText != null) {
            mStatusText.setText(message);
        } else {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
