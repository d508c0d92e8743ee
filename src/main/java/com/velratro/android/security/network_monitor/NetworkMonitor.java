/*
 * Samples each installed package's cumulative per-uid byte counters from TrafficStats and adds the
 * increase since the previous sample to that uid's log row for the current day. For each package
 * it loads the uid's read status, loads the log row that status points at or starts a new one,
 * starts a fresh row when the day has changed, works out the delta and credits it to the network
 * mode recorded at the previous sample. It then saves the log, re-reads it for its id, and stores
 * the new readings, time and log id as the uid's read status. A read status whose read time is -1
 * contributes no delta, and its counters are only recorded as the baseline.
 */
package com.velratro.android.security.network_monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import java.util.List;

public class NetworkMonitor {
	
	
	private Context context;
	
	public final static String LOG_TAG="NetworkMonitor";
	
	public NetworkMonitor(Context c){
		this.context=c;
	}
	
	/**
	 * Any exception ends the loop, so the remaining packages are skipped until the next call, and
	 * the message is logged.
	 */
	public void updateNetworkStats(){
		
		Log.v(LOG_TAG, "updating network stats"); //$NON-NLS-1$
		
		PackageManager manager=context.getPackageManager();
		if(manager!=null){
			
			
			try{
				List<PackageInfo> packs = manager.getInstalledPackages(0);


				NetworkLogDBHelper dbHelper=new NetworkLogDBHelper(context);

				for (PackageInfo packInfo : packs) {

					if(packInfo.applicationInfo!=null){

						int uid=packInfo.applicationInfo.uid;

						long rxBytes = TrafficStats.getUidRxBytes(uid);

						long txBytes = TrafficStats.getUidTxBytes(uid);

						// Uids whose counters the platform reports as UNSUPPORTED are skipped
						// entirely, and no read status is written for them.
						if( txBytes != TrafficStats.UNSUPPORTED && rxBytes != TrafficStats.UNSUPPORTED){

							long currentTime=System.currentTimeMillis();

							// This uses the same day-number formula as getNetworkStats, so a log
							// dated here matches its "today" comparison.
							long currentDay=currentTime/(1*1000*60*60*24);

							TrafficReadStatus lastReadStatus=dbHelper.getReadStatusForUid(uid);

							NetworkLog log=null;

							if(lastReadStatus==null){
								lastReadStatus=new TrafficReadStatus();

								lastReadStatus.setUid(uid);

							}else{
								// If the referenced row no longer exists, the result is null and a
								// new log is started below.
								log=dbHelper.getNetworkLog(lastReadStatus.getLastLogId());

							}

							if(log==null){
								log=new NetworkLog();

								log.setUid(uid);
								log.setPackageName(packInfo.packageName);
								log.setDate(currentDay); 

							}

							// A read time of -1 means there is no earlier reading to subtract
							// from, so this pass only stores the current counters as the baseline.
							if(lastReadStatus.getReadTime()!=-1){

								// When the day changes, the traffic since the last sample goes
								// into a new row for today instead of the previous day's row.
								if(currentDay>log.getDate()){
									log=new NetworkLog();
									log.setUid(uid);
									log.setPackageName(packInfo.packageName);
									log.setDate(currentDay);               
								}


								long diffTx = txBytes, diffRx = rxBytes ;


								// If either counter has dropped below its stored reading, both
								// deltas fall back to the full current readings. For example, a
								// last tx of 5,000 and a current tx of 1,200 counts 1,200 rather
								// than -3,800.
								if(txBytes>=lastReadStatus.getLastTxReading() && 
										rxBytes>=lastReadStatus.getLastRxReading() ){ 
									diffTx=txBytes-lastReadStatus.getLastTxReading();
									diffRx=rxBytes-lastReadStatus.getLastRxReading();
								} 

								updateStats(lastReadStatus, log, diffTx, diffRx);


							}

							//save the log and read it back to get its id
							NetworkLog updatedLog=dbHelper.getNetworkLog(dbHelper.updateNetworkLog(log));

							lastReadStatus.setLastTxReading(txBytes);
							lastReadStatus.setLastRxReading(rxBytes);
							lastReadStatus.setReadTime(currentTime);
							// Storing this id makes the next pass continue the same row until the
							// day changes.
							lastReadStatus.setLastLogId(updatedLog.getId());

							dbHelper.updateReadStatus(lastReadStatus);



						}

					}



				}

			}catch(Exception ex){
				Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
			}
			

		}
		
		
	}
	
	/**
	 * A network type the device lacks (no network info) counts as not connected. A missing active
	 * network raises a NullPointerException, which is logged, and the network mode is then kept.
	 */
	private void updateStats(TrafficReadStatus lastReadStatus,NetworkLog log,long diffTx,long diffRx){
		
		try{
		
			final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			final NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			final NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			
			// The delta is credited to the mode saved at the previous sample, and only afterwards
			// is the mode updated to the current connection, which is then used for the next
			// sample's delta.
			switch(lastReadStatus.getLastUsedNetwork()){
			
			case Wifi:
				log.addToWifiDeltaTx(diffTx);
				log.addToWifiDeltaRx(diffRx);
				break;
			case Mobile:
				log.addToMobileDataTx(diffTx);
				log.addToMobileDataRx(diffRx);
				break;
			case Roaming:
				log.addToRoamingDeltaTx(diffTx);
				log.addToRoamingDeltaRx(diffRx);
				break;
				
			default: Log.e(LOG_TAG, "Unknown network mode "+lastReadStatus.getLastUsedNetwork().toString());
				
			}
			
			// Mobile is checked before wifi, so if both report CONNECTED the traffic is attributed
			// to mobile or roaming. If neither is connected, the stored mode stays unchanged.
			if(mobile==NetworkInfo.State.CONNECTED){
				
				boolean isRoaming= connManager.getActiveNetworkInfo().isRoaming();
				
				if(isRoaming){
					lastReadStatus.setLastUsedNetwork(NetworkMode.Roaming);
				}else{
					lastReadStatus.setLastUsedNetwork(NetworkMode.Mobile);
				}
				
			}else if(wifi==NetworkInfo.State.CONNECTED){
					
				lastReadStatus.setLastUsedNetwork(NetworkMode.Wifi);
					
			}
		}catch(NullPointerException ex){
			Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
		}
		
	}

}
