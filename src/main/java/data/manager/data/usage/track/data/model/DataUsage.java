/*
 * Seven plain fields with getters and setters. The numbers default to 0 and no total is kept, so
 * received and sent are stored separately for each of the three networks.
 */
package data.manager.data.usage.track.data.model;

/**
 * Raw bytes received and sent over Wi-Fi, SIM 1 and SIM 2 for one named period. PeriodUsageTask
 * caches it as JSON with Gson, so its fields are the stored keys.
 */
public class DataUsage {

    /**
     * Gson matches JSON keys to field names, so renaming any field here makes previously cached
     * JSON lose that value, which then reads back as null or 0.
     */
    private String name;
    /**
     * Byte counts are longs, so sums for multi-gigabyte periods fit without overflow.
     */
    private long wifiReceived;
    private long wifiSent;
    private long simOneReceived;
    private long simOneSent;
    private long simTwoReceived;
    private long simTwoSent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getWifiReceived() {
        return wifiReceived;
    }

    public void setWifiReceived(long wifiReceived) {
        this.wifiReceived = wifiReceived;
    }

    public long getWifiSent() {
        return wifiSent;
    }

    public void setWifiSent(long wifiSent) {
        this.wifiSent = wifiSent;
    }

    public long getSimOneReceived() {
        return simOneReceived;
    }

    public void setSimOneReceived(long simOneReceived) {
        this.simOneReceived = simOneReceived;
    }

    public long getSimOneSent() {
        return simOneSent;
    }

    public void setSimOneSent(long simOneSent) {
        this.simOneSent = simOneSent;
    }

    public long getSimTwoReceived() {
        return simTwoReceived;
    }

    public void setSimTwoReceived(long simTwoReceived) {
        this.simTwoReceived = simTwoReceived;
    }

    public long getSimTwoSent() {
        return simTwoSent;
    }

    public void setSimTwoSent(long simTwoSent) {
        this.simTwoSent = simTwoSent;
    }
}
