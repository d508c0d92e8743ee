/*
 * Holds the app snapshot of one report. toJSON reads the declared fields by reflection, so each
 * field name is its JSON key and, through getTheFieldList, its name in the telemetry settings;
 * renaming a field changes both.
 */
package com.velratro.android.security.telemetry;

import org.json.JSONArray;

/**
 * The app part of a telemetry report, filled by AppInfoHelper. FieldsListHelper.toJSON turns it
 * into JSON, one key per field.
 */
public class K7AppInfoOBJ {
    /**
     * uniqueID, appVer and tmVer here and k7ProdName below are in ALWAYS_SENT, so getTheFieldList
     * marks them not visible.
     */
    String uniqueID, appVer, tmVer, updateVer, lastUpdAt, subType;
    /**
     * Primitive flags default to false, so they appear in the report even when never set, unless
     * excluded.
     */
    boolean perLoc, perCam, perContact, perManagePhoneCall, perFileMedia, autoUpdate;
    String dss;
    /**
     * Boxed, so a flag that was never set stays null and JSONObject.put in toJSON drops its key
     * instead of writing false.
     */
    Boolean mps, k7TS, wps, sps;
    String ssd, k7ProdName, scanLoc;
    /**
     * The report key is the field name as spelled, errosList.
     */
    JSONArray errosList;

    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
    public void setAppVer(String appVer) { this.appVer = appVer; }
    public void setTmVer(String tmVer) { this.tmVer = tmVer; }
    public void setUpdateVer(String updateVer) { this.updateVer = updateVer; }
    public void setLastUpdAt(String lastUpdAt) { this.lastUpdAt = lastUpdAt; }
    public void setSubType(String subType) { this.subType = subType; }
    public void setPerLoc(boolean perLoc) { this.perLoc = perLoc; }
    public void setPerCam(boolean perCam) { this.perCam = perCam; }
    public void setPerContact(boolean perContact) { this.perContact = perContact; }
    public void setPerManagePhoneCall(boolean perManagePhoneCall) { this.perManagePhoneCall = perManagePhoneCall; }
    public void setPerFileMedia(boolean perFileMedia) { this.perFileMedia = perFileMedia; }
    public void setAutoUpdate(boolean autoUpdate) { this.autoUpdate = autoUpdate; }
    public void setDss(String dss) { this.dss = dss; }
    public void setMps(Boolean mps) { this.mps = mps; }
    public void setK7TS(Boolean k7TS) { this.k7TS = k7TS; }
    public void setWps(Boolean wps) { this.wps = wps; }
    public void setSps(Boolean sps) { this.sps = sps; }
    public void setSsd(String ssd) { this.ssd = ssd; }
    public void setK7ProdName(String k7ProdName) { this.k7ProdName = k7ProdName; }
    public void setScanLoc(String scanLoc) { this.scanLoc = scanLoc; }
    public void setErrosList(JSONArray errosList) { this.errosList = errosList; }
}
