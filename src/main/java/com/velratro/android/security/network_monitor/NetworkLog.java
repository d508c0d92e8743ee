/*
 * Carries one app's byte counts for one day, kept apart for mobile, Wi-Fi and roaming traffic and
 * for sending and receiving. The setters fill it from a stored row, while the addTo methods grow a
 * count by a new amount. Several readings can therefore build up a single day's totals in one
 * object.
 */
package com.velratro.android.security.network_monitor;

/**
 * One network_logs row: the bytes one uid sent (tx) and received (rx) on one day, per network.
 * The date is a UTC day number. An id of -1 marks a log not stored yet.
 */
public class NetworkLog {
    private long id = -1;
    private int uid;
    private String packageName;
    private long date;
    /**
     * Each network keeps its own pair of counts, so the same day's Wi-Fi and mobile use never mix.
     */
    private long mobileDataTx, mobileDataRx;
    private long wifiDataTx, wifiDataRx;
    private long roamingDataTx, roamingDataRx;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getMobileDataTx() {
        return mobileDataTx;
    }

    public void setMobileDataTx(long mobileDataTx) {
        this.mobileDataTx = mobileDataTx;
    }

    public long getMobileDataRx() {
        return mobileDataRx;
    }

    public void setMobileDataRx(long mobileDataRx) {
        this.mobileDataRx = mobileDataRx;
    }

    public long getWifiDataTx() {
        return wifiDataTx;
    }

    public void setWifiDataTx(long wifiDataTx) {
        this.wifiDataTx = wifiDataTx;
    }

    public long getWifiDataRx() {
        return wifiDataRx;
    }

    public void setWifiDataRx(long wifiDataRx) {
        this.wifiDataRx = wifiDataRx;
    }

    public long getRoamingDataTx() {
        return roamingDataTx;
    }

    public void setRoamingDataTx(long roamingDataTx) {
        this.roamingDataTx = roamingDataTx;
    }

    public long getRoamingDataRx() {
        return roamingDataRx;
    }

    public void setRoamingDataRx(long roamingDataRx) {
        this.roamingDataRx = roamingDataRx;
    }

    /**
     * Adds to the running total: a wifiDataTx of 1000 plus 250 gives 1250.
     */
    public void addToWifiDeltaTx(long bytes) {
        wifiDataTx += bytes;
    }

    public void addToWifiDeltaRx(long bytes) {
        wifiDataRx += bytes;
    }

    /**
     * Same addition as the Wi-Fi adders, for mobile traffic.
     */
    public void addToMobileDataTx(long bytes) {
        mobileDataTx += bytes;
    }

    public void addToMobileDataRx(long bytes) {
        mobileDataRx += bytes;
    }

    /**
     * Same addition for roaming traffic. The value is added as given, with no check of its sign.
     */
    public void addToRoamingDeltaTx(long bytes) {
        roamingDataTx += bytes;
    }

    public void addToRoamingDeltaRx(long bytes) {
        roamingDataRx += bytes;
    }
}
