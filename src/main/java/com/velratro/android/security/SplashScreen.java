package com.velratro.android.security;

import android.app.Activity;
import android.os.Bundle;

import com.velratro.android.security.util.BFUtils;

/**
 * The launcher. It routes at once: to the dashboard once the setup wizard has been shown, else to
 * the EULA (BFUtils.loadMainActivity), and closes itself.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BFUtils.loadMainActivity(this);
        finish();
    }
}
