package com.velratro.android.security;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velratro.android.security.util.BFUtils;

/**
 * Shown after the EULA is accepted. "Get started" marks the setup as shown, schedules the
 * background tasks and opens the setup wizard (BFUtils.onAcceptTask).
 */
public class GetStartedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_started);
    }

    public void onGetStartedClicked(View v) {
        // No affiliate key is known at this point of the first start.
        BFUtils.onAcceptTask(this, "");
        finish();
    }
}
