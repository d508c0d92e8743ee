/*
 * Screen that asks the user to turn on accessibility. Its button opens the system accessibility
 * settings, and each time the screen resumes it checks BFUtils.isAccessibilitySettingsOn and
 * closes itself once the setting is on. Declining finishes the screen and shows a toast saying
 * accessibility is needed.
 */
package com.velratro.android.security.web_protection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

public class WebprotectionSettings extends Activity{
    public static final String LOG_TAG = "WebProtectionSettings";
    private Context mContext = null;
    private boolean accessibilityOn;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_protection_settings);
        mContext = this;

        hideHelpButton();

       // This screen stays in the back stack under the settings, so returning to it runs onResume
       // and its re-check.
       Button accessibility = findViewById(R.id.btn_accessTurno);
       accessibility.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
            }});
    }

    public void onRejectClicked(View view){
        finish();
        String accessibilitySettingRequired = getResources().getString(R.string.need_accessibility);
        // finish() only schedules the close, so the toast still shows, using the activity as its
        // context.
        Toast.makeText(mContext, accessibilitySettingRequired, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onResume() {
        super.onResume();
        accessibilityOn = BFUtils.isAccessibilitySettingsOn(mContext);
        // This also runs on first display, so if accessibility is already on, the screen closes
        // straight away.
        if(accessibilityOn){
            finish();
        }
    }
    /**
     * The layout may not contain these buttons, hence the null checks; INVISIBLE keeps their space
     * in the layout.
     */
    public void hideHelpButton() {
        ImageButton helpButton = findViewById(R.id.k7_help_button);
        if (helpButton != null){
            helpButton.setVisibility(View.INVISIBLE);
        }
        ImageButton menuToggler = findViewById(R.id.menu_toggler);
        if (menuToggler != null){
            menuToggler.setVisibility(View.INVISIBLE);
        }
    }
}
