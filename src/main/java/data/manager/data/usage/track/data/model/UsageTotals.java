/*
 * DataUsageQuery.sum fills it starting from zero. getRxBytes and getTxBytes are aliases that
 * return the same two fields as getReceived and getSent.
 */
package data.manager.data.usage.track.data.model;

/**
 * Received and sent byte totals of one query.
 */
public class UsageTotals {

    private long received;
    private long sent;

    public long getReceived() {
        return received;
    }

    public void setReceived(long received) {
        this.received = received;
    }

    public long getSent() {
        return sent;
    }

    public void setSent(long sent) {
        this.sent = sent;
    }

    public long getRxBytes() {
        return received;
    }

    public long getTxBytes() {
        return sent;
    }
}
