/*
 * On every broadcast it starts a new thread that runs one NetworkMonitor.updateNetworkStats pass,
 * so the package scan and database work run off the thread that calls onReceive.
 */
package com.velratro.android.security.network_monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkUpdateRequestReceiver extends BroadcastReceiver {

	public final static String LOG_TAG="NetworkMonitor";
	
	@Override
	public void onReceive(final Context context, Intent intent) {

		Log.i(LOG_TAG, "Broadcast Received");

		Thread thread=new Thread(new Runnable() {
			public void run() {	
				NetworkMonitor monitor=new NetworkMonitor(context);
				monitor.updateNetworkStats();

			}
		});

		thread.start();


	}

}
