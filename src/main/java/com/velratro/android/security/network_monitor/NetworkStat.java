/*
 * Holds six byte counts, one send and one receive count per network. Every total is derived from
 * them by plain addition each time it is asked for, and no sum is stored.
 */
package com.velratro.android.security.network_monitor;

/**
 * Bytes sent (tx) and received (rx) by one app over one period, per network, with their sums.
 */
public class NetworkStat {
    /**
     * All counts start at 0, so a period with no traffic reports 0 for every sum.
     */
    private long mobileTxBytes, mobileRxBytes;
    private long roamingTxBytes, roamingRxBytes;
    private long wifiTxBytes, wifiRxBytes;

    public long getMobileTxBytes() {
        return mobileTxBytes;
    }

    public void setMobileTxBytes(long mobileTxBytes) {
        this.mobileTxBytes = mobileTxBytes;
    }

    public long getMobileRxBytes() {
        return mobileRxBytes;
    }

    public void setMobileRxBytes(long mobileRxBytes) {
        this.mobileRxBytes = mobileRxBytes;
    }

    public long getRoamingTxBytes() {
        return roamingTxBytes;
    }

    public void setRoamingTxBytes(long roamingTxBytes) {
        this.roamingTxBytes = roamingTxBytes;
    }

    public long getRoamingRxBytes() {
        return roamingRxBytes;
    }

    public void setRoamingRxBytes(long roamingRxBytes) {
        this.roamingRxBytes = roamingRxBytes;
    }

    public long getWifiTxBytes() {
        return wifiTxBytes;
    }

    public void setWifiTxBytes(long wifiTxBytes) {
        this.wifiTxBytes = wifiTxBytes;
    }

    public long getWifiRxBytes() {
        return wifiRxBytes;
    }

    public void setWifiRxBytes(long wifiRxBytes) {
        this.wifiRxBytes = wifiRxBytes;
    }

    /**
     * A network sum adds both directions: 300 sent and 700 received on mobile give 1000.
     */
    public long getMobileBytes() {
        return mobileTxBytes + mobileRxBytes;
    }

    public long getRoamingBytes() {
        return roamingTxBytes + roamingRxBytes;
    }

    public long getWifiBytes() {
        return wifiTxBytes + wifiRxBytes;
    }

    /**
     * A direction sum adds all three networks.
     */
    public long getTxBytes() {
        return mobileTxBytes + roamingTxBytes + wifiTxBytes;
    }

    public long getRxBytes() {
        return mobileRxBytes + roamingRxBytes + wifiRxBytes;
    }

    /**
     * The total adds both direction sums, so it also equals the three network sums added: 1000
     * mobile, 0 roaming and 500 Wi-Fi give 1500.
     */
    public long getBytes() {
        return getTxBytes() + getRxBytes();
    }
}
