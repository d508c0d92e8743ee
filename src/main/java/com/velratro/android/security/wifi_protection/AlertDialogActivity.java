/*
 * Dialog-style alert about the Wi-Fi network named in its launch extras (SSID, BSSID, NetworkId).
 * The user can open Wi-Fi settings, disconnect by removing and disabling that network, or trust it
 * by adding it to the whitelist through WifiDBHelper. The screen closes when the static
 * dialogClose flag is set or a broadcast with the MyWifiReceiver.ALERT_DIALOG_CLOSE_BROADCAST
 * action arrives. On pause it stops or starts WifiScanService, depending on whether the user
 * acted.
 */
package com.velratro.android.security.wifi_protection;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

public class AlertDialogActivity extends Activity {
	private WifiManager wifiManager;
	private WifiDBHelper db;
	/**
	 * Set by either button; it tells onPause to stop WifiScanService instead of starting it.
	 */
	private boolean actionTaken = false;
	/**
	 * Cleared when a close broadcast carries START_SERVICE false, which also makes onPause stop
	 * the service.
	 */
	private boolean startService = true;
	private Bundle bundle = null;
	private TextView wifissid = null;
    /**
     * Static so MyWifiReceiver can raise it without a reference to the activity; onCreate resets
     * it, so a flag left true from an earlier alert is cleared.
     */
    public static boolean  dialogClose;
	Context context;
	private String TAG = "AlertDialogActivity";

	BroadcastReceiver alertCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing START_SERVICE key reads as false, so onPause then stops the scan service.
			startService = intent.getExtras().getBoolean("START_SERVICE");
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_security_alert);
        context = this;
		dialogClose = false;
		// Touches outside the dialog window do not dismiss it, so the user has to choose one of
		// the actions.
		setFinishOnTouchOutside(false);
		db = new WifiDBHelper(context);
		bundle = getIntent().getExtras();

        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifissid = findViewById(R.id.txtbssid);

        TextView wifiSettings = findViewById(R.id.gotosettings);
        
        if (wifiSettings != null) {
        	wifiSettings.setOnTouchListener(new View.OnTouchListener()
        	{
        	    @Override
				public boolean onTouch(View v, MotionEvent event)
        	    {

                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Returning true consumes every touch event; the settings open only when the
                    // finger lifts, once per tap.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        startActivity(settingsIntent);

        	        return true;
        	    }
        	});

        }

        Button disconnect = findViewById(R.id.btndisconnect);
        if (disconnect != null) {
			disconnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionTaken = true;
					// Both calls use the NetworkId extra, and saveConfiguration() persists the
					// removal.
					wifiManager.removeNetwork(bundle.getInt("NetworkId"));
					wifiManager.disableNetwork(bundle.getInt("NetworkId"));
					wifiManager.saveConfiguration();
					// When BFUtils.isAtleastN() is true, Wi-Fi is also switched off entirely.
					if (BFUtils.isAtleastN())
						wifiManager.setWifiEnabled(false);
					finish();
				}
			});
		}

        Button trustWifi = findViewById(R.id.wifitrust);
        if (trustWifi != null) {
			trustWifi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionTaken = true;
					// Stores the BSSID and SSID pair from the extras, then refreshes the whitelist
					// screen's list through its static method.
					db.addWifiWL(bundle.getString("BSSID"), bundle.getString("SSID"));
					WifiWhiteListActivity.refreshListView();
					finish();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			// onResume reads its extras from getIntent(), so replacing the intent here makes an
			// alert that is already open show the newer network.
			setIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// MyWifiReceiver sets this on disconnect, on scanning or when Wi-Fi is off; the alert then
		// finishes the next time its window gains or loses focus.
		if(dialogClose ){
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that extras delivered through onNewIntent take effect.
		bundle = getIntent().getExtras();

		if (wifissid != null)
			wifissid.setText(getResources().getString(R.string.wifi_name) + bundle.getString("SSID"));

		IntentFilter filter = new IntentFilter(MyWifiReceiver.ALERT_DIALOG_CLOSE_BROADCAST);
		// Registered here and unregistered in onPause, so close broadcasts are handled only while
		// the alert is in the foreground.
		registerReceiver(alertCloseReceiver, filter);

	}

	@Override
	protected void onPause() {
		super.onPause();

		boolean isServiceRunning = isMyServiceRunning(WifiScanService.class);
		// With no action taken and no close request, the scan service is started if it isn't
		// already running.
		if (actionTaken || !startService) {
			if (isServiceRunning) {
				stopService(new Intent(context, WifiScanService.class));
			}
		}
		else {
			if (!isServiceRunning) {
				startService(new Intent(context, WifiScanService.class));
				Log.v("Service Started ?", " " + !isServiceRunning);
			}
		}

		unregisterReceiver(alertCloseReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name against the running services that ActivityManager reports;
		// Integer.MAX_VALUE asks for the whole list.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
