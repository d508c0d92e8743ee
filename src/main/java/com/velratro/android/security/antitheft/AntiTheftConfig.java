/*
 * Holds every anti-theft setting in one process-wide instance and persists it as a single JSON
 * string in a preference store. The first call to load builds that instance from the stored JSON,
 * filling in a few options the stored text may lack, or falls back to defaults when nothing is
 * stored or the text cannot be parsed. Later calls return the same object, so setters change
 * shared memory only, and nothing reaches storage until save is called. Most should-style queries
 * combine their own flag with the master enabled flag.
 */
package com.velratro.android.security.antitheft;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velratro.android.security.antitheft.registration.RegistrationStatus;
import com.velratro.android.security.util.BFUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central data store for all configuration options of AntiTheft
 * feature.
 *
 */
public class AntiTheftConfig
{
	/**
	 * Cached by load and shared by every caller; Gson skips static fields, so it is not written
	 * into the saved JSON.
	 */
	private static AntiTheftConfig instance = null;
	
	private RegistrationStatus registrationStatus = RegistrationStatus.Unregistered;
	private String username, email, password, pin = "", lockScreenMsg;
	private boolean deviceLocked = false;
	private String deviceId;
	private String phoneNumber;
	private boolean adminRights = false;
	private boolean enabled = true;	
	private boolean lockOnRestart = false;
	private boolean wipeOnRepeatedWrongPIN = false;
	private boolean lockOnSIMChange = false;
	private boolean pinPromptStatus = false;
	private boolean locationServiceEnable = true;
	private boolean isGpsTurnOn = true;
	private ArrayList<String> trustedNumbers = new ArrayList<String>();
	private static final String LOG_TAG = "AntiTheftConfig";
	private static final String PREF_FILE_NAME = "AntiTheft";
	private static final String PREF_KEY_CONFIG = "Config";
	private String cookie;
	
	/**
	 * Set only when stored JSON exists; the no-data and parse-failure paths leave it unchanged.
	 */
	private static Context mContext;
	private boolean smsCommands;
	
	private AntiTheftConfig()
	{
	}
	
	/**
	 * Synchronized so two first calls cannot both build an instance; once instance is set, the
	 * context argument is ignored.
	 */
	public static synchronized AntiTheftConfig load(Context context)
	{
		if(instance == null)
		{
			String json = BFUtils.loadFromPrefStore(context, PREF_FILE_NAME, PREF_KEY_CONFIG);
			
			if(json == null)
			{
				instance = new AntiTheftConfig();
			}
			else
			{
				mContext = context;
				Gson gson = new Gson();
				
				try {
					
					// Fill in defaults for options missing from the saved config.
					JSONObject json_obj=new JSONObject(json);
					// Missing adminRights starts as false and becomes true only if the app is
					// currently a device admin, so older saved data takes the live admin state.
					if(!json_obj.has("adminRights"))
					{
						json_obj.put("adminRights", false);
						
						if(BFUtils.isAppDeviceAdmin(context))
						{
							json_obj.put("adminRights", true);
						}
					}
					
					if(!json_obj.has("isGpsTurnOn"))
					{
						json_obj.put("isGpsTurnOn", true);
					}
					
					if(!json_obj.has("locationServiceEnable"))
					{
						json_obj.put("locationServiceEnable", true);
					}
					// Gson maps JSON keys to the private fields by name, and keys with no matching
					// field are ignored.
					instance = gson.fromJson(json_obj.toString(), AntiTheftConfig.class);
				} catch (JsonSyntaxException e) {
					instance = new AntiTheftConfig();
					Log.e(LOG_TAG, "Json syntax is wrong!!. "+e.getMessage());
				} catch (IllegalStateException e) {

					instance = new AntiTheftConfig();
					Log.e(LOG_TAG, "Json syntax is illegal!!. "+e.getMessage());
				}catch (JSONException e) {

					instance = new AntiTheftConfig();
					Log.e(LOG_TAG, "Json syntax is illegal!!. "+e.getMessage());
				}
			}
		}
		
		return instance;
	}
	
	public void save(Context context)
	{
		Gson gson = new Gson();
		// Writes every non-static field, including the trusted list and credential strings, under
		// the same file and key that load reads.
		String json = gson.toJson(this);
		BFUtils.saveInPrefStore(context, PREF_FILE_NAME, PREF_KEY_CONFIG, json);
	}
	
