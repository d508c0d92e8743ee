/*
 * Room entity for the EventDetails table, one row per object. id is generated by the database, and
 * every other field becomes a column under its field name. Primitive fields give NOT NULL columns,
 * while String and Boolean fields may hold null. The constructor fills every column except id, and
 * getters and setters expose each field.
 */
package com.velratro.android.security.db_manager.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "EventDetails")
public class EventDetails {
    /**
     * Left at 0 by the constructor, and autoGenerate treats 0 as unset on insert, so the database
     * assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    int id;
    /**
     * Primitive int, so the column cannot hold NULL and a new object defaults to 0.
     */
    int pid;
    int eventId;
    /**
     * Each name in a multi-name declaration becomes its own nullable TEXT column.
     */
    String md5,sha;
    /**
     * long, so size is never null and defaults to 0.
     */
    long size;
    String name,appInterName,sfc,cfc,kfc,path,objName,objMd5,store,marketName,logo,removalStatus;
    /**
     * Boxed Boolean, so null stays separate from false. Field names are column names, so renaming
     * devAcess renames the column and needs a schema migration.
     */
    Boolean devAdmin,devAcess;
    String detectionName,signID;
    /**
     * The columns are named isPlayProtect and isUpdateFor, while the accessors below drop the
     * "is".
     */
    Boolean isPlayProtect, isUpdateFor;
    String scanLoc;
    /**
     * Times are kept as plain text, and no format is checked here.
     */
    String appInstallTime;



    /**
     * Parameters are in column order except that id is omitted. Swapping two adjacent String
     * arguments compiles without error and stores each value in the other column.
     */
    public EventDetails(int pid, int eventId, String md5, String sha, long size, String name, String appInterName, String sfc, String cfc, String kfc, String path, String objName, String objMd5, String store, String marketName, String logo, String removalStatus, Boolean devAdmin, Boolean devAcess, String detectionName, String signID,Boolean isPlayProtect,Boolean isUpdateFor,String scanLoc,String appInstallTime) {
        this.pid = pid;
        this.eventId = eventId;
        this.md5 = md5;
        this.sha = sha;
        this.size = size;
        this.name = name;
        this.appInterName = appInterName;
        this.sfc = sfc;
        this.cfc = cfc;
        this.kfc = kfc;
        this.path = path;
        this.objName = objName;
        this.objMd5 = objMd5;
        this.store = store;
        this.marketName = marketName;
        this.logo = logo;
        this.removalStatus = removalStatus;
        this.devAdmin = devAdmin;
        this.devAcess = devAcess;
        this.detectionName = detectionName;
        this.signID = signID;
        this.isPlayProtect=isPlayProtect;
        this.isUpdateFor=isUpdateFor;
        this.scanLoc=scanLoc;
        this.appInstallTime=appInstallTime;
    }

    public String getScanLoc() {
        return scanLoc;
    }

    public void setScanLoc(String scanLoc) {
        this.scanLoc = scanLoc;
    }

    public String getAppInstallTime() {
        return appInstallTime;
    }

    public void setAppInstallTime(String appInstallTime) {
        this.appInstallTime = appInstallTime;
    }

    public int getId() {
        return id;
    }

    /**
     * Lets the key assigned by the database be set on an object built by the constructor.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppInterName() {
        return appInterName;
    }

    public void setAppInterName(String appInterName) {
        this.appInterName = appInterName;
    }

    public String getSfc() {
        return sfc;
    }

    public void setSfc(String sfc) {
        this.sfc = sfc;
    }

    public String getCfc() {
        return cfc;
    }

    public void setCfc(String cfc) {
        this.cfc = cfc;
    }

    public String getKfc() {
        return kfc;
    }

    public void setKfc(String kfc) {
        this.kfc = kfc;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getObjMd5() {
        return objMd5;
    }

    public void setObjMd5(String objMd5) {
        this.objMd5 = objMd5;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRemovalStatus() {
        return removalStatus;
    }

    public void setRemovalStatus(String removalStatus) {
        this.removalStatus = removalStatus;
    }

    public Boolean getDevAdmin() {
        return devAdmin;
    }

    public void setDevAdmin(Boolean devAdmin) {
        this.devAdmin = devAdmin;
    }

    public Boolean getDevAcess() {
        return devAcess;
    }

    public void setDevAcess(Boolean devAcess) {
        this.devAcess = devAcess;
    }

    public String getDetectionName() {
        return detectionName;
    }

    public void setDetectionName(String detectionName) {
        this.detectionName = detectionName;
    }

    public String getSignID() {
        return signID;
    }

    public void setSignID(String signID) {
        this.signID = signID;
    }

    /**
     * Returns the isPlayProtect field; the name differs from the field, so search by field name
     * when tracing usage.
     */
    public Boolean getPlayProtect() {
        return isPlayProtect;
    }

    /**
     * The plain assignment works because the parameter name differs from the field name.
     */
    public void setPlayProtect(Boolean playProtect) {
        isPlayProtect = playProtect;
    }

    public Boolean getUpdateFor() {
        return isUpdateFor;
    }

    /**
     * Sets isUpdateFor, and null is allowed because the field is boxed.
     */
    public void setUpdateFor(Boolean updateFor) {
        isUpdateFor = updateFor;
    }
}
