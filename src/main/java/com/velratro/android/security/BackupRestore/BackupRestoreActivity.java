/*
 * Runs the contacts backup and restore screen. onCreate shows the last backup's date and contact
 * count from stored preferences, then starts CheckKeyAsynTask, which sends the Base64 product key
 * to the check-key URL and stores the returned MaxUsers value as the check key. The backup button
 * checks permissions and calls backupProcessInitiate: a check key of 1 opens Backup directly,
 * three codes show error toasts, and any other value opens labelPrompt, which ends in
 * askingPermission(true). The restore button opens Restore directly on key 1; otherwise ApiCall
 * fetches the saved labels, Callback fills bck_lbl, and restorePrompt ends in
 * askingPermission(false). backupLable and restoreLable must be set before a permission request,
 * because onRequestPermissionsResult reads them to start Backup or Restore.
 */
package com.velratro.android.security.BackupRestore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.permission_slider.PermissionSliderActivity;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;

import java.net.HttpURLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for newer-API calls such as shouldShowRequestPermissionRationale,
 * which askingPermission only reaches behind an SDK_INT >= M check.
 */
@SuppressLint("NewApi")
public class BackupRestoreActivity extends K7Activity {

    /**
     * Holds the stored backup label that labelPrompt last read; null or empty means no label has
     * been saved yet.
     */
    String lbl = null;
    /**
     * Array form of bck_lbl, rebuilt by restorePrompt on each call; the OK handler indexes it by
     * the checked list position.
     */
    String[] backup_lbl;
    TextView title, backupdt, nContacts, nSms, backupdt_key, nContacts_key, nSms_key;
    /**
     * Request body for the backup-list call; doRestoreActivity puts ProductKey and email into it,
     * and later taps overwrite those same two keys.
     */
    JSONObject BackupList;
    /**
     * Restore choices as "Name\n(date time)" strings; Callback clears and refills it on each
     * server reply.
     */
    ArrayList<String> bck_lbl = new ArrayList<String>();
    ArrayList<String> bck_dt = new ArrayList<String>();
    /**
     * Progress dialog shown by CheckKeyAsynTask while the check-key request runs, and dismissed in
     * its onPostExecute.
     */
    private ProgressDialog pDialog;

    RegistrationStatus registrationStatus;

