package com.velratro.android.security;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velratro.android.security.util.BFUtils;

/**
 * Asks the user to make the app a device administrator, which theft protection needs to lock and
 * wipe the device. Shown once after premium activation and when theft protection is switched on
 * without admin rights; it closes at once when the app already is an administrator.
 */
public class K7AlertPopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BFUtils.isAppDeviceAdmin(this)) {
            finish();
            return;
        }
        setContentView(R.layout.k7_alert_popup);
    }

    public void onActivateClicked(View v) {
        BFUtils.enableAdminMode(this);
        finish();
    }

    public void onCancelClicked(View v) {
        finish();
    }
}
