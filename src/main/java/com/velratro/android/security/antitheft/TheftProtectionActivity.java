/*
 * Shows the anti-theft screen, where the user turns protection on or off, changes the PIN or
 * password, and asks for a forgotten PIN or a password reset. Each resume reloads AntiTheftConfig.
 * If registration is not complete, it opens the registration screen and closes itself when that
 * screen returns cancelled. Otherwise it syncs the toggle and status text with the config. The
 * toggle listener, the setAntiTheft helper and the confirmation dialog share the toggle, mConfig
 * and mContext. Forgot-PIN clicks share one ForgotPINTaskCallable and a click timestamp, which
 * decide between sending a new request and reporting on the one already sent.
 */
package com.velratro.android.security.antitheft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velratro.android.security.K7AlertDialog;
import com.velratro.android.security.K7AlertPopup;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.comm.APIResponseStatus;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationActivity;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.antitheft.registration.RegistrationStatus;
import com.velratro.android.security.antitheft.tracker.TrackerService;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.settings.GeneralSettings;
import com.velratro.android.security.util.BFUtils;

public class TheftProtectionActivity extends K7Activity
{
	ToggleButton mEnableAntitheft;
	TextView mProtectionStatus;
	AntiTheftConfig mConfig;
	private Context mContext;

	private Dialog mPasswordResetInfoPopup = null;
	private LocationManager mLocationManager;
	/**
	 * Zero means the forgot-PIN action has not been used since this activity was created; any
	 * other value sends later clicks to the status check.
	 */
	private long                      mForgotPinClickedOn    = 0;
	private ForgotPINTaskCallable     mForgotPINTaskCallable;

	/**
	 * Updates the status text, stores the flag and saves the config, then starts or stops
	 * TrackerService. Both enable and disable go through here, so the saved config and the tracker
	 * stay in step.
	 */
	private void setAntiTheft(Boolean enabled) {	
		if (enabled) {
			mProtectionStatus.setText(BFUtils.findStringById(mContext, R.string.protection_enabled));
			mConfig.setEnabled(true);
			mConfig.save(mContext);
			TrackerService.start(mContext);			
		} else {
			mProtectionStatus.setText(BFUtils.findStringById(mContext, R.string.protection_disabled));
			mConfig.setEnabled(false);
			mConfig.save(mContext);
			TrackerService.stop(mContext);			
		}
	}

	/**
	 * Opens K7AlertPopup as a separate activity rather than a Dialog; the toggle listener calls it
	 * when the app is not a device admin.
	 */
	private void showDialog() {
		Intent i = new Intent(getApplication(), K7AlertPopup.class);
		startActivity(i) ;
	}

