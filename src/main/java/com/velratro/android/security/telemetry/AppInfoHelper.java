/*
 * Builds a telemetry snapshot from the app's stored configs. It collects the device ID, versions,
 * the last-update time in UTC, the subscription type, permission grants, each protection's on/off
 * state, the scan interval and location, and a JSON array of recorded errors.
 * getDeviceSecurityStatus picks one localized status message by a fixed priority. The context sits
 * in a static field, so all instances share the application context from the latest constructor
 * call. getTheAppInfo sets anti_theft_permissions before calling getDeviceSecurityStatus, which
 * reads it.
 */
package com.velratro.android.security.telemetry;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.AntiTheftConfig;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.ErrorsListDetails;
import com.velratro.android.security.malware_protection.ScheduledScanConfig;
import com.velratro.android.security.malware_protection.threat.ThreatDBHelper;
import com.velratro.android.security.malware_protection.update.UpdateInfo;
import com.velratro.android.security.privacy.PrivacyConfig;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.registration.SubscriptionType;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;
import com.velratro.android.security.web_protection.WebProtectionConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoHelper {
	final String LOG_TAG = "K7Activity";
	/**
	 * One snapshot per helper, so repeated getTheAppInfo calls overwrite fields on the same
	 * object.
	 */
	K7AppInfoOBJ appInfo = new K7AppInfoOBJ();
	private static Context mContext;
	private static boolean accessibilitySettings;

	String[] permissions_location = { "android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION"};

	String[] permissions_Camera = { "android.permission.CAMERA"};

	String[] permissions_antitheft = { "android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION",
		"android.permission.CAMERA"};

	String[] permissions_contact = { "android.permission.READ_CONTACTS",
		"android.permission.WRITE_CONTACTS"};

	String[] permissions_PhoneCalls = {"android.permission.READ_PHONE_STATE",
		"android.permission.CALL_PHONE"};

	String[] permissions_Storage = {"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE"};

	int anti_theft_permissions;
	/**
	 * Milliseconds in a day, 86,400,000, used for the seven-day freshness window.
	 */
	long ONE_DAY = (24L * 60L * 60L * 1000L);

	public AppInfoHelper(Context context) {
		// The application context is kept instead of the caller's, so the static reference does
		// not hold on to an activity.
		mContext = context.getApplicationContext();

	}

	public K7AppInfoOBJ getTheAppInfo() {

		UpdateInfo updateInfo = UpdateInfo.load(mContext);
		RegistrationStatus registrationStatus = RegistrationStatus.load(mContext);
		SubscriptionType subscriptionType = registrationStatus.getSubscriptionType();
		ScheduledScanConfig scheduledScanConfig = ScheduledScanConfig.getInstance(mContext);
		WebProtectionConfig webProtectionConfig = WebProtectionConfig.load(mContext);
		AntiTheftConfig antiTheftConfig = AntiTheftConfig.load(mContext);
		PrivacyConfig privacyConfig = PrivacyConfig.load(mContext);
		// Must be set before getDeviceSecurityStatus runs below, since that method reads this
		// field. checkPermissions treats 0 as granted.
		anti_theft_permissions = K7Tasks
			.checkRequiredPermission(mContext, permissions_antitheft);
		appInfo.setUniqueID(Settings.Secure
			.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		appInfo.setAppVer(BFUtils.getProductVersion(mContext));
		appInfo.setTmVer("2.1.1");
		appInfo.setUpdateVer(BFUtils.getVirusDefinitionVersion(mContext));
		appInfo.setLastUpdAt(unixConvertor(updateInfo.getLastUpdated_On()));
		appInfo.setSubType(String.valueOf(subscriptionType));
		appInfo.setPerLoc(checkPermissions(permissions_location));
		appInfo.setPerCam(checkPermissions(permissions_Camera));
		appInfo.setPerContact(checkPermissions(permissions_contact));
		appInfo.setPerManagePhoneCall(checkPermissions(permissions_PhoneCalls));
		appInfo.setPerFileMedia(checkPermissions(permissions_Storage));
		appInfo.setAutoUpdate(scheduledScanConfig.isAutoUpdateEnabled());
		appInfo.setDss(getDeviceSecurityStatus());
		if (scheduledScanConfig != null && scheduledScanConfig.isMalwareProtectionEnabled()) {
			appInfo.setMps(true);
		} else {
			appInfo.setMps(false);
		}
		if (antiTheftConfig != null && antiTheftConfig.isEnabled() && antiTheftConfig.isAdminRights()) {
			appInfo.setK7TS(true);
		} else {
			appInfo.setK7TS(false);
		}
		TeleUtil teleUtil = new TeleUtil(mContext);
		accessibilitySettings = teleUtil.isAccessibilitySettingsOn(mContext,mContext.getPackageName());
		// Web protection counts as on only when its config is enabled and, on KitKat or later, the
		// app's accessibility service is also on. Below KitKat the config alone decides.
		if (webProtectionConfig != null && webProtectionConfig.isEnabled()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (accessibilitySettings) {
					appInfo.setWps(true);
				} else {
					appInfo.setWps(false);
				}
			}
			else {
				appInfo.setWps(true);
			}

		} else {
			appInfo.setWps(false);
		}
		if (privacyConfig != null && privacyConfig.isEnabled()) {
			appInfo.setSps(true);
		} else {
			appInfo.setSps(false);
		}
		appInfo.setSsd(ScheduledScanConfig.getInstance(mContext).getScanInterval().toString());
		appInfo.setK7ProdName(BFUtils.findStringById(mContext,R.string.app_name));
		appInfo.setScanLoc(teleUtil.getScanLoc());
		JSONArray jsonErrorArray = new JSONArray();
		DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
		List<ErrorsListDetails> errorsList = databaseHelper.fetchErrors();
		// With no recorded errors, setErrosList is not called, so the snapshot keeps any error
		// list it already held.
		if(errorsList.size() != 0)
		{
			for (ErrorsListDetails errorsListDetails : errorsList) {
				JSONObject jsonObject_error = new JSONObject();
				// A JSONException drops only that entry, and the remaining errors are still added.
				try {
					jsonObject_error.put("EN",errorsListDetails.getErrorName());
					jsonObject_error.put("EM",errorsListDetails.getErroMode());
					jsonObject_error.put("ET",errorsListDetails.getErrorTime());
					jsonErrorArray.put(jsonObject_error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			appInfo.setErrosList(jsonErrorArray);
		}
		return appInfo;

	}

	/**
	 * True only when K7Tasks.checkRequiredPermission returns 0 for the whole group passed in.
	 */
	public boolean checkPermissions(String[] permission) {
		return K7Tasks.checkRequiredPermission(mContext, permission) == 0;
	}

	/**
	 * Formats epoch milliseconds in UTC as yyyy-MM-dd HH:mm:ss; for example, 0 gives "1970-01-01
	 * 00:00:00".
	 */
	public String unixConvertor(long lastUpdate) {

		Date date = new Date(lastUpdate);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
	/**
	 * Returns the first match in this order: theft protection off, then malware protection off. If
	 * definitions were updated within seven days, it then checks undeleted threats, web protection
	 * off, missing anti-theft permissions, and finally the secure message. A zero or older update
	 * time gives the outdated-definitions message. A non-premium registration then replaces
	 * whatever was chosen with the upgrade prompt.
	 */
	public String getDeviceSecurityStatus() {
		UpdateInfo updateInfo = UpdateInfo.load(mContext);
		RegistrationStatus registrationStatus = RegistrationStatus.load(mContext);
		WebProtectionConfig webProtectionConfig = WebProtectionConfig.load(mContext);
		AntiTheftConfig antiTheftConfig = AntiTheftConfig.load(mContext);
		ScheduledScanConfig scheduledScanConfig = ScheduledScanConfig.getInstance(mContext);
		String description = "";
		if(!antiTheftConfig.isEnabled())
		{
			description = BFUtils.findStringById(mContext, R.string.alert_msg_theft_protection_off);
		}
		else if(scheduledScanConfig != null && !scheduledScanConfig.isMalwareProtectionEnabled())
		{
			description = BFUtils.findStringById(mContext, R.string.alert_msg_malware_protection_off);
		}
		else if(updateInfo != null && updateInfo.getLastUpdated_On() != 0 &&
			(System.currentTimeMillis() -updateInfo.getLastUpdated_On()) <= (7 *ONE_DAY))
		{
			ThreatDBHelper threatDBHelper = new ThreatDBHelper(mContext);
			List<?> threats = threatDBHelper.getAllThreats();
			if(threats.size() > 0)
			{
				description = BFUtils.findStringById(mContext, R.string.alert_msg_undeleted_malwares);
			}
				else if(!webProtectionConfig.isEnabled())
			{
				description =  BFUtils.findStringById(mContext, R.string.alert_msg_web_protection_off);
			}
				else if(anti_theft_permissions != 0){
					description =   BFUtils.findStringById(mContext, R.string.alert_msg_antitheft_permission_off);
				}

			else {
				description = BFUtils.findStringById(mContext, R.string.SecureMessage);
			}
		}
		else
		{
			description = BFUtils.findStringById(mContext, R.string.alert_msg_av_def_outdated);
		}
		if(!registrationStatus.isPremiumActivated())
			description = BFUtils.findStringById(mContext,R.string.update_to_premium);
		return description;
	}

	}
