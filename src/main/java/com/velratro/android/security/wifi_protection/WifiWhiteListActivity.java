/*
 * Shows the stored list of allowed Wi-Fi networks and a toggle that switches Wi-Fi protection on
 * or off, and asks for the location permissions needed before it is switched on. onCreate loads
 * the saved toggle state and every database entry into the adapter, and uses the flags set by
 * checkPermission to decide whether the toggle starts checked. The database, list view and adapter
 * are static, so refreshListView can append the newest entry without an activity reference, but it
 * does nothing until onCreate has set them. Turning the toggle on either starts the checker at
 * once or requests permissions, and onRequestPermissionsResult then starts the checker or unchecks
 * the toggle.
 */
package com.velratro.android.security.wifi_protection;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

public class WifiWhiteListActivity extends K7Activity implements CompoundButton.OnCheckedChangeListener {
    protected static WifiDBHelper db = null;
    protected Context context = null;
    protected static ListView mFilterList = null;
    protected static WifiFilterListAdapter adapter;
    private ToggleButton wifiToggle;

    /**
     * Protection state as stored in preferences, read once in onCreate.
     */
    private boolean wifi_saved_state;
    private final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    private final int PERMISSION_REQ_CODE = 101;
    /**
     * foreground means location permission is held; background means the location access this
     * Android level needs for the checker is held. Below Android 8.1 background is set true in
     * onCreate without any check.
     */
    private boolean foreground = false, background = false;
    private String alertMsg;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_filter_list);
        context = this;

        // Check for Permissions if Android 8.1+
        if (BFUtils.isAtleastO_MR1())
            checkPermission();
        else
            background = true;

        wifi_saved_state = BFUtils.loadBooleanFromPrefStore(context,K7Application.WIFIPROTECTION, K7Application.WIFICHECKER);
        db = new WifiDBHelper(context);
        adapter = new WifiFilterListAdapter(context);

        mFilterList = findViewById(R.id.wifi_filter_list_view);
        wifiToggle = findViewById(R.id.wifi_filter_toggle);

        if(mFilterList != null){
            adapter.addItems(db.getAllWifiWL());
        }

        if (mFilterList != null) {
            mFilterList.setAdapter(adapter);
            mFilterList.setEmptyView(findViewById(R.id.empty_indicator));
        }

        if(wifiToggle != null) {
            // The toggle shows checked only when protection is stored on and background access is
            // held, so a revoked permission shows it off without changing the stored value. The
            // listener is attached after this, so the initial setChecked does not save or request
            // anything.
            wifiToggle.setChecked(wifi_saved_state && background);
            wifiToggle.setOnCheckedChangeListener(this);
        }

        initTexts();
    }

    /**
     * Checks the location permissions. Coarse location is always checked;
     * from Android 10 on, background location is checked as well.
     */
    private void checkPermission(){
        foreground = PackageManager.PERMISSION_GRANTED
                == ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (foreground) {
            if (BFUtils.isAtleastQ()) {
                // On Android 10 and later, background location must be granted on its own. On
                // older versions coarse location alone is enough. If coarse location is missing,
                // background stays false.
                background = PackageManager.PERMISSION_GRANTED
                        == ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            else
                background = true;

        }
    }

    /**
     * This function is to refresh listview
     */
    public static void refreshListView() {
        if ((mFilterList != null) && (db != null)) {
            // Appends only the most recently stored entry instead of reloading the whole list.
            adapter.addItem(db.getLastWifiWL());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the list title and icon.
     */
    private void initTexts() {
        TextView title = findViewById(R.id.privacy_list_title);
        if (title != null)
            title.setText(R.string.TrustedList);

        ImageView icon = findViewById(R.id.privacy_list_icon);
        if (icon != null)
            icon.setImageResource(R.drawable.whitelist_icon);
    }

    /**
     * This function is to delete the specific bssid from db
     */
    public void onDeleteButtonClicked(View view) {
        String data = (String) view.getTag();
        // The tag must contain a newline with the BSSID after it; a tag without one throws here.
        String bssid = data.split("\n")[1];
        // The adapter item is removed by the full tag, while the database row is removed by the
        // BSSID alone.
        adapter.deleteItem(data);
        db.deleteWifiWLEntry(bssid);
        // When protection is on, the current network is checked again now that the network is no
        // longer allowed.
        if (BFUtils.loadBooleanFromPrefStore(context,K7Application.WIFIPROTECTION, K7Application.WIFICHECKER))
            (new WifiConfig()).checkSecuredNetwork(context, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission message depends on the Android level. It is built here so it is ready for
        // both the rationale dialog and the denial toast.
        alertMsg = BFUtils.isAtleastQ() ? getResources().getString(R.string.wifi_perm_q): getResources().getString(R.string.wifi_perm_p);
        setHelpDialogTexts(R.string.help_dlg_wifi_allowed_list_title,
                R.string.help_dlg_wifi_allowed_list_message);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The choice is saved before any permission check. A later setChecked(false) on the toggle
        // calls this method again and stores false.
        BFUtils.saveInPrefStore(context,K7Application.WIFIPROTECTION, K7Application.WIFICHECKER, isChecked);
        if (isChecked) {
            // Greater than O means Android 8.1 and later, the same range in which onCreate calls
            // checkPermission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if (!background) {
                    // A rationale dialog appears only when the system asks for one for fine or
                    // background location. Otherwise permissions are requested directly, and
                    // onRequestPermissionsResult handles the answer.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.need_permission));
                        builder.setMessage(alertMsg);
                        builder.setPositiveButton(getResources().getString(R.string.grant), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            requestPermissions(permissions, PERMISSION_REQ_CODE);
                                    }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Unchecking the toggle re-enters onCheckedChanged with false, so
                                // the stored preference becomes false too.
                                wifiToggle.setChecked(false);
                            }
                        }); builder.show();
                    } else requestPermissions(permissions, PERMISSION_REQ_CODE);
                } else {
                    // Permissions granted
                    (new BFUtils()).turnonWifichecker(context);
                }
            } else {
                (new BFUtils()).turnonWifichecker(context);
            }
        } else {
            // On Android 7.0 and later the checker call runs again, with the preference now saved
            // as false.
            if (BFUtils.isAtleastN()) {
                (new BFUtils()).turnonWifichecker(context);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        if (reqCode == PERMISSION_REQ_CODE) {
            // Results are read in request order. A denied fine or coarse location ends the loop.
            // For example, if fine is granted and coarse is denied, foreground becomes true but
            // the loop stops, and the background entry is never read.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        foreground = true;
                    } else break;
                } else {
                    if (BFUtils.isAtleastQ()) {
                        if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                background = true;
                                foreground = true;
                            }
                        }
                    } else if (foreground) {
                        background = true;
                    }
                }
            }

            // The final check depends on the Android level: Android 10 and later needs background
            // access, older versions need only foreground. Otherwise a toast shows the permission
            // message and the toggle is unchecked, which also stores false.
            if ( (BFUtils.isAtleastQ() && background)
                    || (!BFUtils.isAtleastQ() && foreground)) {
                (new BFUtils()).turnonWifichecker(this);
            } else {
                Toast.makeText(context, alertMsg, Toast.LENGTH_LONG).show();
                wifiToggle.setChecked(false);
            }
        }
    }
}
