/*
 * Settings screen for a stored notification preference and two system permissions: drawing over
 * other apps and exemption from battery optimization. onCreate binds the views, fills the help
 * texts and hides controls that the BFUtils version checks rule out. onResume runs each time the
 * screen comes to the front. It reloads the preference and reads the notification permission,
 * overlay permission and battery exemption. It then sets icons and help texts from them and
 * attaches row handlers that open the matching system screens. onActivityResult refreshes the
 * overlay icon when the overlay screen returns with request code 1121.
 */
package com.velratro.android.security.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velratro.android.security.R;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;

import java.util.List;

public class GeneralSettings extends K7Activity implements TeleSettingAdapter.ItemClickListener, TeleInterface {
    private RecyclerView recyclerView;
    private TeleSettingAdapter adapter;
    private Context mContext;
    private CheckBox checkBox = null;
    private SwitchCompat switchCompat;
    /**
     * Mirror of the stored notification choice, read again on each resume.
     */
    private boolean is_notify = false;
    /**
     * isIgnoreBO and isDooa hold the battery and overlay states as last read in onResume or
     * onActivityResult; the battery row's click handler branches on isIgnoreBO.
     */
    private boolean isIgnoreBO = false;
    private boolean isDooa = false;
    private ImageView btn_batter, btn_dooa;
    private String pname;
    private PowerManager pwrmngr;
    private TextView txt_batter, txt_dooa, txt_dooa_help, txt_bo_help;
    private int setup = 0;
    private RelativeLayout rl_Dooa, rl_Bo;
    private LinearLayout phone_setting;
    /**
     * True when POST_NOTIFICATIONS is granted; decides whether the checkbox can be changed.
     */
    private boolean cannotify = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        mContext = this;
        is_notify = BFUtilCommon.loadBooleanMultiprocess(this, BaseConfig.SETTINGS_PREFERECE, BaseConfig.SETTINGS_KEY);
        checkBox = findViewById(R.id.chknotify);
        switchCompat = findViewById(R.id.swith_notify);
        rl_Dooa = findViewById(R.id.rl_dooa);
        rl_Bo = findViewById(R.id.rl_bo);
        // When BFUtils.isAtleastT() is false, the permission switch is hidden.
        if(!BFUtils.isAtleastT()){
            switchCompat.setVisibility(View.GONE);
        }
        // Touching the switch opens the system notification settings for this app, once, on the
        // touch's down event. Returning false leaves the touch to the switch itself.
        switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                    Intent i = new Intent();

                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both the app_package and app_uid extras and the platform EXTRA_APP_PACKAGE
                    // are set, so the settings screen can find this app whichever extras it reads.
                    i.putExtra("app_package", getPackageName());
                    i.putExtra("app_uid", getApplicationInfo().uid);

                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(i);
                return false;
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is written straight to the multiprocess preference store; when
                // setChecked in onResume changes the box, this listener writes the same value
                // back.
                BFUtilCommon.saveInPrefStoreMultiprocess(mContext, BaseConfig.SETTINGS_PREFERECE, BaseConfig.SETTINGS_KEY, isChecked);
            }
        });
        // When BFUtils.isAtleastM() is false, the whole phone settings block is hidden, matching
        // onResume, which runs the overlay and battery checks only when it is true.
        if(!BFUtils.isAtleastM()) {
            phone_setting = findViewById(R.id.layout_phone_settings);
            phone_setting.setVisibility(View.GONE);
        }

        txt_batter = findViewById(R.id.des_bater);
        txt_batter.setText(getString(R.string.bo_descrip, getString(R.string.theft_protection)));

        txt_bo_help = findViewById(R.id.txt_help_bo);

        txt_dooa = findViewById(R.id.dooa_des);

        txt_dooa_help = findViewById(R.id.txt_help_dooa);
        String mytxt = getString(R.string.dooa_setting_note, getString(R.string.virus_security));


        txt_dooa_help.setText(mytxt);

        btn_batter = findViewById(R.id.img_bater);
        btn_dooa = findViewById(R.id.btn_dooa);
        setup = getIntent().getIntExtra("setup", 0);
        // The power manager and package name are kept for the battery exemption query and the
        // package: URIs built in onResume.
        pwrmngr = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        pname = mContext.getPackageName();
    }

    @Override
    protected void onResume(){
        super.onResume();
        setHelpDialogTexts(R.string.help_dlg_settings_title,
                R.string.help_dlg_tele_settings_message);
        // Re-read, so that the saved choice is shown and not overwritten by the value of onCreate.
        is_notify = BFUtilCommon.loadBooleanMultiprocess(this, BaseConfig.SETTINGS_PREFERECE, BaseConfig.SETTINGS_KEY);
        checkBox.setChecked(is_notify);
        // The permission, not the stored choice, decides whether the checkbox is editable and
        // whether the switch shows on; the title turns to the disabled color when the permission
        // is missing.
        cannotify = BFUtilCommon.hasRequiredPermission(mContext, new String[]{Manifest.permission.POST_NOTIFICATIONS});
        checkBox.setEnabled(cannotify);
        switchCompat.setChecked(cannotify);
        int mColor = cannotify? getResources().getColor(R.color.black):getResources().getColor(R.color.disabled_text);
        TextView txt = findViewById(R.id.notif_title);
        txt.setTextColor(mColor);
        if(BFUtils.isAtleastM()) {
            // Each resume re-reads the overlay permission, so a change made in system settings
            // shows when the user returns; a granted state hides the help text.
            isDooa = Settings.canDrawOverlays(mContext);

            if (isDooa) {
                btn_dooa.setImageResource(R.drawable.ok);
                txt_dooa_help.setVisibility(View.GONE);
            } else {
                btn_dooa.setImageResource(R.drawable.warnin);
                txt_dooa_help.setVisibility(View.VISIBLE);
            }

            // Battery exemption is read the same way; while it is missing, the warning icon and
            // help text stay visible.
            isIgnoreBO = pwrmngr.isIgnoringBatteryOptimizations(pname);
            if(isIgnoreBO){
                btn_batter.setImageResource(R.drawable.ok);
                txt_bo_help.setVisibility(View.GONE);
            }else{
                btn_batter.setImageResource(R.drawable.warnin);
                txt_bo_help.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are attached on every resume, each one replacing the last.
        rl_Bo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not exempt: opens the per-app exemption request for this package. Already
                // exempt: opens the general list, where the exemption can be changed.
                if(!isIgnoreBO) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + pname));
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        rl_Dooa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BFUtils.isAtleastM()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + pname));
                        // Request code 1121 is matched in onActivityResult to refresh the overlay
                        // icon on return.
                        startActivityForResult(intent, 1121);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1121){
                // Only the icon is updated here; the help text visibility is set by the following
                // onResume.
                isDooa = Settings.canDrawOverlays(mContext);
                if(isDooa)
                    btn_dooa.setImageResource(R.drawable.ok);
                else {
                    btn_dooa.setImageResource(R.drawable.warnin);
                }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void responseTeleField(List<TeleFieldsList> teleFieldsLists) {
        adapter = new TeleSettingAdapter(mContext, teleFieldsLists);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Toast.makeText(this, "You clicked " + adapter.getItem(position) + " on row number " + position, Toast.LENGTH_SHORT).show();
    }
}
