/*
 * Restores contacts from a server-side backup into the device's contacts. onCreate shows how many
 * contacts the device already has and lets the whole contact row toggle its checkbox. doRestore
 * builds a JSON request from the product key, the registered email, an optional backup label from
 * the launching intent and a type code, then posts it with ApiCall to the restore URL. Callback
 * checks the reply's status and hands a good reply to RestoreContactAsyntask, which inserts each
 * backed-up contact not already on the device through updateContact and createContact, then stores
 * a summary through DisplayCount.
 */
package com.velratro.android.security.BackupRestore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.util.BFUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restore extends K7Activity {

	private CheckBox contact;
	private CheckBox sms;
	TextView restoreContacts,restoreSms;
	RegistrationStatus registrationStatus;
	Context context;
	public ProgressDialog pDialog;
	LinearLayout contact_layout, sms_layout;
	/**
	 * Reset to empty before each contact is parsed, so a contact without numbers or emails never
	 * inherits the previous contact's values.
	 */
	String jsoncntNumber = "";
	String jsoncntEmail = "";
	/**
	 * Request body kept as a field, so each doRestore call adds to or replaces keys in the same
	 * object rather than starting from an empty one.
	 */
	JSONObject json = new JSONObject();
	/**
	 * Ordered by SMS.compareTo, so two messages with equal date strings count as the same element
	 * and only one is kept.
	 */
	Set<SMS> SMSRestore = new TreeSet<SMS>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore);
		contact = (CheckBox) findViewById(R.id.contact);
		sms = (CheckBox) findViewById(R.id.sms);
		restoreContacts = (TextView) findViewById(R.id.restoreContacts);
		restoreSms = (TextView) findViewById(R.id.restoreSms);

		contact_layout = (LinearLayout)findViewById(R.id.contact_layout);
		sms_layout = (LinearLayout)findViewById(R.id.sms_layout);

		registrationStatus = RegistrationStatus.load(this);

		context = this;

		// Counts every row of the aggregated contacts table; the cursor is closed as soon as the
		// count is read.
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,null);


		int iCount = cur.getCount();
		cur.close();

		restoreContacts.setText(Integer.toString(iCount) + " " + getResources().getString(R.string.contact));

		// Tapping anywhere on the row flips the contact checkbox, so the user need not hit the box
		// itself.
		contact_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contact.isChecked()) {
					contact.setChecked(false);
				}else{
					contact.setChecked(true);
				}
			}

		});


	}

	public void doRestore(View view) throws JSONException {

		// SDK_INT above JELLY_BEAN_MR2 means Android 4.4 or later; only an SMS-only selection is
		// refused there, and SMS together with contacts still proceeds.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && sms.isChecked() && !contact.isChecked()){
			Toast.makeText(this, "SMS Restore is not currently compatible with Android 4.4+ devices", Toast.LENGTH_SHORT).show();
		}else {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String restoreFile = extras.getString("RestoreFile");

			try {
				// backupLabel is sent only for a non-empty RestoreFile extra; otherwise the server
				// gets just the product key and email.
				if (restoreFile != null && !restoreFile.equals("")) {

					json.put("ProductKey", BFUtils.getProductKey(this));
					json.put("backupLabel", restoreFile);
					json.put("email",registrationStatus.getEmail());
				} else {
                    json.put("ProductKey", BFUtils.getProductKey(this));
					json.put("email",registrationStatus.getEmail());
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Later puts overwrite "type": with both boxes checked it goes "1", then "0", then
			// "2", so the final codes are 1 for contacts, 0 for SMS and 2 for both.
			if (contact.isChecked()) {
				json.put("type", "1");
			}
			if (sms.isChecked()) {
				json.put("type", "0");
			}
			if (contact.isChecked() && sms.isChecked()) {
				json.put("type", "2");
			}

			// Checked after "type" is set, so with nothing selected no request is sent and only
			// the toast appears.
			if (contact.isChecked() == false && sms.isChecked() == false) {

				Toast.makeText(getApplicationContext(),
						getResources()
								.getString(R.string.select_contact), Toast.LENGTH_LONG).show();
			} else {
				// The server's reply is delivered to Callback.onTaskCompleted.
				new ApiCall(this, new Callback(), json).execute(String
						.valueOf(BaseConfig.RestoreUrl()));
			}
		}
		}
	}


	/**
	 * optString yields "" for a missing key, which selects the "No Contacts" text; a contactCount
	 * of "12" is stored as "12 Contacts". The SMS summary becomes "Nil" only when contacts were
	 * chosen.
	 */
	private void DisplayCount(JSONObject backupcontent) {
		BFUtils.setBackupDate(this,
				backupcontent.optString("last_backup_date"));
		if (contact.isChecked()) {
			if (backupcontent.optString("contactCount").equals("")) {
				BFUtils.setBackupContacts(this, "No Contacts available to get restored");
			} else {
				BFUtils.setBackupContacts(
						this,
						backupcontent.optString("contactCount")
								+ " Contacts");
			}
			BFUtils.setBackupSms(this, "Nil");
		}

	}


	/**
	 * Skips the insert when a device contact has exactly this display name and a phone row whose
	 * number equals strPhone as a string. For example, "Ann" with "555" already stored is skipped,
	 * but a stored "555 " does not match, so a new contact is created.
	 */
	private void updateContact(String strContactName, String strPhone,
							   String strEmail) {
		Cursor phones = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (phones.getCount() == 0) {
			createContact(strContactName, strPhone, strEmail);
		} else if (phones.getCount() > 0) {
			boolean cnavail = false;
			for (int i = 0; i < phones.getCount(); i++) {
				phones.moveToNext();
				String name = phones.getString(phones
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				if (strContactName.equals(name)) {

					// Holds the contact's _ID, used below as the CONTACT_ID filter for its phone
					// rows.
					String hasPhn = phones
							.getString(phones
									.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor dispNameCheck = getApplicationContext()
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { hasPhn }, null);

					for (int k = 0; k < dispNameCheck.getCount(); k++) {
						dispNameCheck.moveToNext();
						String no = dispNameCheck
								.getString(dispNameCheck
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						if (strPhone.equals(no)) {

							cnavail = true;
							break;
						}

					}
					dispNameCheck.close();
				}
				if (cnavail) {
					break;
				}
				// Reached on the last row only when no match has broken the loop, so a contact is
				// created just once, after every row was checked.
				if ((i + 1) == phones.getCount()) {
					createContact(strContactName, strPhone, strEmail);
				}
			}
		} else {
			runOnUiThread(() -> Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_contacts_now),
					Toast.LENGTH_SHORT).show());
		}

		phones.close();
	}

	/**
	 * Builds one batch: a raw contact insert first, then name, phone and email data rows.
	 */
	private void createContact(String strContactName, String strPhone,
							   String strEmail) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Must stay at index 0, because each data row takes its RAW_CONTACT_ID by back reference
		// to the result of operation 0. Null account type and name create a contact not tied to
		// any sync account.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		// Names
		if (strContactName != null) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							strContactName).build());
		}
		// Numbers
		if (strPhone != null && !strPhone.isEmpty()) {
			// Only one number is written, always as a mobile number; the email below is always
			// typed as work.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							strPhone)
					.withValue(
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
		}
		// Emails
		if (strEmail != null && !strEmail.isEmpty()) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA,
							strEmail)
					.withValue(
							ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
		}
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();

			// Called from the background task, so the toast is posted to the UI thread.
			runOnUiThread(() -> Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show());
		}
	}

	/**
	 * Performs the same parsing and insertion as RestoreContactAsyntask, but on the thread that
	 * delivers the callback, and closes the activity once done. On a JSON or null failure it still
	 * records whatever summary was parsed.
	 */
	public class Callbackold implements OnTaskCompleted {
		@Override
		public void onTaskCompleted(JSONObject response) {
			String strPhone, strEmail, strContactName;
			String jsoncntName = "";
			JSONObject jsonCnt = null;
			JSONObject backupcontent = null;
			JSONObject json = null;
			String message;
			try {
				json = new JSONObject(response.toString());
				if (response.getString("status").equals("Not-OK")) {
					message = response.getString("message");
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				} else {
					jsonCnt = json.getJSONObject("message");
					backupcontent = jsonCnt
							.getJSONObject("backupcontent");
					JSONArray contacts = backupcontent.optJSONArray("Contact");
					for (int i = 0; i < contacts.length(); i++) {
						jsoncntNumber = "";
						jsoncntEmail = "";
						JSONObject c = contacts.getJSONObject(i);
						jsoncntName = c.optString("ContactName");
						JSONArray jsonNumber = c.optJSONArray("PhoneNumbers");
						JSONArray jsonEmail = c.optJSONArray("Email(s)");
						if (jsonNumber != null && jsonNumber.length() != 0) {
							jsoncntNumber = jsonNumber.getString(0);
						}
						if (jsonEmail != null && jsonEmail.length() != 0) {
							jsoncntEmail = jsonEmail.getString(0);
						}
						strContactName = jsoncntName;
						strPhone = jsoncntNumber;
						strEmail = jsoncntEmail;
						updateContact(strContactName, strPhone, strEmail);
					}
					DisplayCount(jsonCnt);
					finish();
				}

			} catch (JSONException e) {
				DisplayCount(jsonCnt);
				e.printStackTrace();
			} catch (NullPointerException e) {
				DisplayCount(jsonCnt);
				e.printStackTrace();
			}
		}
	}

	 /**
	  * A "Not-OK" status shows the server's message; any other status starts the background
	  * restore. A reply without a status is logged and nothing is shown.
	  */
	 public class Callback implements OnTaskCompleted {
		@Override
		public void onTaskCompleted(JSONObject response) {

			 String message;
			 try {

				 if (response.getString("status").equals("Not-OK")) {
						message = response.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else{
						new RestoreContactAsyntask().execute(response);
}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		}

		/**
		 * Shows a non-cancelable progress dialog while contacts are written off the UI thread,
		 * then reports success or failure by toast.
		 */
		private class RestoreContactAsyntask extends AsyncTask<JSONObject, Void, Boolean>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(getResources().getString(R.string.pleasewait));
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if (pDialog.isShowing())
					pDialog.dismiss();
				if (aBoolean) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.success_restore),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.fail_restore),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected Boolean doInBackground(JSONObject... responses) {

				String strPhone, strEmail, strContactName;
				String jsoncntName = "";
				JSONObject jsonCnt = null;
				JSONObject backupcontent = null;

				try {

					// getJSONObject throws when "message" or "backupcontent" is missing, which
					// ends the task with false and the failure toast.
					jsonCnt = responses[0].getJSONObject("message");
					backupcontent = jsonCnt.getJSONObject("backupcontent");
					JSONArray contacts = backupcontent.optJSONArray("Contact");
					for (int i = 0; i < contacts.length(); i++) {
						jsoncntNumber = "";
						jsoncntEmail = "";
						JSONObject c = contacts.getJSONObject(i);
						jsoncntName = c.optString("ContactName");
						JSONArray jsonNumber = c.optJSONArray("PhoneNumbers");
						JSONArray jsonEmail = c.optJSONArray("Email(s)");
						// Only the first phone number and the first email of each backed-up
						// contact are restored.
						if (jsonNumber != null && jsonNumber.length() != 0) {
							jsoncntNumber = jsonNumber.getString(0);
						}
						if (jsonEmail != null && jsonEmail.length() != 0) {
							jsoncntEmail = jsonEmail.getString(0);
						}
						strContactName = jsoncntName;
						strPhone = jsoncntNumber;
						strEmail = jsoncntEmail;
						updateContact(strContactName, strPhone, strEmail);
					}
					DisplayCount(jsonCnt);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

		}



	 @Override
	 public void onK7LogoClicked(View view) {
			// REORDER_TO_FRONT brings an existing dashboard instance in this task forward instead
			// of stacking a new one.
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}		  
	 
	 /**
	  * A message ordered and printed by its date string alone. compareTo is lexicographic, so "9"
	  * sorts after "10".
	  */
	 class SMS implements Comparable<SMS> {
		
		private String date, number, body;
		public SMS(String d, String n, String b) {
			date = d;
			number = n;
			body = b;
		}

		public String getDate() {
			return date;
		}

		public String getNumber() {
			return number;
		}

		public String getBody() {
			return body;
		}

		@Override
		public int compareTo(SMS t) {
			return date.compareTo(t.getDate());
		}

		@Override
		public String toString() {
			return date;
		}
	}

		/**
		 * Filled by onHelpClicked just before the dialog reads them back through the getters.
		 */
		private String mHelpDialogTitle = "";
		private String mHelpDialogMessage = "";

		public void setHelpDialogTexts(String helpDialogTitle,
				String helpDialogMessage) {
			mHelpDialogTitle = helpDialogTitle;
			mHelpDialogMessage = helpDialogMessage;
		}

		private String getHelpDialogTitle() {
			return mHelpDialogTitle;
		}

		private String getHelpDialogMessage() {
			return mHelpDialogMessage;
		}

		@Override
		public void onHelpClicked(View v) {
			// Texts are reset on every click, so the dialog always shows the restore title and
			// message; the OK button has no listener and simply dismisses.
			setHelpDialogTexts(getResources().getString(R.string.restore),
					getResources().getString(R.string.choose_to_recover));

			final AlertDialog dialog;
			dialog = new AlertDialog.Builder(this).setTitle(getHelpDialogTitle())
					.setMessage(getHelpDialogMessage())
					.setPositiveButton(R.string.ok, null).create();
			dialog.show();

		}
}
