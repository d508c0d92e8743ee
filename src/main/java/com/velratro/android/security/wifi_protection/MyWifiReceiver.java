/*
 * Broadcast receiver that drives the Wi-Fi security check while the Wi-Fi check preference is on.
 * A completed supplicant connection or a connectivity change runs WifiConfig.checkSecuredNetwork.
 * A disconnect, a scan or Wi-Fi being off closes any open alert through WifiConfig and the static
 * AlertDialogActivity.dialogClose flag.
 */
package com.velratro.android.security.wifi_protection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.util.BFUtils;

import java.util.List;

public class MyWifiReceiver  extends BroadcastReceiver {
	private WifiManager mainWifi;
	private List<ScanResult> wifiList;
	private WifiDBHelper db;
	public static final String ALERT_DIALOG_CLOSE_BROADCAST  = "com.velratro.android.security.ALERT_DIALOG_CLOSE";

	private boolean wifi_saved_state ;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Read on every broadcast, so turning the preference off stops the handling at once.
		wifi_saved_state = BFUtils.loadBooleanFromPrefStore(context, K7Application.WIFIPROTECTION, K7Application.WIFICHECKER);
		Log.v("Is Secure connection ", "MyWifiReceiver"+ intent.getAction() );

		if(!wifi_saved_state) {
			return;
		}

		if(intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")){
			SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// COMPLETED means association and authentication have finished, which is the point at
			// which the new network is checked.
			if (state.equals(SupplicantState.COMPLETED)) {
				new WifiConfig().checkSecuredNetwork(context, true);
			} else if(state.equals(SupplicantState.DISCONNECTED) || state.equals(SupplicantState.SCANNING)) {
				new WifiConfig().closeAlertDialogIfOpen(context);
				// The flag also lets an AlertDialogActivity finish on its next window focus
				// change.
				AlertDialogActivity.dialogClose = true;
			}
		} else if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
			new WifiConfig().checkSecuredNetwork(context, true);
		} else if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")){
			mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// This action fires for network state changes, not only for Wi-Fi on and off, so the
			// enabled state is checked directly.
			if(!mainWifi.isWifiEnabled()) {
				new WifiConfig().closeAlertDialogIfOpen(context);
				AlertDialogActivity.dialogClose = true;
			}
		}
	}
}
