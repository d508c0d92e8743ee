/*
 * Backs up the phone's contacts, and on platform versions below JELLY_BEAN_MR2 also the SMS inbox,
 * to a server. onCreate shows the contact count and makes a tap anywhere on the contact row toggle
 * its checkbox. doBackup runs DoBackupAsynTask when the box is checked; the task fills the shared
 * json field off the UI thread and returns the contact count. The count goes to ConditionCheck,
 * which posts json through ApiCall when it is non-zero. Callback then saves the backup time and
 * count and closes the screen on an OK status.
 */
package com.velratro.android.security.BackupRestore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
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

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backup extends K7Activity {
    /**
     * Set to this in onCreate; the background task uses it for its dialog and for the product key
     * lookup.
     */
    private Context mContext;
    private CheckBox contact, sms;
    TextView noOfContacts, noOfSms;
    LinearLayout contact_layout, sms_layout;
    RegistrationStatus registrationStatus;
    /**
     * Formatted as yyyy-MM-dd HH:mm:ss when a backup starts, sent as last_backup_date, and saved
     * by Callback only after an OK reply.
     */
    String BackupTime;
    /**
     * Hold the payloads built by the latest backup run; they are reset to null at the start of
     * each run.
     */
    JSONObject ContactObject, SMSObject, ContactSmsObject;
    /**
     * The dialog shown while the background task gathers data, separate from the static
     * ApiCall.pDialog shown during the upload.
     */
    public ProgressDialog pDialog;
    /**
     * Request body, created once per activity and never cleared; each run overwrites the same keys
     * in it.
     */
    JSONObject json = new JSONObject();
    private String mHelpDialogTitle = "";
    private String mHelpDialogMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup);
        mContext = this;

        contact = (CheckBox) findViewById(R.id.contact);
        noOfContacts = (TextView) findViewById(R.id.noOfContacts);
        contact_layout = (LinearLayout) findViewById(R.id.contact_layout);
        // Supplies the email that is added to each backup request.
        registrationStatus = RegistrationStatus.load(this);

        // Any exception here, such as a null cursor, is caught and ignored. If it happens before
        // the listener line, both the count text and the row toggle are left unset.
        try {
            ContentResolver cr = getContentResolver();
            // The cursor is used only for its row count, which is shown as the number followed by
            // the localized contact word, then closed.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            noOfContacts.setText(Integer.toString(cur.getCount()) + " " + getResources().getString(R.string.contact));
            cur.close();
            // Makes the whole row a tap target, so the user does not have to hit the checkbox
            // itself.
            contact_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contact.isChecked())
                        contact.setChecked(false);
                    else
                        contact.setChecked(true);
                }
            });



        } catch (Exception e) {

        }
    }

    /**
     * Click handler; the View argument is not read. Gathering and sending start only when contacts
     * are selected; otherwise a long toast asks the user to select them.
     */
    public void doBackup(View v) {

        if (contact.isChecked()) {
            new DoBackupAsynTask().execute();
        } else {
            Toast.makeText(
                    getApplicationContext(), getResources().getString(R.string.select_contact),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the same request as DoBackupAsynTask but on the calling thread, then hands the
     * contact count to ConditionCheck.
     */
    public void doBackupold(View v) throws JSONException {

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        BackupTime = sdf.format(new Date(System.currentTimeMillis()));
        ContactObject = null;
        ContactSmsObject = null;
        // Without extras, json gets no ProductKey, email or date. When extras exist they must
        // carry UserLabel, because a missing key yields null and the equals call throws. A
        // non-empty label is also sent as backupLabel.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String UserLabel = bundle.getString("UserLabel");
            if (UserLabel.equals("")) {
                json.put("ProductKey", BFUtils.getProductKey(this));
                json.put("email", registrationStatus.getEmail());
                json.put("last_backup_date", BackupTime);
            } else {
                json.put("backupLabel", UserLabel);
                json.put("ProductKey", BFUtils.getProductKey(this));
                json.put("email", registrationStatus.getEmail());
                json.put("last_backup_date", BackupTime);
            }
        }

        if (contact.isChecked()) {

            ContactObject = BackupContacts();
            json.put("type", "1");

            json.put("backupcontent", ContactObject);
            json.put("contactCount", cur.getCount());
        }
        if (contact.isChecked()) {

            ContactSmsObject = BackupContactsAndSms();
            json.put("type", "2");

            json.put("backupcontent", ContactSmsObject);
            json.put("contactCount", cur.getCount());
        }
        if (contact.isChecked()) {
            if (contact.isChecked()) {
                // With zero contacts, ConditionCheck shows the no-contacts message instead of
                // sending.
                ConditionCheck(cur.getCount(), getResources().getString(R.string.no_contacts_avail));
            }
        } else {
            Toast.makeText(
                    getApplicationContext(), getResources().getString(R.string.select_contact),
                    Toast.LENGTH_LONG).show();
        }
        cur.close();

    }

    /**
     * When count is non-zero, this posts the current json to BaseConfig.BackupUrl() with a new
     * Callback as listener; when it is zero, it only shows dmessage. IllegalArgumentException and
     * BadTokenException can arise when the progress dialog is shown for a window that no longer
     * exists. Both are swallowed, so the upload simply does not start.
     */
    public void ConditionCheck(int count, String dmessage) {
        try {
            if (count != 0) {
                String url = String.valueOf(BaseConfig.BackupUrl());
                new ApiCall(Backup.this, new Callback(), json).execute(url);
            } else {
                Toast.makeText(getApplicationContext(), dmessage, Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalArgumentException | WindowManager.BadTokenException e) {
        }
    }
    /**
     * Reads the SMS inbox into objects holding SMSId, SMSNumber, SMSBody and SMSType, wrapped as
     * Sms with an empty-string Contact. After moveToFirst, the loop calls moveToNext once per row
     * for getCount rows. An empty inbox skips the loop and yields an empty Sms array.
     */
    private JSONObject BackupSms() {
        final String SMS_URI_ALL = "content://sms/inbox";
        StringBuffer sb = new StringBuffer();
        JSONArray jArray = new JSONArray();
        sb.append("*********SMS History*************** :");

        Uri uri = Uri.parse(SMS_URI_ALL);
        Cursor cur = getContentResolver().query(uri, null, null, null, null);
        if (cur.moveToFirst()) {
            int index_Body = cur.getColumnIndexOrThrow("body");
            int index_Address = cur.getColumnIndexOrThrow("address");
            int index_Type = cur.getColumnIndexOrThrow("type");
            int index_id = cur.getColumnIndexOrThrow("_id");
            for (int count = 0; count < cur.getCount(); count++) {
                JSONObject js = new JSONObject();
                String id = cur.getString(index_id).toString();
                String body = cur.getString(index_Body).toString();
                String number = cur.getString(index_Address).toString();
                String type = cur.getString(index_Type).toString();

                try {
                    js.put("SMSId", id);
                    js.put("SMSNumber", number);
                    js.put("SMSBody", body);
                    js.put("SMSType", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jArray.put(js);
                cur.moveToNext();
            }
        }
        JSONObject newSRC = new JSONObject();
        try {
            newSRC.put("Sms", jArray);
            newSRC.put("Contact", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cur.close();
        return newSRC;
    }

    /**
     * Returns a Contact array with an empty-string Sms. Each entry holds ContactId, ContactName
     * and arrays of PhoneNumbers and Email(s). Each contact triggers two more queries, for phones
     * and emails, so N contacts cost 1 + 2N queries; for example, 3 contacts make 7.
     */
    private JSONObject BackupContacts() throws JSONException {

        JSONArray jArray = new JSONArray();

        //get the contact
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            // moveToNext starts before the first row, so the first call lands on row 0 and the
            // loop ends after the last row.
            while (cur.moveToNext()) {
                JSONObject js = new JSONObject();
                String id = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                js.put("ContactId", id);
                js.put("ContactName", name);

                JSONArray ph = new JSONArray();
                JSONArray mailIds = new JSONArray();

                // The contact id is bound to the ? placeholder, so only that contact's phone rows
                // come back; a contact with no phones gets an empty array.
                Cursor pCur = getApplicationContext()
                        .getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{id},
                                null);
                while (pCur.moveToNext()) {

                    String phoneNo = pCur
                            .getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    ph.put(phoneNo);
                }
                pCur.close();
                js.put("PhoneNumbers", ph);
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String email = emailCur
                            .getString(emailCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    mailIds.put(email);

                }
                emailCur.close();
                js.put("Email(s)", mailIds);
                jArray.put(js);

            }
        }

        cur.close();
        JSONObject newSRC = new JSONObject();
        try {
            newSRC.put("Contact", jArray);
            // Sms is an empty string here, whereas BackupContactsAndSms always puts an array.
            newSRC.put("Sms", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newSRC;

    }

    /**
     * Builds the same contact array as BackupContacts, then the SMS array, and returns both under
     * Contact and Sms.
     */
    private JSONObject BackupContactsAndSms() throws JSONException {

        JSONArray jArray = new JSONArray();

        //get the contact
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                JSONObject js = new JSONObject();
                String id = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                js.put("ContactId", id);
                js.put("ContactName", name);

                JSONArray ph = new JSONArray();
                JSONArray mailIds = new JSONArray();

                Cursor pCur = getApplicationContext()
                        .getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{id},
                                null);
                while (pCur.moveToNext()) {

                    String phoneNo = pCur
                            .getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    ph.put(phoneNo);
                }
                pCur.close();
                js.put("PhoneNumbers", ph);
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String email = emailCur
                            .getString(emailCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    mailIds.put(email);

                }
                emailCur.close();
                js.put("Email(s)", mailIds);
                jArray.put(js);
            }
        }

        cur.close();

        JSONArray jArray1 = new JSONArray();
        //get the sms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final String SMS_URI_ALL = "content://sms/inbox";

            Uri uri = Uri.parse(SMS_URI_ALL);
            Cursor cur1 = getContentResolver().query(uri, null, null, null, null);
            if (cur1.moveToFirst()) {
                int index_Body = cur1.getColumnIndexOrThrow("body");
                int index_Address = cur1.getColumnIndexOrThrow("address");
                int index_Type = cur1.getColumnIndexOrThrow("type");
                int index_id = cur1.getColumnIndexOrThrow("_id");
                // Same walk as in BackupSms: one row per pass, getCount passes in total.
                for (int count = 0; count < cur1.getCount(); count++) {
                    JSONObject js = new JSONObject();
                    String id = cur1.getString(index_id).toString();
                    String body = cur1.getString(index_Body).toString();
                    String number = cur1.getString(index_Address).toString();
                    String type = cur1.getString(index_Type).toString();

                    try {
                        js.put("SMSId", id);
                        js.put("SMSNumber", number);
                        js.put("SMSBody", body);
                        js.put("SMSType", type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jArray1.put(js);
                    cur1.moveToNext();
                }
            }
            cur1.close();
        }

        JSONObject newSRC = new JSONObject();
        try {
            newSRC.put("Contact", jArray);
            newSRC.put("Sms", jArray1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newSRC;

    }


    /**
     * Receives the server reply from ApiCall.onPostExecute on the UI thread, after ApiCall has
     * already dismissed its dialog.
     */
    public class Callback implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(JSONObject jsonObject) {
            // ApiCall normally dismisses this dialog first, so the isShowing check keeps this from
            // dismissing it a second time.
            if (ApiCall.pDialog.isShowing())
                ApiCall.pDialog.dismiss();
            try {
                // Only an "OK" status saves BackupTime and the count as the last backup, which the
                // Backup & Restore screen shows, and closes the screen. Any other status shows the
                // server message and leaves the screen open.
                if (jsonObject.getString("status").equals("OK")) {
                    BFUtils.setBackupStatus(Backup.this, BackupTime);
                    BFUtils.setBackupDate(Backup.this, BackupTime);
                    // contactCount was stored as an int, and optString returns it as text, so 42
                    // contacts are saved as "42 Contacts".
                    BFUtils.setBackupContacts(Backup.this, json.optString("contactCount") + " Contacts");
                    Toast.makeText(Backup.this.getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    Backup.this.finish();
                } else {
                    Toast.makeText(Backup.this.getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply missing status or message ends here with no toast, and the screen stays
                // open.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gathers the backup payload off the UI thread and returns the contact count. A JSONException
     * returns 0 instead, so onPostExecute shows the no-contacts message rather than sending.
     */
    private class DoBackupAsynTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the activity's own dialog. onPostExecute dismisses it before ConditionCheck,
            // so ApiCall can show its own in its place.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(getResources().getString(R.string.pleasewait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Runs on the UI thread, where ConditionCheck can start ApiCall.
            ConditionCheck(count, getResources().getString(R.string.no_contacts_avail));
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            ContentResolver cr = getContentResolver();
            // Used only for getCount. The finally block closes it whether the method returns the
            // count or falls through to 0.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Written on the background thread and read later by Callback after the reply arrives.
            BackupTime = sdf.format(new Date(System.currentTimeMillis()));
            ContactObject = null;
            ContactSmsObject = null;
            try {

                // Follows the same label rules as doBackupold: without extras, the account fields
                // are not added.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String UserLabel = bundle.getString("UserLabel");
                    if (UserLabel.equals("")) {
                        json.put("ProductKey", BFUtils.getProductKey(mContext));
                        json.put("email", registrationStatus.getEmail());
                        json.put("last_backup_date", BackupTime);
                    } else {
                        json.put("backupLabel", UserLabel);
                        json.put("ProductKey", BFUtils.getProductKey(mContext));
                        json.put("email", registrationStatus.getEmail());
                        json.put("last_backup_date", BackupTime);
                    }

                }
                // Both payloads are built, but the second puts of type and backupcontent replace
                // the first. The body sent therefore carries type 2 and the combined
                // contacts-and-SMS object.
                ContactObject = BackupContacts();
                json.put("type", "1");
                json.put("backupcontent", ContactObject);
                json.put("contactCount", cur.getCount());

                ContactSmsObject = BackupContactsAndSms();
                json.put("type", "2");
                json.put("backupcontent", ContactSmsObject);
                json.put("contactCount", cur.getCount());

                // getCount is evaluated before the finally block closes the cursor.
                return cur.getCount();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                cur.close();
            }
            return 0;
        }
    }

    @Override
    public void onK7LogoClicked(View view) {
        // REORDER_TO_FRONT brings an existing DashboardActivity in the task to the front instead
        // of stacking a new one.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Stores the texts that onHelpClicked reads back through the private getters.
     */
    public void setHelpDialogTexts(String title, String message) {
        mHelpDialogTitle = title;
        mHelpDialogMessage = message;
    }
    private String getHelpDialogTitle() {
        return mHelpDialogTitle;
    }

    private String getHelpDialogMessage() {
        return mHelpDialogMessage;
    }

    @Override
    public void onHelpClicked(View view) {
        // The texts are reset on every click before the dialog is built. The OK button has no
        // listener, so it only closes the dialog.
        setHelpDialogTexts(getResources().getString(R.string.backup),
                getResources().getString(R.string.backup_des));
        AlertDialog dlg = new AlertDialog.Builder(Backup.this)
                .setTitle(getHelpDialogTitle())
                .setMessage(getHelpDialogMessage())
                .setPositiveButton(R.string.ok, null)
                .create();
        dlg.show();
    }
}
