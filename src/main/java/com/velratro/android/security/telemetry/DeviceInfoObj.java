/*
 * Holds the device snapshot of one report. toJSON reads the fields by reflection, not through the
 * setters, so each field name is its JSON key and, through getTheFieldList, its name in the
 * telemetry settings; renaming a field changes both.
 */
package com.velratro.android.security.telemetry;

import org.json.JSONArray;

/**
 * The device part of a telemetry report, filled by DeviceInfoHelper. FieldsListHelper.toJSON
 * turns it into JSON, one key per field.
 */
public class DeviceInfoObj {
    String modelName, makeName, osName, osVer;
    boolean internetWifi, internetData;
    String gInfoIP, mobileUptime;
    boolean unKnownResource;
    /**
     * Boxed, unlike the other flags: if never set it stays null, and JSONObject.put with null
     * removes the key, so the report then lacks des instead of showing false.
     */
    Boolean des;
    String aspl;
    JSONArray userAppList, sysAppList;
    boolean deviceRooted;
    JSONArray PHAList;

    public void setModelName(String modelName) { this.modelName = modelName; }
    public void setMakeName(String makeName) { this.makeName = makeName; }
    public void setOsName(String osName) { this.osName = osName; }
    public void setOsVer(String osVer) { this.osVer = osVer; }
    public void setInternetWifi(boolean internetWifi) { this.internetWifi = internetWifi; }
    public void setInternetData(boolean internetData) { this.internetData = internetData; }
    public void setgInfoIP(String gInfoIP) { this.gInfoIP = gInfoIP; }
    public void setMobileUptime(String mobileUptime) { this.mobileUptime = mobileUptime; }
    public void setDes(Boolean des) { this.des = des; }
    public void setAspl(String aspl) { this.aspl = aspl; }
    public void setUserAppList(JSONArray userAppList) { this.userAppList = userAppList; }
    public void setSysAppList(JSONArray sysAppList) { this.sysAppList = sysAppList; }
    public void setDeviceRooted(boolean deviceRooted) { this.deviceRooted = deviceRooted; }
    public void setPHAList(JSONArray PHAList) { this.PHAList = PHAList; }
}
