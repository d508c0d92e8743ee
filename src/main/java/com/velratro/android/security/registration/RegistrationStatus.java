/*
 * Holds the app's registration and subscription state as a process-wide singleton, stored as Gson
 * JSON in a preference store. load parses the stored JSON once. It first rewrites older
 * date-string fields into the millisecond fields and saves the rewritten form; later calls return
 * the cached object. Callers change it through setters or deActivate and must call save to
 * persist. isRegistered and isPremiumActivated pass the type, the expiry millis and the status to
 * BFUtils checks.
 */
package com.velratro.android.security.registration;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velratro.android.security.util.BFUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationStatus {
	
	private static final String LOG_TAG = "RegistrationStatus";
	private static RegistrationStatus instance; 
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in int arithmetic before widening to long.
	 */
	private static final long ONE_DAY = 1000 * 60 * 60  * 24;
	private static final String PREF_FILE_NAME = "registration_status";
	private static final String PREF_KEY_STATUS = "status";
	
	private SubscriptionType mSubscriptionType = SubscriptionType.TRIAL;
	private SubscriptionStatus mSubscriptionStatus = SubscriptionStatus.NOT_ACTIVATED;

	/**
	 * Date fields carry the names used by older stored JSON; load moves those values into the long
	 * *_On fields, and the expiry checks read mExpires_On.
	 */
	private Date installedOn;
	private Date activatedOn;



	private long installed_On;
	public long getInstalled_On() {
		return installed_On;
	}
	public void setInstalled_On(long installed_On) {
		this.installed_On = installed_On;
	}

	public long getActivated_On() {
		return activated_On;
	}
	public void setActivated_On(long activated_On) {
		this.activated_On = activated_On;
	}

	private long activated_On;

	/**
	 * Default expiry is 30 days after the object is created: 30 × 86,400,000 = 2,592,000,000 ms
	 * past the current time.
	 */
	private long mExpires_On = System.currentTimeMillis() + (30 * ONE_DAY);

	private Date mExpiresOn;
	private String mPassword = "";
	private String mKey = "";
	private String mEmail;
	private String mSubscriberId;
	private int aar;
	private int lT;
	public int getAar() {
		return aar;
	}
	public void setAar(int aar) {
		this.aar = aar;
	}
	public int getlT() {
		return lT;
	}
	public void setlT(int lT) {
		this.lT = lT;
	}


	private int mStatus;
	private RegStatus mRegStatus;
	/**
	 * This method loads the old RegistrationStatus saved with Date fields and makes sure an ingeter value is assigned to mExpires_On
	 * @param context
	 * @return RegistrationStatus
	 */
@SuppressWarnings("unused")
	public static synchronized RegistrationStatus load(Context context) {
		
		// Only the first call reads the store; after that the cached instance is returned and the
		// context is ignored.
		if (instance == null) {
			
			String mInfo = BFUtils.loadFromPrefStore(context, PREF_FILE_NAME, PREF_KEY_STATUS);
			// Nothing stored yet, so the default not-activated TRIAL state is used.
			if (mInfo == null) {
				
				instance = new RegistrationStatus();
			} else {

				
				Gson gson = new Gson();
				try {
					JSONObject jsonObj = new JSONObject(mInfo);
					Log.v(LOG_TAG, jsonObj.toString());
					
					//Dirty hack to make sure old Json format complies with the new RegistrationStatus
					boolean mQuickFixApplied = false;
					// Older JSON held dates as text such as "Mar 5, <year> ...". Commas are
					// removed and the text is split on spaces, giving token 0 month, token 1 day
					// and token 2 year. The key is removed so Gson does not try to read that text
					// into the Date field of the same name.
					if (jsonObj.has("mExpiresOn")) {
					String dt = jsonObj.getString("mExpiresOn").replace(",", "");
					String[] mDateTime = dt.split(" ");

				    Calendar calendar = Calendar.getInstance();
				    int mYear = Integer.parseInt(mDateTime[2]);
				    int mDay  = Integer.parseInt(mDateTime[1]);
				    // "Mar" maps to 3, and minus 1 gives Calendar's zero-based March. set keeps
				    // the time of day from getInstance, so the millis fall at the hour load runs.
				    // An unknown month gives -1, which the lenient Calendar rolls into December of
				    // the previous year.
				    calendar.set(mYear, getMonth(mDateTime[0]) - 1, mDay);

				    jsonObj.remove("mExpiresOn");
				    jsonObj.put("mExpires_On", calendar.getTimeInMillis());
				    mQuickFixApplied = true;
					}
			
					if (jsonObj.has("activatedOn")) {
				
						String dt = jsonObj.getString("activatedOn").replace(",", "");
						String[] mDateTime = dt.split(" ");

						Calendar calendar = Calendar.getInstance();
						int mYear = Integer.parseInt(mDateTime[2]);
						int mDay = Integer.parseInt(mDateTime[1]);

						calendar.set(mYear, getMonth(mDateTime[0]) - 1, mDay);

						jsonObj.remove("activatedOn");
						jsonObj.put("activated_On", calendar.getTimeInMillis());
						mQuickFixApplied = true;

					}

					if (jsonObj.has("installedOn")) {

						String dt = jsonObj.getString("installedOn").replace(",", "");
						String[] mDateTime = dt.split(" ");

						Calendar calendar = Calendar.getInstance();
						int mYear = Integer.parseInt(mDateTime[2]);
						int mDay = Integer.parseInt(mDateTime[1]);

						calendar.set(mYear, getMonth(mDateTime[0]) - 1, mDay);

						jsonObj.remove("installedOn");
						jsonObj.put("installed_On", calendar.getTimeInMillis());
						mQuickFixApplied = true;
					}

					//Prepare the class for new one
					
					instance = gson.fromJson(jsonObj.toString(), RegistrationStatus.class);
					
					// The migrated form is written back so the conversion does not repeat after a
					// later process start.
					if (mQuickFixApplied) {
						gson = new Gson();
						BFUtils.saveInPrefStore(context, PREF_FILE_NAME, 
								PREF_KEY_STATUS, gson.toJson(instance));
					}
			} catch (com.google.gson.JsonSyntaxException e) {


				// Stored JSON that Gson cannot map falls back to the default state; the stored
				// text stays until save is called.
				instance = new RegistrationStatus();
				Log.e(LOG_TAG, "Json syntax is wrong!!. " + e.getMessage());
				} catch (IllegalStateException e) {
					instance = new RegistrationStatus();
					Log.e(LOG_TAG, "Json syntax is illegal!!. " + e.getMessage());
				} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		}
		return instance;
	}
	

	/**
	 * Maps a three-letter English month abbreviation, in any case, to 1 to 12; anything else
	 * returns 0.
	 */
	private static int getMonth(String month) {
		
		if (month.equalsIgnoreCase("Jan")) {
			return 1;
		} else if (month.equalsIgnoreCase("Feb")) {
			return 2;
		} else if (month.equalsIgnoreCase("Mar")) {
			return 3;
		} else if (month.equalsIgnoreCase("Apr")) {
			return 4;
		} else if (month.equalsIgnoreCase("May")) {
			return 5;
		} else if (month.equalsIgnoreCase("Jun")) {
			return 6;
		} else if (month.equalsIgnoreCase("Jul")) {
			return 7;
		} else if (month.equalsIgnoreCase("Aug")) {
			return 8;
		} else if (month.equalsIgnoreCase("Sep")) {
			return 9;
		} else if (month.equalsIgnoreCase("Oct")) {
			return 10;
		} else if (month.equalsIgnoreCase("Nov")) {
			return 11;
		} else if (month.equalsIgnoreCase("Dec")) {
			return 12;
		}
		return 0;
	}
	
	private RegistrationStatus() {
		
	}
	
	public void save(Context context) {
		
		Gson gson = new Gson();
		// Writes every non-transient instance field, including both the Date and millisecond
		// forms.
		BFUtils.saveInPrefStore(context, PREF_FILE_NAME, 
				PREF_KEY_STATUS, gson.toJson(this));
	}
	
	public boolean isRegistered() {

		return BFUtils.isRegistredConditionCheck(this.mSubscriptionType, this.mExpires_On, this.mSubscriptionStatus);
		
	}


	
	/**
	 *
	 * @return true if premium user activation is made.
	 */
	public boolean isPremiumActivated() {

		return BFUtils.isPremiumActivatedConditionCheck(mSubscriptionType, mExpires_On, mSubscriptionStatus);

	}
	

	/**
	 * Marks the subscription not activated with UNKNOWN type and an expiry of now; the change
	 * stays in memory until save.
	 */
	public void deActivate() {
		
		this.mSubscriptionStatus = SubscriptionStatus.NOT_ACTIVATED;
		this.mSubscriptionType = SubscriptionType.UNKNOWN;
		this.mExpires_On = System.currentTimeMillis();
	}
	
	
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	public RegStatus getRegStatus() {
		return mRegStatus;
	}
	public void setRegStatus(RegStatus mRegStatus) {
		this.mRegStatus = mRegStatus;
	}
	public SubscriptionType getSubscriptionType() {
		return mSubscriptionType;
	}
	public void setSubscriptionType(SubscriptionType mSubscriptionType) {
		this.mSubscriptionType = mSubscriptionType;
	}
	public SubscriptionStatus getSubscriptionStatus() {
		return mSubscriptionStatus;
	}
	public void setSubscriptionStatus(SubscriptionStatus mSubscriptionStatus) {
		this.mSubscriptionStatus = mSubscriptionStatus;
	}
	
	public Date getInstalledOn() {
		return installedOn;
	}
	public void setInstalledOn(Date installedOn) {
		this.installedOn = installedOn;
	}
	public Date getActivatedOn() {
		return activatedOn;
	}
	public void setActivatedOn(Date activatedOn) {
		this.activatedOn = activatedOn;
	}
	
	public Date getExpiresOn() {
		return mExpiresOn;
	}
	public void setExpiresOn(Date expiresOn) {
		this.mExpiresOn = expiresOn;
	}

	public long getExpires_On() {
		return mExpires_On;
	}
	public void setExpires_On(long expires_On) {
		this.mExpires_On = expires_On;
	}

	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}
	public String getKey() {
		return mKey;
	}
	/**
	 * The key needs at least 17 characters or substring throws. It is grouped 5-4-4-4-rest and
	 * uppercased: "abcde1234567890wxyz" becomes "ABCDE-1234-5678-90WX-YZ".
	 */
	public String getKeyWithHyphen() {
		return  (mKey.substring(0, 5) + "-" +
				mKey.substring(5, 9) + "-" +
				mKey.substring(9, 13) + "-" +
				mKey.substring(13, 17) + "-" +
				mKey.substring(17)).toUpperCase();

	}
	public void setKey(String key) {
		// Stores the key without hyphens so getKeyWithHyphen can regroup it; a null key throws.
		this.mKey = key.replaceAll("-", "");
	}
	public String getmSubscriberId() {
		return mSubscriberId;
	}
	public void setmSubscriberId(String mSubscriberId) {
		this.mSubscriberId = mSubscriberId;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}

}
