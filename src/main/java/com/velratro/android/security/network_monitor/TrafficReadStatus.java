package com.velratro.android.security.network_monitor;

/**
 * The last counter readings of one uid (a read_status row). A read time of -1 means the uid has
 * not been read yet. Traffic up to the next reading is charged to lastUsedNetwork, which starts as
 * Wi-Fi until a pass has seen the connected network.
 */
public class TrafficReadStatus {
    private int uid;
    private long lastLogId = -1;
    private long lastTxReading;
    private long lastRxReading;
    private long readTime = -1;
    private NetworkMode lastUsedNetwork = NetworkMode.Wifi;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getLastLogId() {
        return lastLogId;
    }

    public void setLastLogId(long lastLogId) {
        this.lastLogId = lastLogId;
    }

    public long getLastTxReading() {
        return lastTxReading;
    }

    public void setLastTxReading(long lastTxReading) {
        this.lastTxReading = lastTxReading;
    }

    public long getLastRxReading() {
        return lastRxReading;
    }

    public void setLastRxReading(long lastRxReading) {
        this.lastRxReading = lastRxReading;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public NetworkMode getLastUsedNetwork() {
        return lastUsedNetwork;
    }

    public void setLastUsedNetwork(NetworkMode lastUsedNetwork) {
        this.lastUsedNetwork = lastUsedNetwork;
    }
}
