/*
 * Shows the setup wizard's sign-in page, where a skip button opens the dashboard, the register
 * button opens the registration chooser, and the progress bar starts hidden. While the fragment is
 * started, it listens for registration-response broadcasts. A SignedUp or Registered status opens
 * the dashboard, and any other status re-enables the register button. The validated registration
 * path saves the PIN and phone number into the anti-theft config, disables the button, shows
 * progress, and starts the registration service with the email sent as both username and email.
 */
package com.velratro.android.security.setup_wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.antitheft.registration.AntiTheftRegistrationService;
import com.velratro.android.security.antitheft.registration.RegistrationStatus;
import com.velratro.android.security.registration.RegistrationChooserActivity;
import com.velratro.android.security.util.BFUtils;

public class SetupFragmentSignin extends Fragment {

	Button registerUserButton = null;
	ProgressBar progressBar = null;
	AntiTheftConfig config;

	/**
	 * Handles the registration service's reply, which carries a RegistrationStatus under "status"
	 * and text under "message". The progress bar is hidden and the message toasted for every
	 * reply, before the status picks the next step.
	 */
	BroadcastReceiver registrationResponse = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RegistrationStatus status = (RegistrationStatus) intent.getExtras().get("status");
			String message = intent.getStringExtra("message");
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			// SignedUp falls through to Registered, so both show the message again as a long toast
			// and open the dashboard. Any other status re-enables the button so the user can try
			// again.
			switch (status) {
				case SignedUp:
				case Registered:
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					Intent dashboardIntent = new Intent(context, DashboardActivity.class);
					context.startActivity(dashboardIntent);
					break;
				default:
					if (registerUserButton != null)
						registerUserButton.setEnabled(true);
					break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so replies are handled only while the
		// fragment is started. The two calls must stay paired, because unregisterReceiver throws
		// for a receiver that is not registered.
		IntentFilter filter = new IntentFilter("com.velratro.android.security.REGISTRATION_RESPONSE");
		getActivity().registerReceiver(registrationResponse, filter);
	}

	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(registrationResponse);
	}

	EditText phoneNumberField = null;
	EditText emailField = null;
	EditText passwordField = null;
	EditText pinField = null;

	/**
	 * Filled by validateFields from the edit texts. They keep the last values read even when a
	 * later check fails.
	 */
	String phoneNumber = "";
	String email = "";
	String password = "";
	String pin = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_wizard_sign_in, container, false);
		if (view != null) {
			Button skipSignin = view
					.findViewById(R.id.setup_wizard_skip_sign_in);

			skipSignin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent dashboard = new Intent(getActivity(),
							DashboardActivity.class);
					getActivity().startActivity(dashboard);
				}
			});

			// Loaded while the view is built. onAntiTheftRegisterClicked writes into this
			// instance, so it depends on onCreateView having run first.
			config = AntiTheftConfig.load(getActivity());

			registerUserButton = view.findViewById(R.id.setup_wizard_register_user_button);
			if (registerUserButton != null) {
				registerUserButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent registrationIntent = new Intent(getActivity(), RegistrationChooserActivity.class);
						startActivity(registrationIntent);
					}
				});
			}

			progressBar = view.findViewById(R.id.setup_wizard_registration_progress_bar);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			TextView titleTextView = view.findViewById(R.id.setup_wizard_sign_in_title);

			if(titleTextView != null) {
				titleTextView.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(getActivity()));
			}

		}
		return view;
	}

	public void onAntiTheftRegisterClicked() {
		if(validateFields()) {
			// The PIN and phone number are saved before the service starts, so they persist
			// whatever the registration outcome is.
			config.setPin(pin);
			config.setPhoneNumber(phoneNumber);
			config.save(getActivity());
			if(registerUserButton != null) registerUserButton.setEnabled(false);
			if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
			Intent i = new Intent(getActivity(), AntiTheftRegistrationService.class);
			i.putExtra("register_user", true);
			i.putExtra("username", email);
			i.putExtra("email", email);
			i.putExtra("password", password);
			getActivity().startService(i);
		}
	}

	/**
	 * Returns false at once if any field reference is null. Otherwise it checks phone, email,
	 * password, then PIN, stopping at the first failure and setting an error only on that field.
	 * For example, a 7-character password passes the phone and email checks and fails here, and
	 * the PIN is not checked.
	 */
	private boolean validateFields() {
		boolean ret  = false;
		if((phoneNumberField == null) || (emailField == null) || (passwordField == null) || (pinField == null)) return false;

		phoneNumber = BFUtils.getStringFromEditText(phoneNumberField);
		email = BFUtils.getStringFromEditText(emailField);
		password = BFUtils.getStringFromEditText(passwordField);
		pin = BFUtils.getStringFromEditText(pinField);

		if(!Patterns.PHONE.matcher(phoneNumber).matches()) {
			phoneNumberField.setError("invalid phone number.");
			return ret;
		}

		if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			emailField.setError("invalid email");
			return ret;
		}

		if(password.length() < 8) {
			passwordField.setError("password should be at least 8 character long");
			return ret;
		}

		// Exactly four characters are required, so "1234" passes and "12345" fails.
		if(pin.length() != 4) {
			pinField.setError("pin must be 4 digits");
			return ret;
		}

		ret = true;
		return ret;
	}
}
