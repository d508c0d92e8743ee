/*
 * Checks the new password's length on the UI thread, then runs the change in an AsyncTask.
 * User.changePassword signs in with the old password and only then sets the new one. On success
 * the new password is stored in the local anti-theft config and the screen closes. Any failure,
 * including a wrong old password, is shown as an error on the old-password field.
 */
package com.velratro.android.security.antitheft;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.comm.APIResponseStatus;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

/** Changes the anti-theft account's password on the tracker server (old password checked there). */
public class ChangePasswordActivity extends K7Activity {
	private Context mContext;
	private EditText mOldPasswordField;
	private EditText mNewPasswordField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		mContext = this;
		mOldPasswordField = findViewById(R.id.change_password_old);
		mNewPasswordField = findViewById(R.id.change_password_new);
	}

	public void changePassword(View v) {
		final String oldPassword = BFUtils.getStringFromEditText(mOldPasswordField);
		final String newPassword = BFUtils.getStringFromEditText(mNewPasswordField);
		// Passwords under 8 characters are refused before any network call. For example, a
		// 7-character entry only sets an error on the field.
		if (newPassword.length() < 8) {
			mNewPasswordField.setError(BFUtils.findStringById(mContext, R.string.password_min_length_error));
			return;
		}
		// The config is loaded once on the UI thread, so the background call reads the email from
		// it and onPostExecute writes the new password into the same object.
		final AntiTheftConfig config = AntiTheftConfig.load(mContext);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return User.getInstance().changePassword(config.getEmail(), oldPassword, newPassword).getStatus()
						== APIResponseStatus.Success;
			}

			@Override
			protected void onPostExecute(Boolean changed) {
				if (changed) {
					// The local copy changes only after the server accepted the change, so the
					// stored password matches the server's.
					config.setPassword(newPassword);
					config.save(mContext);
					Toast.makeText(mContext, R.string.password_change_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mOldPasswordField.setError(BFUtils.findStringById(mContext, R.string.password_change_failed));
				}
			}
		}.execute();
	}
}
