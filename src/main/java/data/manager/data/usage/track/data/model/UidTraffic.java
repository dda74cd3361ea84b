/*
 * Holds four counters that DataUsageQuery.getPackageUsage adds each matching bucket into, by a get
 * followed by a set. A new instance starts at zero, which is also what an app with no traffic or a
 * null query result returns.
 */
package data.manager.data.usage.track.data.model;

/**
 * One app's traffic, split into foreground and background bytes received (rx) and sent (tx).
 */
public class UidTraffic {

    private long foregroundRx;
    private long foregroundTx;
    /**
     * Background collects every bucket state other than foreground.
     */
    private long backgroundRx;
    private long backgroundTx;

    public long getForegroundRx() {
        return foregroundRx;
    }

    public void setForegroundRx(long foregroundRx) {
        this.foregroundRx = foregroundRx;
    }

    public long getForegroundTx() {
        return foregroundTx;
    }

    public void setForegroundTx(long foregroundTx) {
        this.foregroundTx = foregroundTx;
    }

    public long getBackgroundRx() {
        return backgroundRx;
    }

    public void setBackgroundRx(long backgroundRx) {
        this.backgroundRx = backgroundRx;
    }

    public long getBackgroundTx() {
        return backgroundTx;
    }

    public void setBackgroundTx(long backgroundTx) {
        this.backgroundTx = backgroundTx;
    }
}