	/**
	 * Both Unregistered and SignedUp count as not registered; any other status counts as
	 * registered.
	 */
	public boolean isRegistered()
	{
		return registrationStatus != RegistrationStatus.Unregistered 
			&& registrationStatus != RegistrationStatus.SignedUp;
	}
	public RegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}
	public void setRegistrationStatus(RegistrationStatus registrationStatus) {
		this.registrationStatus = registrationStatus;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isAdminRights() {
		return adminRights;
	}
	public void setAdminRights(boolean adminRights) {
		this.adminRights = adminRights;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {

		this.deviceId = deviceId;
	}
	public boolean isDeviceLocked() {
		return deviceLocked;
	}
	public void setDeviceLocked(boolean deviceLocked) {
		this.deviceLocked = deviceLocked;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setPINPromptStatus(boolean status)
	{
		pinPromptStatus = status;
	}
	/**
	 * With enabled false this returns false whatever pinPromptStatus holds; the same gating
	 * applies to the other should-style queries and to isSMSCommandsEnabled.
	 */
	public boolean shouldAskForPIN()
	{
		return enabled && pinPromptStatus;
	}
	
	public void setLockOnRestart(boolean value)
	{
		lockOnRestart = value;
	}

	public boolean shouldLockOnRestart()
	{
		return enabled && lockOnRestart;
	}
	
	public void setWipeOnRepeatedWrongPIN(boolean wipe) {
		wipeOnRepeatedWrongPIN = wipe;
	}
	
	public boolean shouldWipeDeviceOnRepeatedWrongPIN() {
		 return enabled && wipeOnRepeatedWrongPIN;
	}
	public void setSMSCommandsStatus(boolean isEnabled) {
		smsCommands = isEnabled;
	}
	public boolean isSMSCommandsEnabled() {
		return enabled && smsCommands;
	}
	
	public void setLockOnSIMChange(boolean value)
	{
		lockOnSIMChange = value;
	}
	
	public boolean shouldLockOnSIMChange()
	{
		return enabled && lockOnSIMChange;
	}
	
	public void setLockScreenMsg(String msg)
	{
		lockScreenMsg = msg;
	}
	
	public String getLockScreenMsg()
	{
		return lockScreenMsg;
	}
	
	/**
	 * Checks presence only, not length, so any non-empty PIN counts as valid here.
	 */
	public boolean hasValidPIN()
	{
		return pin != null && pin.length() > 0;
	}
	
	/**
	 * Also guards against a null list, which stored JSON with a null trustedNumbers value can
	 * produce.
	 */
	public boolean isTrustedNumbersAvailable()
	{
		return trustedNumbers != null && trustedNumbers.size() > 0;
	}
	
	/**
	 * Will return boolean value whether the location service setting is turned On or Off.
	 * @return boolean value
	 */
	public boolean isLocationServiceEnable() {
		return locationServiceEnable;
	}

	/**
	 * Will set boolean of location services.
	 * @param locationService boolean value we want to set
	 */
	public void setLocationServiceEnable(boolean locationService) {
		this.locationServiceEnable = locationService;
	}
	
	/**
	 * Will return boolean value whether GPS is turned On or Off.
	 * @return boolean value
	 */
	public boolean isGpsTurnOn() {
		return isGpsTurnOn;
	}

	/**
	 * Will set boolean value of gps status.
	 * @param gpsTurnOn boolean value we want to set
	 */
	public void setGpsTurnOn(boolean gpsTurnOn) {
		this.isGpsTurnOn = gpsTurnOn;
	}
	
	/**
	 * Will return trusted number list.
	 * @return trusted number list.
	 */
	public ArrayList<String> getTrustedNumbers() {
		// Returns the live list, so changes made by a caller alter this config and are written on
		// the next save.
		return trustedNumbers;
	}
	
	/**
	 * Will delete a number from trusted list.
	 * @param number number we want to delete from list
	 */
	public void removeFromTrustedNumber(String number) {
		if(number != null) {
			if(trustedNumbers != null) {
				// Removes only the first exact string match; a differently formatted form of the
				// same number is not removed.
				trustedNumbers.remove(number);
			}
		}
	}

	/**
	 * Will add a number to trusted list.
	 * @param number number we want to add to list
	 */
	public void addTrustedNumber(String number) {
		if(number != null) {
			// No duplicate check is made here, so callers must test for an existing entry first.
			trustedNumbers.add(number);
		}
	}
	
	/**
	 * Will check if number is in trusted number lists.
	 * @param number number to check for
	 * @return boolean value
	 */
	public boolean isTrustedNumber(String number) {
		boolean isTrustedNumber = false;
		if(trustedNumbers != null && number != null) {
			for(String str : trustedNumbers) {
				// Compares phone numbers as digits rather than as raw strings, so two differently
				// formatted forms of one number can match even where the exact-string contains and
				// remove would not.
				if(PhoneNumberUtils.compare(str, number)) {
					isTrustedNumber = true;
					break;
				}
			}
		}
		return isTrustedNumber;
	}
}
