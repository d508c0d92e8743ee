package com.velratro.android.security;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.velratro.android.security.telemetry.TeleUtil;
import com.velratro.android.security.util.BFUtils;

/**
 * Shows the bundled end-user licence page in a WebView and leaves the screen only through its
 * buttons: accept starts GetStartedActivity, decline finishes this activity, and back is ignored.
 * When the application's telemetry trigger is set, onCreate also seeds telemetry data, using
 * preference flags to track what has been stored.
 */
public class EULAActivity extends AppCompatActivity
{
    public Context context;
    /**
     * Preference store name and key for the flag that marks app data as already stored.
     */
    private final String APPS_LOADED_IN_DB = "APPS_LOADED_IN_DB";
    private final String App_Stored = "App_Stored";


    @Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

        setContentView(R.layout.eula_layout);
        context=this;
        displayEULA();

        if(K7Application.TELEMETRY_TRIGGER){
            /***To insert apps data to database for Telemetry***/
            createAppstableforTelemetry();
        }
        

	}

	/**
	 * Empty override swallows the back key, so the user has to choose accept or decline.
	 */
	@Override
	public void onBackPressed()
	{
		// Disable BACK KEY
	}

	private void displayEULA(){
		WebView webView = findViewById(R.id.eula_web_view);
		webView.getSettings();
		// Transparent so the layout background shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		if(webView != null){
			webView.loadUrl("file:///android_asset/enduser.html");
		}
	}
	
	/**
	 * This activity is not finished here, so it stays in the back stack beneath
	 * GetStartedActivity.
	 */
	public void onAcceptClicked(View v){
		// Show get started activity
		Intent getStarted = new Intent(this, GetStartedActivity.class);
		startActivity(getStarted);
	}

	private void createAppstableforTelemetry() {

        TeleUtil teleUtil = new TeleUtil(context);

            boolean alreadyLoaded = BFUtils.loadBooleanFromPrefStore(
									context,
										APPS_LOADED_IN_DB,
                                        App_Stored);



            // App data is stored only while the flag reads false; setting it true afterwards makes
            // later launches skip this step.
            if (!alreadyLoaded) {
                teleUtil.storeAppData();
                BFUtils.saveInPrefStore(context, APPS_LOADED_IN_DB, App_Stored, true);
            }

            boolean telefieldAlreadyLoaded = BFUtils.loadBooleanFromPrefStore(
									context,
										"TELFIELDS_LOADED_IN_DB",
                                        "Fields_Stored");


                // Field data is stored when this flag reads true, and the flag is then reset to
                // false.
                if (telefieldAlreadyLoaded) {
                    teleUtil.storeTeleFieldsData();
                    BFUtils.saveInPrefStore(context, "TELFIELDS_LOADED_IN_DB",
                                            "Fields_Stored", false);
                }

	}

    public void onDeclineClicked(View v){
		// Close the EULA screen
		finish();
	}

}