    /**
     * Request code that onRequestPermissionsResult maps to starting Backup with backupLable.
     */
    private final int PERMISSION_BACKUP_REQ_CODE = 100;
    /**
     * Request code that onRequestPermissionsResult maps to starting Restore with restoreLable.
     */
    private final int PERMISSION_RESTORE_REQ_CODE = 101;
    private final int REQUEST_CODE_ASK_PERMISSION = 123;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as READ_CONTACTS and [1] as
     * WRITE_CONTACTS, because this array is what gets requested.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
    };

    Context context;

    /**
     * Set just before askingPermission: restoreLable by the restorePrompt OK button, backupLable
     * by the labelPrompt OK button. Both are read again after an asynchronous permission grant.
     */
    private String restoreLable, backupLable;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backuprestore);
        context = BackupRestoreActivity.this;

        registrationStatus = RegistrationStatus.load(this);
        BackupList = new JSONObject();
        backupdt = (TextView) findViewById(R.id.backupdt);
        nContacts = (TextView) findViewById(R.id.nContacts);
        nSms = (TextView) findViewById(R.id.nSms);
        title = (TextView) findViewById(R.id.title);
        backupdt_key = (TextView) findViewById(R.id.backupdt_key);
        nContacts_key = (TextView) findViewById(R.id.nContacts_key);
        nSms_key = (TextView) findViewById(R.id.nSms_key);
        // Joins the backup and restore strings with an ampersand produced by decoding the HTML
        // entity text.
        title.setText(getResources().getString(R.string.backup) + " " + Html.fromHtml("&") + " " + getResources().getString(R.string.restore));
        try {
            // A missing or empty backup date keeps the summary rows as laid out. Otherwise they
            // show the stored date and contact count.
            if (BFUtils.getBackupDate(BackupRestoreActivity.this) != null && !(BFUtils.getBackupDate(BackupRestoreActivity.this).equals(""))) {
                backupdt_key.setVisibility(View.VISIBLE);
                nContacts_key.setVisibility(View.VISIBLE);
                backupdt.setVisibility(View.VISIBLE);
                nContacts.setVisibility(View.VISIBLE);
                backupdt.setText(Html.fromHtml(": ") + BFUtils.getBackupDate(BackupRestoreActivity.this));
                nContacts.setText(Html.fromHtml(": ") + BFUtils.getBackupContacts(BackupRestoreActivity.this));
            }
            // Fetch the key check value from the server before any backup/restore
            new CheckKeyAsynTask().execute();
        }
        catch (NullPointerException e) {
            Log.v("BackupRestore", "NullPointerException.." + e);
        } catch (RuntimeException e) {
            Log.v("BackupRestore", "Runtime exception.." + e);
        }
    }

    /**
     * Opens this app's system details page so the user can grant contacts access there. onResume
     * then refreshes the warning when the user comes back.
     */
    public void onGoSettingsClicked(View view) {
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageUri);
        startActivity(intent);
    }

    /**
     * Shows or hides the warning row and its icon together, both from one
     * BFUtils.isShowPermissionWarning result for the two contacts permissions.
     */
    private void showPermissionWarning() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_permission_warning);
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layoutautoreset);
        ImageView permissionWarning = (ImageView) findViewById(R.id.img_permission_warning);
        boolean isShowPermissionWarning = BFUtils.isShowPermissionWarning(context, permissions);
        if (isShowPermissionWarning) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        // update visibility of warning image
        if (isShowPermissionWarning) {
            permissionWarning.setVisibility(View.VISIBLE);
        } else {
            permissionWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Backup only needs READ_CONTACTS at this point. Without it on M and later, the slider route
     * is taken. Otherwise, and on older systems where permissions are granted at install, the
     * check-key branching runs at once.
     */
    public void doBackupActivity(View v) throws JSONException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissionSlider(true);
            } else {
                backupProcessInitiate();
            }
        } else
            backupProcessInitiate();

    }

    /**
     * Chooses between the custom permission slider and direct continuation. isBackup decides
     * whether a backup starts when no slider is needed; on the restore path nothing starts here.
     */
    private void permissionSlider(boolean isBackup){
        ArrayList<String> permissionList = new ArrayList<>();

        // collect permissions that are not granted and not yet marked in the permission store
        for (String permission : permissions){
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !BFUtils.loadBooleanFromPrefStore(context, K7Application.PERMISSIONS_STATUS, permission)) {
                permissionList.add(permission);
            }
        }

        // This is true only when K7Tasks.checkRequiredPermission returns 0. When no slider is
        // needed, it decides between going on (a backup only on the backup path) and the
        // perm_denied toast.
        boolean is_ask_permission = K7Tasks.checkRequiredPermission(context, permissions) == 0;

        // The slider runs only on M and later and only when some permission is still missing. The
        // 112 request code ties its result to onActivityResult.
        if (BFUtils.isAtleastM() && permissionList.size() != 0){
            String[] requiredPermissions = permissionList.toArray(new String[permissionList.size()]);
            Intent sliderIntent = new Intent(this, PermissionSliderActivity.class);
            // The slider receives the missing permissions as a String array under
            // "required_permissions"; if only WRITE_CONTACTS is missing, the array has that one
            // entry.
            sliderIntent.putExtra("required_permissions", requiredPermissions);
            startActivityForResult(sliderIntent, 112);

        } else {
            if (is_ask_permission) {
                if (isBackup)
                    backupProcessInitiate();
            } else
                Toast.makeText(context,getResources().getString(R.string.perm_denied), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 112 is the request code permissionSlider uses to launch PermissionSliderActivity; a
            // null result Intent ends handling at once.
            case 112:
                if (data == null)
                    return;
                data.getIntExtra(android.Manifest.permission.READ_CONTACTS, -1);
                break;
        }
    }

    /**
     * Asks for both contacts permissions under REQUEST_CODE_ASK_PERMISSION. If the system says a
     * rationale is due, the request waits until the user presses the grant button in the dialog.
     */
    public void permissionGrantAlert() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestoreActivity.this);
            builder.setTitle(getResources().getString(R.string.need_permission));
            builder.setMessage(getResources().getString(R.string.perm_contact));
            builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS},
                                REQUEST_CODE_ASK_PERMISSION);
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
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_CODE_ASK_PERMISSION);
        }
    }

    /**
     * Branches on the check key stored by CheckKeyAsynTask from the server's MaxUsers field. Each
     * comparison reads the stored value again.
     */
    public void backupProcessInitiate() {

        // A key of 1 skips the label prompt and opens Backup with an empty UserLabel.
        if (1 == BFUtils.getCheckKey(getApplicationContext())) {
            Intent intent = new Intent(BackupRestoreActivity.this, Backup.class);
            intent.putExtra("UserLabel", "");
            startActivity(intent);
        } else if (1111 == BFUtils.getCheckKey(getApplicationContext())) {
            // 1111, 2222 and 3333 each only show the matching toast (invalid parameters, server
            // error, invalid key), and no backup starts.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_parms), Toast.LENGTH_SHORT).show();
        } else if (2222 == BFUtils.getCheckKey(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        } else if (3333 == BFUtils.getCheckKey(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_key), Toast.LENGTH_SHORT).show();
        } else
            labelPrompt();
    }

    /**
     * Restore first needs WRITE_CONTACTS. On M and later, a missing grant sends the user to
     * permissionSlider(false), which never starts a restore by itself.
     */
    public void doRestoreActivity(View v) throws JSONException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissionSlider(false);
            } else {
                try {
                    // Key 1 opens Restore with an empty RestoreFile and skips the server label
                    // list.
                    if (1 == BFUtils.getCheckKey(getApplicationContext())) {
                        Intent intent = new Intent(BackupRestoreActivity.this, Restore.class);
                        intent.putExtra("RestoreFile", "");
                        startActivity(intent);
                    } else {
                        BackupList.put("ProductKey", BFUtils.getProductKey(context));
                        BackupList.put("email", registrationStatus.getEmail());
                        // Posts the product key and registered email to the backup-list URL.
                        // Callback.onTaskCompleted receives the reply and, on success, opens
                        // restorePrompt.
                        new ApiCall(context, new Callback(), BackupList).execute(String.valueOf(BaseConfig.BackupListUrl()));
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException from the key lookup or the registration email shows
                    // the do_backup_first toast instead of a crash.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_backup_first), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Below M, contacts permissions are granted at install, so the same branch runs
            // without a check.
            try {
                if (1 == BFUtils.getCheckKey(getApplicationContext())) {
                    Intent intent = new Intent(BackupRestoreActivity.this, Restore.class);
                    intent.putExtra("RestoreFile", "");
                    startActivity(intent);
                } else {
                    BackupList.put("ProductKey", BFUtils.getProductKey(this));
                    BackupList.put("email", registrationStatus.getEmail());
                    new ApiCall(context, new Callback(), BackupList).execute(String.valueOf(BaseConfig.BackupListUrl()));
                }
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_backup_first), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Lists the labels Callback collected as a single-choice dialog with the first entry
     * preselected. The choice is read only when OK is pressed, so the item click listener has
     * nothing to do.
     */
    public void restorePrompt() {

        backup_lbl = null;
        backup_lbl = bck_lbl.toArray(new String[bck_lbl.size()]);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.restore_availbackup))
                .setSingleChoiceItems(backup_lbl, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // Entries are built in Callback as "Name\n(date time)", so the first part
                        // of the split is the label name. Item 0 is preselected, so with at least
                        // one entry a position is checked. An empty list has nothing to restore.
                        if (backup_lbl.length == 0)
                            return;
                        String[] backup_lbl1 = backup_lbl[selectedPosition].split("\n");
                        // trim drops the space and any padding around the name, so restoreLable is
                        // the bare label sent to Restore as RestoreFile.
                        restoreLable = backup_lbl1[0].trim();

                        askingPermission(false);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }

    /**
     * Asks for the backup name. It shows as editable when no label is stored; otherwise the stored
     * label is prefilled and shown as "label_MODEL". Either way, OK reads userInput.
     */
    public void labelPrompt() {

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // A null parent is passed because the dialog builder becomes the view's container through
        // setView.
        View promptView = mLayoutInflater.inflate(R.layout.prompts, null);

        CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(context);
        alertDialogBuilder.setView(promptView);

        RelativeLayout layer1 = (RelativeLayout) promptView.findViewById(R.id.layer1);
        FrameLayout layer2 = (FrameLayout) promptView.findViewById(R.id.layer2);
        final EditText userInput = (EditText) promptView.findViewById(R.id.label);
        final TextView deviceName = (TextView) promptView.findViewById(R.id.dName);
        final TextView deviceLabel = (TextView) promptView.findViewById(R.id.deviceName);
        deviceName.setText(Build.MODEL);
        lbl = BFUtils.getBackupLabel(getApplicationContext());
        try {
            if (lbl == null || lbl.equals("")) {
                userInput.setClickable(true);
                userInput.setFocusable(true);
                userInput.setFocusableInTouchMode(true);
            } else {
                layer1.setVisibility(View.GONE);
                layer2.setVisibility(View.VISIBLE);
                // With a stored label "Home" on a device whose Build.MODEL is "ModelX", this shows
                // "Home_ModelX" and prefills the input with "Home".
                deviceLabel.setText(lbl + "_" + Build.MODEL);
                userInput.setText(lbl);
            }
        } catch (NullPointerException e) {
        }

        // setup a dialog window
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Spaces are removed, so an input of "My Phone" becomes "MyPhone". Input
                        // made only of spaces becomes empty and triggers the enter_backup_name
                        // toast.
                        String label = userInput.getText().toString().replace(" ", "").replaceAll(" ", "%20").trim();
                        if (label.equals("")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_backup_name), Toast.LENGTH_SHORT).show();
                        } else {
                            // Saving the label means the next labelPrompt opens in the prefilled
                            // layer2 form.
                            BFUtils.setBackupLabel(getApplicationContext(), label);
                            dialog.dismiss();
                            // The device model from dName is appended, so "MyPhone" on "ModelX"
                            // gives backupLable "MyPhone_ModelX", which Backup receives as
                            // UserLabel.
                            backupLable = label + "_" + deviceName.getText().toString();
                            askingPermission(true);
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Touching outside does not close the prompt, so it only closes through OK with a valid
        // name or through Cancel.
        alertDialogBuilder.setCanceledOnTouchOutside(false);
        alertDialogBuilder.show();
    }

    /**
     * Results come back asynchronously after requestPermissions, so this reads the backupLable or
     * restoreLable that was set before the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_BACKUP_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    // Both entries must be granted; granting READ but denying WRITE gives the
                    // denied toast and no backup.
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // ready to backup contacts
                        Intent intent = new Intent(BackupRestoreActivity.this, Backup.class);
                        intent.putExtra("UserLabel", backupLable);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.denied), Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case PERMISSION_RESTORE_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // ready to restore contacts
                        Intent intent = new Intent(BackupRestoreActivity.this, Restore.class);
                        intent.putExtra("RestoreFile", restoreLable);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.denied), Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Requests under PERMISSION_BACKUP_REQ_CODE and, once granted, starts
     * Backup with backupLable.
     */
    private void askingBackupPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = 0;

            for (String permission : permissions) {
                // checkSelfPermission returns 0 for granted and -1 for denied, so the sum stays 0
                // only when both are granted.
                hasPermission += ActivityCompat.checkSelfPermission(context, permission);
            }

            if (hasPermission != 0) {
                // A rationale is due when the user has denied either permission before without
                // blocking further prompts; the dialog then asks first.
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestoreActivity.this);
                    builder.setTitle(getResources().getString(R.string.need_permission));
                    builder.setMessage(getResources().getString(R.string.perm_backup));
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissions, PERMISSION_BACKUP_REQ_CODE);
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
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, PERMISSION_BACKUP_REQ_CODE);
                }

            } else {
                // ready to backup contacts
                Intent intent = new Intent(BackupRestoreActivity.this, Backup.class);
                intent.putExtra("UserLabel", backupLable);
                startActivity(intent);
            }
        } else {
            // ready to backup contacts
            Intent intent = new Intent(BackupRestoreActivity.this, Backup.class);
            intent.putExtra("UserLabel", backupLable);
            startActivity(intent);
        }
    }


    /**
     * Ask / access Backup or Restore contacts based on flag and permission. if permission is not available, then prompt for permission,
     * if permission is available, it starts activity for backup or restore based on flag
     *
     * @param isBackup true for backup operation, false for restore operation
     */
    private void askingPermission(final boolean isBackup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = 0;

            // gets flag of permission check and add result
            for (String permission : permissions) {
                // Granted is 0 and denied is -1, so READ granted and WRITE denied sum to -1. Any
                // nonzero total means at least one permission is missing.
                hasPermission += ActivityCompat.checkSelfPermission(context, permission);
            }

            // if permission is not available
            if (hasPermission != 0) {
                // request permission, show rationale message
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1])) {
                    // shows alert message regards to permission rationale
                    AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestoreActivity.this);
                    builder.setTitle(getResources().getString(R.string.need_permission));
                    builder.setMessage(getResources().getString(R.string.perm_backup));
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The code chosen here decides whether onRequestPermissionsResult
                                // opens Backup or Restore once both permissions are granted.
                                if (isBackup)
                                    requestPermissions(permissions, PERMISSION_BACKUP_REQ_CODE);
                                else
                                    requestPermissions(permissions, PERMISSION_RESTORE_REQ_CODE);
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
                    return;
                }

                // directly request permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // No rationale is due, which covers a first request or a permanently denied
                    // one. The system then either shows its dialog or reports the result directly.
                    if (isBackup)
                        requestPermissions(permissions, PERMISSION_BACKUP_REQ_CODE);
                    else
                        requestPermissions(permissions, PERMISSION_RESTORE_REQ_CODE);
                }

            }
            // permission is available
            else {
                if (isBackup) {
                    Intent intent = new Intent(BackupRestoreActivity.this, Backup.class);
                    intent.putExtra("UserLabel", backupLable);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BackupRestoreActivity.this, Restore.class);
                    intent.putExtra("RestoreFile", restoreLable);
                    startActivity(intent);
                }
            }
        }
        // OS version < MarshMallow
        // ready to action
        else {
            if (isBackup) {
                Intent intent = new Intent(BackupRestoreActivity.this, Backup.class);
                intent.putExtra("UserLabel", backupLable);
                startActivity(intent);
            } else {
                Intent intent = new Intent(BackupRestoreActivity.this, Restore.class);
                intent.putExtra("RestoreFile", restoreLable);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs on each return to the screen, for example from the settings page, the slider or Backup,
     * so the warning and last-backup summary reflect current state.
     */
    @Override
    public void onResume() {
        super.onResume();

        showPermissionWarning();
        try {
            // A null backup date throws here, and the empty catch leaves the rows as they were. An
            // empty date also leaves them unchanged.
            if (!(BFUtils.getBackupDate(BackupRestoreActivity.this).equals(""))) {
                backupdt_key.setVisibility(View.VISIBLE);
                nContacts_key.setVisibility(View.VISIBLE);
                backupdt.setVisibility(View.VISIBLE);
                nContacts.setVisibility(View.VISIBLE);
                backupdt.setText(Html.fromHtml(": ") + BFUtils.getBackupDate(BackupRestoreActivity.this));
                nContacts.setText(Html.fromHtml(": ") + BFUtils.getBackupContacts(BackupRestoreActivity.this));
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Handles the backup-list reply from ApiCall. On success it turns labelList into dialog
     * entries and opens restorePrompt; otherwise it shows a toast.
     */
    public class Callback implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(JSONObject result) {
            // Clearing first keeps repeated restore taps from stacking old entries onto new ones.
            bck_lbl.clear();
            try {
                String status = result.getString("status");
                if (status.equals("OK")) {
                    int serviceResponseCode = Integer.parseInt(result.getString("code"));
                    // Code 463 shows the server's own message, and no restore dialog opens.
                    if (serviceResponseCode == 463) {
                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // message holds a JSON document inside a string, so it is parsed again to
                        // reach labelList.
                        JSONObject message = new JSONObject(result.getString("message"));
                        JSONArray contacts = message.optJSONArray("labelList");
                        // With no labelList array, optJSONArray returns null and length() throws a
                        // NullPointerException, which the catch below only logs, so no dialog
                        // opens.
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            String name = c.optString("Name");
                            // last_backup_date holds epoch milliseconds. It is formatted twice,
                            // with MM/dd/yyyy and hh:mm a in the device's default time zone, to
                            // build "Name\n(MM/dd/yyyy hh:mm a)".
                            Date time = new Date(Long.parseLong(c.optString("last_backup_date")));
                            CharSequence last_backup_date = new SimpleDateFormat("MM/dd/yyyy").format(time);
                            CharSequence last_backup_time = new SimpleDateFormat("hh:mm a").format(time);
                            bck_lbl.add(name + "\n" + "(" + last_backup_date + " " + last_backup_time + ")");

                        }
                        // The dialog opens only after the loop has filled bck_lbl, and it opens
                        // even when labelList is empty.
                        restorePrompt();
                    }
                } else if(status.equals("Not-OK")) {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the check key in the background, with a non-cancelable progress dialog blocking the
     * screen until the reply is handled.
     */
    private class CheckKeyAsynTask extends AsyncTask<Void, Void, HTTPManager.Response> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BackupRestoreActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pleasewait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected HTTPManager.Response doInBackground(Void... params) {
            // The product key is sent Base64-encoded (DEFAULT flags) as the SerialNo query
            // parameter of the check-key URL.
            byte[] bytes = Base64.encode(BFUtils.getProductKey(BackupRestoreActivity.this.context).getBytes(), Base64.DEFAULT);
            String val = new String(bytes);
            String SERVICE_URL = BaseConfig.CheckKeyUrl() + "?SerialNo=" + val;
            return HTTPManager.getInstance().getCfgRequest(SERVICE_URL);

        }

        @Override
        protected void onPostExecute(HTTPManager.Response response) {
            super.onPostExecute(response);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // On any status other than 200, the stored check key is left as it was, and the backup
            // and restore buttons branch on that older value.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                Toast.makeText(getBaseContext(), BackupRestoreActivity.this.getResources().getString(R.string.server_or_signal_issue), Toast.LENGTH_LONG).show();
                return;
            }

            try {
                JSONObject jObject = new JSONObject(response.getResponseBody());
                // MaxUsers arrives as a string and is stored as an int, which
                // backupProcessInitiate and doRestoreActivity compare against 1, 1111, 2222 and
                // 3333.
                BFUtils.setCheckKey(BackupRestoreActivity.this, Integer.parseInt(jObject.getString("MaxUsers")));

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onK7LogoClicked(View v){
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing dashboard in this task to the front
        // instead of creating a second one.
        Intent dashboard = new Intent(this, DashboardActivity.class);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(dashboard);
    }

    private String mHelpDialogTitle = "";
    private String mHelpDialogMessage = "";

    /**
     * onHelpClicked fills these fields just before building the dialog, which then reads them
     * through the two getters.
     */
    public void setHelpDialogTexts(String title, String message){
        mHelpDialogTitle = title;
        mHelpDialogMessage = message;
    }

    private String getHelpDialogTitle(){ return mHelpDialogTitle; }

    private String getHelpDialogMessage(){ return mHelpDialogMessage; }

    @Override
    public void onHelpClicked(View v){
        setHelpDialogTexts(
                getResources().getString(R.string.backup_restore_title),
                getResources().getString(R.string.backup_restore_message));
        new AlertDialog.Builder(this)
                .setTitle(getHelpDialogTitle())
                .setMessage(getHelpDialogMessage())
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }
}
