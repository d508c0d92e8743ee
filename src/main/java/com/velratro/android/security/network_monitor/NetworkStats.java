package com.velratro.android.security.network_monitor;

/**
 * An app's network use today, over the last 7 days and over the last 30 days.
 */
public class NetworkStats {
    private final NetworkStat dayStat = new NetworkStat();
    private final NetworkStat weekStat = new NetworkStat();
    private final NetworkStat monthStat = new NetworkStat();

    public NetworkStat getDayStat() {
        return dayStat;
    }

    public NetworkStat getWeekStat() {
        return weekStat;
    }

    public NetworkStat getMonthStat() {
        return monthStat;
    }
}
