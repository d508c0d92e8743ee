/*
 * Shows a registration progress screen, starts AntiTheftRegistrationService and waits for one of
 * three result broadcasts from it. On the completion action the screen returns RESULT_OK to its
 * caller and closes. On either failure action it stays open, shows the failure message with a
 * numeric code and hides the progress bar. The back key sends the user to the dashboard instead of
 * simply leaving this screen.
 */
package com.velratro.android.security.antitheft.registration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

public class AntiTheftRegistrationActivity extends Activity {
    private Context mContext;
    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antitheft_registration_screen);
        mContext = this;
        // The status view may be absent from the layout, so each later use checks it for null.
        statusText = findViewById(R.id.registration_status_message);
        if (statusText != null)
            statusText.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(mContext));
        Intent antiTheftRegistrationServiceIntent = new Intent(mContext,
                AntiTheftRegistrationService.class);
        // The service does its work on its own thread, so this returns at once; the outcome
        // arrives only through the broadcasts filtered below.
        startService(antiTheftRegistrationServiceIntent);
        IntentFilter filter = new IntentFilter(
                "com.velratro.android.security.ANTI_THEFT_REGISTRATION_COMPLETE");
        filter.addAction("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED");
        filter.addAction("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED_FCM");
        // The receiver is registered in onCreate and removed in onDestroy, so a result broadcast
        // sent while the screen is stopped still reaches it.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws, so both calls must stay in these two callbacks.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so it can update the views directly.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent broadcastIntent) {
             if("com.velratro.android.security.ANTI_THEFT_REGISTRATION_COMPLETE".equals(broadcastIntent.getAction())){
                 AntiTheftRegistrationActivity.this.setResult(RESULT_OK);
                 AntiTheftRegistrationActivity.this.finish();
             }
             else {
                 // The progress bar is looked up on each failure rather than kept in a field, and
                 // it may be null.
                 ProgressBar pb = findViewById(R.id.progress_bar);
                 if("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED".equals(broadcastIntent.getAction())){
                     if ( statusText != null )
                         statusText.setText(getString(R.string.anti_theft_registration_failed_status)+ "(100)");
                     if ( pb != null )
                         pb.setVisibility(View.INVISIBLE);
                 }else if("com.velratro.android.security.ANTI_THEFT_REGISTRATION_FAILED_FCM".equals(broadcastIntent.getAction())){
                     if ( statusText != null )
                         statusText.setText(getString(R.string.anti_theft_registration_failed_status)+ "(101)");
                     if ( pb != null )
                         pb.setVisibility(View.INVISIBLE);
                 }
             }

         }
     };

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(mContext, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
