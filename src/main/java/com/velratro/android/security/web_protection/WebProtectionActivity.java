/*
 * The status is read in onResume rather than onCreate, so coming back from WebprotectionSettings
 * shows the new state; the turn-on button is hidden while the service runs, leaving only the
 * status text.
 */
package com.velratro.android.security.web_protection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

/**
 * The web protection screen: shows whether the accessibility service that reads the browsers is
 * on, and leads to WebprotectionSettings to turn it on.
 */
public class WebProtectionActivity extends K7Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_protection_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean serviceOn = BFUtils.isAccessibilitySettingsOn(this);
        ((TextView) findViewById(R.id.web_protection_status)).setText(serviceOn
                ? R.string.web_protection_service_on : R.string.web_protection_service_off);
        ((Button) findViewById(R.id.web_protection_turn_on)).setVisibility(serviceOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Public, void and taking one View: the signature an android:onClick attribute in the layout
     * needs to reach this method.
     */
    public void onTurnOnClicked(View view) {
        startActivity(new Intent(this, WebprotectionSettings.class));
    }
}
