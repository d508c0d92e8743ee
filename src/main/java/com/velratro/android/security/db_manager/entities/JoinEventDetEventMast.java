/*
 * Plain data holder with no Room annotations, so no table is created for it. It carries the same
 * fields under the same names as EventDetails, plus startTime and endTime. Getters and setters
 * expose each field, and the default constructor leaves ints and size at 0 and every object field
 * null.
 */
package com.velratro.android.security.db_manager.entities;

public class JoinEventDetEventMast {
    /**
     * No key generation here; id keeps whatever value is set through setId.
     */
    private int id;
    private int pid;
    private int eventId;
    private String md5;
    private String sha;
    private long size;
    private String name;
    private String appInterName;
    private String sfc;
    private String cfc;
    private String kfc;
    private String path;
    private String objName;
    private String objMd5;
    private String store;
    private String marketName;
    private String logo;
    private String removalStatus;
    /**
     * Boxed Boolean, so null stays separate from false, as in EventDetails.
     */
    private Boolean devAdmin;
    private Boolean devAcess;
    private String detectionName;
    private String signID;
    /**
     * The field keeps the "is" prefix, while its accessors are getPlayProtect and setPlayProtect.
     */
    private Boolean isPlayProtect;
    private Boolean isUpdateFor ;
    private String scanLoc;
    private String appInstallTime;
    /**
     * startTime and endTime have no counterpart in EventDetails, and both are plain text with no
     * format checked.
     */
    private String startTime;
    private String endTime;

    public int getId() {
        return id;
    }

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

    /**
     * size is a primitive long, so it reads 0, never null, until it is set.
     */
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

    public void setUpdateFor(Boolean updateFor) {
        isUpdateFor = updateFor;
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

    public String getStartTime() {
        return startTime;
    }

    /**
     * Stores the text exactly as given, including null.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Stores the text exactly as given; no check ties endTime to startTime.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
