/*
 * Stores per-app network usage in a SQLite database with two tables: one row per log holding a
 * uid's mobile, wifi and roaming tx/rx byte counts for a day, and one read-status row per uid
 * holding the last counter readings, read time, network mode and the id of the log row being
 * filled. Each public database method takes the shared static lock, opens the database, runs one
 * query, insert or update, and closes it again. Both update methods are upserts: a read status is
 * inserted when none exists for its uid, and a log is inserted when its id is -1. getNetworkStats
 * reads every log row for a uid and sums it into day, week and month totals.
 */
package com.velratro.android.security.network_monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NetworkLogDBHelper extends SQLiteOpenHelper{
	
	public final static  String DB_NAME="network_db"; //$NON-NLS-1$
	/**
	 * onUpgrade drops and recreates both tables, so raising this number discards every stored log
	 * and read status.
	 */
	public final static  int DB_VERSION=1;
	public final static  String KEY_ID = "id"; //$NON-NLS-1$
	public final static  String KEY_UID="uid"; //$NON-NLS-1$
	public final static  String KEY_PKG_NAME="package_name"; //$NON-NLS-1$
	public final static  String KEY_DATE="log_date";  //$NON-NLS-1$
	public final static  String KEY_MOBILE_TX="mobile_tx"; //$NON-NLS-1$
	public final static  String KEY_MOBILE_RX="mobile_rx"; //$NON-NLS-1$
	public final static  String KEY_WIFI_TX="wifi_tx"; //$NON-NLS-1$
	public final static  String KEY_WIFI_RX="wifi_rx"; //$NON-NLS-1$
	public final static  String KEY_ROAMING_TX="roaming_tx"; //$NON-NLS-1$
	public final static  String KEY_ROAMING_RX="roaming_rx"; //$NON-NLS-1$
	
	/**
	 * These columns hold the previous cumulative counter readings, the time of that reading in
	 * milliseconds, the network mode name, and the id of the network_logs row the uid is currently
	 * adding to.
	 */
	public final static  String KEY_LAST_TX_READING = "last_tx_reading"; //$NON-NLS-1$
	public final static  String KEY_LAST_RX_READING = "last_rx_reading"; //$NON-NLS-1$
	public final static  String KEY_LAST_READ_TIME= "last_read_time"; //$NON-NLS-1$
	public final static  String KEY_LAST_NETWORK = "last_network"; //$NON-NLS-1$
	public final static  String KEY_LAST_RECORD= "last_record_id"; //$NON-NLS-1$
	
	public final static  String TABLE_NETWORK_LOG="network_logs"; //$NON-NLS-1$
	public final static  String TABLE_READ_STATUS="read_status"; //$NON-NLS-1$
	
	private final static String LOG_TAG="NetworkLog";
	
	/**
	 * This is the monitor for every synchronized block in this class; being static, it serialises
	 * database access across all helper instances.
	 */
	public static final Boolean lock =true;
	
	public NetworkLogDBHelper(Context context ) {
		
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// KEY_DATE holds a day number (epoch milliseconds divided by 86,400,000) rather than a
		// timestamp, which is what getNetworkStats compares against.
		db.execSQL("CREATE TABLE "+TABLE_NETWORK_LOG+ "("+ KEY_ID +" INTEGER PRIMARY KEY" + ", " + KEY_UID + " INTEGER" +
				", " + KEY_PKG_NAME + " STRING" + ", " + KEY_DATE + " INTEGER"
				+ ", " + KEY_MOBILE_TX + " INTEGER" + ", " + KEY_MOBILE_RX + " INTEGER"
				+ ", " + KEY_WIFI_TX + " INTEGER" + ", " + KEY_WIFI_RX + " INTEGER"
				+ ", " + KEY_ROAMING_TX + " INTEGER" + ", " + KEY_ROAMING_RX + " INTEGER" + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		
		
		
		// KEY_UID carries no unique constraint, so rows are looked up by uid and the last matching
		// row is used.
		db.execSQL("CREATE TABLE "+TABLE_READ_STATUS+ "("+ KEY_ID +" INTEGER PRIMARY KEY" + ", " + KEY_UID + " INTEGER" +
				", " + KEY_LAST_RECORD + " INTEGER" + ", " + KEY_LAST_TX_READING + " INTEGER"
				+ ", " + KEY_LAST_RX_READING + " INTEGER" + ", " + KEY_LAST_READ_TIME + " INTEGER"
				+ ", " + KEY_LAST_NETWORK + " STRING)") ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NETWORK_LOG); //$NON-NLS-1$
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_READ_STATUS); //$NON-NLS-1$
		onCreate(db);
	}
	
	/**
	 * getLastUsedNetwork must be non-null here; the mode is stored by name and parsed back with
	 * NetworkMode.valueOf in getReadStatusForCursor.
	 */
	private ContentValues getValues(TrafficReadStatus readStatus){
		
		ContentValues cv=new ContentValues();
		cv.put(KEY_UID,readStatus.getUid());
		cv.put(KEY_LAST_RECORD,readStatus.getLastLogId() );
		cv.put(KEY_LAST_TX_READING, readStatus.getLastTxReading());
		cv.put(KEY_LAST_RX_READING, readStatus.getLastRxReading());
		cv.put(KEY_LAST_READ_TIME, readStatus.getReadTime());
		cv.put(KEY_LAST_NETWORK, readStatus.getLastUsedNetwork().toString());
		
		return cv;	
	}
	
	/**
	 * The caller must position the cursor first. The method returns null for a null cursor or one
	 * that is past its last row, and it closes the cursor itself.
	 */
	private TrafficReadStatus getReadStatusForCursor(Cursor c){
		
		TrafficReadStatus status=null;
		
		if(c!=null){
			
			try{
				
				// On an empty cursor isAfterLast reports true, so no status is built and null is
				// returned.
				if(!c.isAfterLast()){
					status=new TrafficReadStatus();		
					status.setUid(c.getInt(c.getColumnIndex(KEY_UID)));
					status.setLastLogId(c.getInt(c.getColumnIndex(KEY_LAST_RECORD)));
					status.setLastTxReading(c.getLong(c.getColumnIndex(KEY_LAST_TX_READING)));
					status.setLastRxReading(c.getLong(c.getColumnIndex(KEY_LAST_RX_READING)));
					status.setReadTime(c.getLong(c.getColumnIndex(KEY_LAST_READ_TIME)));
					// If the stored name matches no NetworkMode constant, valueOf throws and the
					// exception is caught below.
					status.setLastUsedNetwork(NetworkMode.valueOf(c.getString(c.getColumnIndex(KEY_LAST_NETWORK))));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			c.close();
		}
		
		return status;
		
	}
	
	/**
	 * Without an ORDER BY, "last" means the final row the query happens to return for this uid.
	 * The result is null when there is no row or no database.
	 */
	public TrafficReadStatus getReadStatusForUid(int uid){
		
		TrafficReadStatus status=null;
		
		synchronized (lock) {
			SQLiteDatabase db=getReadableDatabase();
			
			if(db!=null){
				
				// The uid is an int and is concatenated straight into the WHERE clause, so it
				// needs no quoting.
				Cursor c=db.query(TABLE_READ_STATUS, new String[] { KEY_ID ,KEY_UID, KEY_LAST_RECORD,
						KEY_LAST_READ_TIME,KEY_LAST_TX_READING,KEY_LAST_RX_READING,KEY_LAST_NETWORK }, KEY_UID+"="+uid, null, //$NON-NLS-1$
    					null, null, null);
				
				if(c!=null){
					
					try{
						c.moveToLast();
						status=getReadStatusForCursor(c);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					c.close();
				}
				
				
				db.close();
				
			}
			
		}
		
		return status;
		
	}
	
	/**
	 * This always inserts a new row and does not check for an existing row for the uid;
	 * updateReadStatus performs that check.
	 */
	public void addReadStatus(TrafficReadStatus readStatus){
		
		synchronized (lock) {
			SQLiteDatabase db=getWritableDatabase();
			
			if(db!=null){
				
				db.insert(TABLE_READ_STATUS, null, getValues(readStatus));
				db.close();
					
			}
		}
		
	}
	
	/**
	 * The lookup runs under its own lock acquisition, and the update below takes the lock again
	 * afterwards.
	 */
	public void updateReadStatus(TrafficReadStatus readStatus){
		TrafficReadStatus fromDB=getReadStatusForUid(readStatus.getUid());
		
		if(fromDB==null){
			addReadStatus(readStatus);
		}else{
			ContentValues cv=getValues(readStatus);
			synchronized (lock) {
				SQLiteDatabase db=getWritableDatabase();
				
				if(db!=null){
					
					// The WHERE clause matches by uid, not by id, so every read-status row with
					// this uid receives the same values.
					db.update(TABLE_READ_STATUS, cv, KEY_UID+"="+fromDB.getUid(), null); //$NON-NLS-1$
					db.close();
					
				}
			}
		}
		
	}
	
	
	/**
	 * KEY_ID is left out so that an insert lets SQLite assign the row id and an update keeps the
	 * existing one.
	 */
	private ContentValues getValues(NetworkLog netLog){
		
		ContentValues cv=new ContentValues();
		cv.put(KEY_UID,netLog.getUid() );
		cv.put(KEY_PKG_NAME, netLog.getPackageName());
		cv.put(KEY_DATE, netLog.getDate());
		cv.put(KEY_MOBILE_TX,netLog.getMobileDataTx());
		cv.put(KEY_MOBILE_RX,netLog.getMobileDataRx());
		cv.put(KEY_WIFI_TX,netLog.getWifiDataTx());
		cv.put(KEY_WIFI_RX,netLog.getWifiDataRx());
		cv.put(KEY_ROAMING_TX,netLog.getRoamingDataTx());
		cv.put(KEY_ROAMING_RX,netLog.getRoamingDataRx());
		
		return cv;	
		
		
	}
	
	/**
	 * Unlike the read-status counterpart, this method does not close or move the cursor, which
	 * lets getAllNetworkLogs iterate with it.
	 */
	private NetworkLog getNetworkLogFromCursor(Cursor c){
		
		NetworkLog log=null;
		
		if(c!=null && !c.isAfterLast()){
			log=new NetworkLog();
			
			log.setId(c.getInt(c.getColumnIndex(KEY_ID)));
			
			log.setUid(c.getInt(c.getColumnIndex(KEY_UID)));
			
			log.setPackageName(c.getString(c.getColumnIndex(KEY_PKG_NAME)));
			
			log.setDate(c.getLong(c.getColumnIndex(KEY_DATE)));
			
			log.setMobileDataTx(c.getLong(c.getColumnIndex(KEY_MOBILE_TX)));
			
			log.setMobileDataRx(c.getLong(c.getColumnIndex(KEY_MOBILE_RX)));
			
			log.setWifiDataTx(c.getLong(c.getColumnIndex(KEY_WIFI_TX)));
			
			log.setWifiDataRx(c.getLong(c.getColumnIndex(KEY_WIFI_RX)));
			
			log.setRoamingDataTx(c.getLong(c.getColumnIndex(KEY_ROAMING_TX)));
			
			log.setRoamingDataRx(c.getLong(c.getColumnIndex(KEY_ROAMING_RX)));
			
			
		}
		
		
		return log;
		
	}
	
	/**
	 * The method returns the new row id from SQLiteDatabase.insert, which is -1 if the insert
	 * fails, or 0 if no database was opened.
	 */
	public long addNetworkLog(NetworkLog netLog){
		
		long id=0;
		synchronized (lock) {
			SQLiteDatabase db=getWritableDatabase();
			
			ContentValues cv=getValues(netLog);
			
			if(db!=null){
				
				id=db.insert(TABLE_NETWORK_LOG, null, cv);
				db.close();
				
			}
			
		}
		
		return id;
		
	}
	
	/**
	 * An id of -1 marks a log that has never been saved, so it is inserted and the new id is
	 * returned. Otherwise the row with that id is overwritten and the same id is returned. Callers
	 * re-read the row through this return value.
	 */
	public long updateNetworkLog(NetworkLog netLog){
		
		long id=netLog.getId();
		
		if(netLog.getId() ==-1){
			id= addNetworkLog(netLog);
		}else{	
			ContentValues cv=getValues(netLog);
			synchronized (lock) {
				SQLiteDatabase db=getWritableDatabase();
				
				if(db!=null){
					
					db.update(TABLE_NETWORK_LOG, cv, KEY_ID+"="+netLog.getId(), null); //$NON-NLS-1$
					db.close();
					
				}
				
			}
		}
		
		return id;
		
	}
	
	public NetworkLog getNetworkLog(long id){
		
		NetworkLog log=null;
		
		synchronized (lock) {
			SQLiteDatabase db=getReadableDatabase();
			
			if(db!=null){
				
				Cursor c=db.query(TABLE_NETWORK_LOG, new String[] { KEY_ID ,KEY_UID, KEY_PKG_NAME, KEY_DATE,
						KEY_MOBILE_TX,KEY_MOBILE_RX,KEY_WIFI_TX,KEY_WIFI_RX,KEY_ROAMING_TX,KEY_ROAMING_RX}, KEY_ID+"="+id, null, //$NON-NLS-1$
    					null, null, null);
				
				if(c!=null){
					
					try{
						// When no row has this id, moveToFirst leaves the cursor after the last
						// row and getNetworkLogFromCursor returns null.
						c.moveToFirst();
						log=getNetworkLogFromCursor(c);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					c.close();
				}
				
				
				db.close();
				
			}
			
		}
		
		return log;
		
	}
	
	
	/**
	 * Rows come back in query order. The list is empty when there are no rows or no database. If
	 * an exception occurs, the rows read before it are kept.
	 */
	private List<NetworkLog> getAllNetworkLogs(int uid){
		
		List<NetworkLog> logs=new ArrayList<NetworkLog>();
		
		synchronized (lock) {
			SQLiteDatabase db=getReadableDatabase();
			
			if(db!=null){
				
				Cursor c=db.rawQuery("SELECT * FROM "+TABLE_NETWORK_LOG +" WHERE "+KEY_UID +"="+uid, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				if(c!=null){
					
					try{
						c.moveToFirst();
						
					while(!c.isAfterLast()){
						logs.add(getNetworkLogFromCursor(c));	
						c.moveToNext();
					}
					
					}catch(Exception ex){
						ex.printStackTrace();
					}
					c.close();
				}
				
				
				db.close();
				
			}
			
		}
		
		return logs;
		
	}
	
    /**
     * The totals are built from stored rows only; counters that have not yet been sampled are not
     * included.
     */
    public NetworkStats getNetworkStats(int uid) {
		
		NetworkStats stats=new NetworkStats();
		
		List<NetworkLog> allLogs=getAllNetworkLogs(uid);
		
		// This is the current UTC day number. For example, 1,728,000,000,000 ms divided by
		// 86,400,000 gives day 20,000.
		long today=System.currentTimeMillis()/(1*1000*60*60*24);
		
		long mobileTxBytesMonth=0;
		long mobileRxBytesMonth=0;	
		long roamingTxBytesMonth=0;
		long roamingRxBytesMonth=0;
		long wifiTxBytesMonth=0;
		long wifiRxBytesMonth=0;
		
		long mobileTxBytesWeek=0;
		long mobileRxBytesWeek=0;	
		long roamingTxBytesWeek=0;
		long roamingRxBytesWeek=0;
		long wifiTxBytesWeek=0;
		long wifiRxBytesWeek=0;
		
		for(NetworkLog log:allLogs){
			// Strictly greater than today-30 means that, with today at 20,000, days 19,971 through
			// 20,000 are counted, which is 30 days including today. The week test below keeps days
			// 19,994 through 20,000, which is 7 days.
			if(log.getDate()>(today-30)){
				mobileTxBytesMonth+=log.getMobileDataTx();
				mobileRxBytesMonth+=log.getMobileDataRx();
				roamingTxBytesMonth+=log.getRoamingDataTx();
				roamingRxBytesMonth+=log.getRoamingDataRx();
				wifiTxBytesMonth+=log.getWifiDataTx();
				wifiRxBytesMonth+=log.getWifiDataRx();
			}
			
			if(log.getDate()>(today-7)){
				mobileTxBytesWeek+=log.getMobileDataTx();
				mobileRxBytesWeek+=log.getMobileDataRx();
				roamingTxBytesWeek+=log.getRoamingDataTx();
				roamingRxBytesWeek+=log.getRoamingDataRx();
				wifiTxBytesWeek+=log.getWifiDataTx();
				wifiRxBytesWeek+=log.getWifiDataRx();
				
			}
			
			// Day values are assigned rather than added, so if several rows carry today's date,
			// the last one in the list wins.
			if(log.getDate()==today){
				stats.getDayStat().setMobileTxBytes(log.getMobileDataTx());
				stats.getDayStat().setMobileRxBytes(log.getMobileDataRx());
				stats.getDayStat().setRoamingTxBytes(log.getRoamingDataTx());
				stats.getDayStat().setRoamingRxBytes(log.getRoamingDataRx());
				stats.getDayStat().setWifiTxBytes(log.getWifiDataTx());
				stats.getDayStat().setWifiRxBytes(log.getWifiDataRx());
				
			}
		}
		
		// The week and month totals are written only after the loop, because they accumulate
		// across all rows.
		stats.getWeekStat().setMobileTxBytes(mobileTxBytesWeek);
		stats.getWeekStat().setMobileRxBytes(mobileRxBytesWeek);
		stats.getWeekStat().setRoamingTxBytes(roamingTxBytesWeek);
		stats.getWeekStat().setRoamingRxBytes(roamingRxBytesWeek);
		stats.getWeekStat().setWifiTxBytes(wifiTxBytesWeek);
		stats.getWeekStat().setWifiRxBytes(wifiRxBytesWeek);
		
		stats.getMonthStat().setMobileTxBytes(mobileTxBytesMonth);
		stats.getMonthStat().setMobileRxBytes(mobileRxBytesMonth);
		stats.getMonthStat().setRoamingTxBytes(roamingTxBytesMonth);
		stats.getMonthStat().setRoamingRxBytes(roamingRxBytesMonth);
		stats.getMonthStat().setWifiTxBytes(wifiTxBytesMonth);
		stats.getMonthStat().setWifiRxBytes(wifiRxBytesMonth);
		
		
		return stats;
		
	}
      
	
	
}