	private CompoundButton.OnCheckedChangeListener enableCheckChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Enabling takes effect at once and only then checks prerequisites. Disabling waits
			// for the user to confirm in the dialog below.
			if (isChecked) {
				setAntiTheft(true);	
				if (!isAppDeviceAdmin()) {
					showDialog();
				}
				else if(BFUtils.isAtleastM() && !BFUtils.isSetupFinished(mContext))
				{
					Toast.makeText(mContext, "Please complete the Phone settings!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mContext, GeneralSettings.class);
					intent.putExtra("setup", 1);
					startActivity(intent);
				}
			}
			else {
				// Show popup
				K7AlertDialog alert_dialog = K7AlertDialog.createK7AlertDialog (mContext) ;
				alert_dialog.setTitle(BFUtils.findStringById(mContext, R.string.anti_theft_alert_title));
				alert_dialog.setMessage(BFUtils.findStringById(mContext, R.string.anti_theft_alert_message));
				alert_dialog.setPositiveButton(BFUtils.findStringById(mContext, R.string.yes), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setAntiTheft(false);						
					}
				});
				alert_dialog.setNegativeButton(BFUtils.findStringById(mContext, R.string.no), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mEnableAntitheft != null) {
							// Re-checking the toggle fires this listener again with isChecked
							// true, so declining re-runs the enable path and saves the config as
							// enabled.
							mEnableAntitheft.setChecked(true) ;
						}
					}
				});	
				alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mEnableAntitheft != null) {
							mEnableAntitheft.setChecked(true) ;
						}
					}
				});
				alert_dialog.show();				
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theft_protection);
		changeDefaultFont(findViewById(R.id.theft_protection_root_view), BFUtils.getTypeFaceRobotoBoldCondensed(this));
		// Must be set before onResume and the listeners run, since they all build strings, toasts
		// and intents from mContext.
		mContext = this;
		mEnableAntitheft = findViewById(R.id.antitheft_enable);
		mProtectionStatus = findViewById(R.id.antitheft_protection_status);
		mPasswordResetInfoPopup = new Dialog(mContext, R.style.Theme_PopUpDialog);
		mForgotPINTaskCallable = new ForgotPINTaskCallable();
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onResume()
	{
		super.onResume();		
		setHelpDialogTexts(R.string.help_dlg_anti_theft_title, R.string.help_dlg_anti_theft_message);
		// Reloaded on every resume so the toggle and status text show the currently saved state.
		mConfig = AntiTheftConfig.load(this);
		// Until registration is complete, the registration screen is opened instead and none of
		// the toggle or PIN handling below runs. Leaving it unfinished closes this screen.
		if(mConfig.getRegistrationStatus() != RegistrationStatus.RegistrationComplete)
		{
			// REGISTRATION_STATUS lets onActivityResult pick out this result; a cancelled
			// registration finishes this screen.
			startActivityForResult(new Intent(mContext, AntiTheftRegistrationActivity.class), REGISTRATION_STATUS);
		}
		else
		{
			// When the app is a device admin but protection is off, the flag is turned on here in
			// memory only. The setChecked call below then shows it as enabled.
			if(isAppDeviceAdmin() 
					&& ( mConfig != null ) 
					&& !mConfig.isEnabled())
			{
				mConfig.setEnabled(true);
				Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.anti_theft_turned_on_alert_message), Toast.LENGTH_SHORT).show();
			}
			if(mEnableAntitheft != null && mConfig != null)
			{
				// The listener is attached before setChecked. Whenever the toggle's state differs
				// from the config, it fires and runs the same enable or disable path as a tap.
				mEnableAntitheft.setOnCheckedChangeListener(enableCheckChanged);
				mEnableAntitheft.setChecked(mConfig.isEnabled());
				if(null != mProtectionStatus)
				{
					mProtectionStatus.setText((mConfig.isEnabled())?BFUtils.findStringById(mContext, R.string.protection_enabled):BFUtils.findStringById(mContext, R.string.protection_disabled));
				}
			}
			if(checkPIN())
			{
				if(mConfig.getRegistrationStatus() != RegistrationStatus.RegistrationComplete)
				{
					Intent loginIntent = new Intent(this, AntiTheftRegistrationService.class);
					loginIntent.putExtra(AntiTheftRegistrationService.EXTRA_KEY_REGISTER_USER, true);
					loginIntent.putExtra(AntiTheftRegistrationService.EXTRA_KEY_USERNAME, mConfig.getUsername());
					loginIntent.putExtra(AntiTheftRegistrationService.EXTRA_KEY_EMAIL, mConfig.getEmail());
					loginIntent.putExtra(AntiTheftRegistrationService.EXTRA_KEY_PASSWORD, mConfig.getPassword());
					startService(loginIntent);
				}
			}
		}				
	}

	private static final int REGISTRATION_STATUS   = 1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case REGISTRATION_STATUS:
			{
				// Only a cancelled result closes the screen; any other result lets onResume check
				// the registration status again.
				if(resultCode == Activity.RESULT_CANCELED) {
					finish();
				}
			}
			// This break keeps the registration result away from the superclass handler, which
			// gets only other request codes.
			break;

			default:
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}	

	public void onChangePinClicked(View v) {
		Intent intent = new Intent(mContext, ChangePinActivity.class);
		startActivity(intent);
	}

	/**
	 * The first click sends a PIN retrieval request. Later clicks call the shared callable for the
	 * request's state: InProgress and Success show a toast, and Failed sends a new request. Any
	 * exception from call() is printed and swallowed, so that click shows nothing.
	 */
	public void onForgotPinClicked(View v) {
		if(mForgotPinClickedOn != 0){
			/* Check the status of pin retrieval request */ 
			if(mForgotPINTaskCallable != null){
				try{
					switch(mForgotPINTaskCallable.call()){
					case InProgress:{
						Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.forgot_pin_request_sent_msg),
								Toast.LENGTH_SHORT).show();
					}
					break;
					case Success:{
						Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.pin_already_sent_to_mail_id),
								Toast.LENGTH_SHORT).show();
					}
					break;
					case Failed:{
						new ForgotPinTask(mContext, null, null, mForgotPINTaskCallable).execute();
					}
					break;

					default:
						break;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		else{
			/* Request for pin retrieval */
			new ForgotPinTask(mContext, null, null, mForgotPINTaskCallable).execute();

		}
		// Stored on every click, but only its difference from zero is checked. Once set, every
		// later click goes through the status branch above.
		mForgotPinClickedOn = System.currentTimeMillis();
	}

	public void onChangePasswordClicked(View v) {
		Intent intent = new Intent(mContext, ChangePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Connectivity is checked before starting the task, so with no connection the user gets a
	 * toast and no request is made.
	 */
	public void onForgotPasswordClicked(View v) {
		if(BFUtils.isConnectedToInternet(this))
		{
			new ResetPasswordTask().execute();			
		}
		else
		{
			Toast.makeText(this, BFUtils.findStringById(this, R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}		
	}

	public void onMoreSettingsClicked(View v) {
		startActivity(new Intent(this, TheftProtectionMoreSettingsActivity.class));
	}
	/**
	 * Asks for a password reset for the stored email address. The network call runs in
	 * doInBackground, and the result is shown on the UI thread.
	 */
	private class ResetPasswordTask extends AsyncTask<Void, Void, Boolean>
	{
		protected Boolean doInBackground(Void... params) 
		{
			// True only when the response status is exactly Success; any other status counts as a
			// failure.
			return User.getInstance().resetPassword(mConfig.getEmail()).getStatus() == APIResponseStatus.Success;
		}

		protected void onPostExecute(Boolean result)
		{
			// On success a dialog with a single OK button confirms the reset; otherwise a short
			// toast reports the failure.
			if(result)
			{
				K7AlertDialog alert_dialog = K7AlertDialog.createK7AlertDialog(mContext);
				alert_dialog.setTitle(BFUtils.findStringById(mContext, R.string.PasswordReset));
				alert_dialog.setMessage(BFUtils.findStringById(mContext, R.string.PasswordResetMsg));
				alert_dialog.setPositiveButton(BFUtils.findStringById(mContext, R.string.ok), null);
				alert_dialog.show();				
			}
			else
			{
				Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.password_reset_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Dismisses the dialog created in onCreate; the null check covers a click that arrives before
	 * onCreate has built it.
	 */
	public void onCloseDialogClicked(View v) {
		if(mPasswordResetInfoPopup != null)
		{
			mPasswordResetInfoPopup.dismiss();
		}
	}
}
