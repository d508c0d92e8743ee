/*
 * Lets the user replace the anti-theft PIN after confirming the current one, with both input
 * fields showing asterisks. Tapping the change control copies both fields into member strings,
 * validates them against the shared config, then saves the new PIN locally, starts a background
 * task carrying it, and closes the screen.
 */
package com.velratro.android.security.antitheft;

import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

/**
 * activity to change anti theft pin
 *
 */
public class ChangePinActivity extends K7Activity {
	/**
	 * Both hold the last text read from the fields and start empty, so validation on an unreadable
	 * field sees an empty string.
	 */
	private String mPin;
	private String mOldPin;
	private Context mContext;
	private TextView mPinField;
	private TextView mOldPinField;
	private AntiTheftConfig mConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pin);
		
		mContext = this;
		mPinField = findViewById(R.id.change_pin_new_pin);
		mOldPinField = findViewById(R.id.change_pin_old_pin);

		mPinField.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		mOldPinField.setTransformationMethod(new AsteriskPasswordTransformationMethod());

		mPin = "";
		mOldPin = "";
		mConfig = AntiTheftConfig.load(mContext);
	}

	/**
	 * Invoked from a view, so it must stay public with a single View parameter.
	 */
	public void changePin(View v) {
		if(mPinField != null){
			CharSequence pinText = mPinField.getText();
			if (pinText != null) {
				mPin = pinText.toString();
			}
		}
		if(mOldPinField != null){
			CharSequence oldPinText = mOldPinField.getText();
			if(oldPinText != null) {
				mOldPin = oldPinText.toString();
			}
		}
		if(validateFields()){
			mConfig.setPin(mPin);
			mConfig.save(mContext);
			Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.pin_change_success), Toast.LENGTH_SHORT).show();
			// The task is started only after the local save, so the new PIN is stored even if the
			// task fails.
			UpdateDeviceInfoTask updateDeviceInfoTask = new UpdateDeviceInfoTask(mContext);

			updateDeviceInfoTask.setNewPin(mPin);
			updateDeviceInfoTask.execute();
			finish();
		}
	}
	
	/**
	 * Stops at the first failure, so only one field shows an error at a time.
	 */
	private boolean validateFields() {
		// The stored PIN defaults to an empty string, so with no PIN set the old-PIN field must be
		// left empty; a null stored PIN skips this check.
		if (mConfig.getPin() != null && !mConfig.getPin().equals(mOldPin)) {
			mOldPinField.setError(BFUtils.findStringById(mContext, R.string.pin_mismatch_error));
			return false;
		}
		// Requires exactly four characters: with old PIN 1234 entered correctly, a new PIN of 567
		// fails here and 5678 passes.
		if(mPin.length() != 4) {
			mPinField.setError(BFUtils.findStringById(mContext, R.string.pin_min_length_error));
			return false;
		}

		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setHelpDialogTexts(R.string.help_dlg_change_pin_title, R.string.help_dlg_change_pin_message);
	}
	
	
	/**
	 * Displays every character as an asterisk while the field keeps its real text.
	 */
	private class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private CharSequence charSequence;

			public PasswordCharSequence(CharSequence source) {
				charSequence = source;
			}

			@Override
			public int length() {
				return charSequence.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return charSequence.subSequence(start, end);
			}

			@Override
			public char charAt(int index) {
				// Every position reads as an asterisk, while length stays that of the source so
				// cursor and selection positions still line up.
				return '*';
			}
			
		} 
	}	
}
