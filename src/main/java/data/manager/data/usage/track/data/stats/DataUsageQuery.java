/*
 * Each query asks NetworkStatsManager for a summary between the Calendars' epoch milliseconds,
 * walks its buckets with one reused Bucket object, and closes the result when done. getWifiUsage
 * and getMobileUsage add every bucket into a UsageTotals through sum. getPackageUsage keeps only
 * the buckets of one uid and splits them by state into a UidTraffic. A null result gives zero
 * totals.
 */
package data.manager.data.usage.track.data.stats;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import data.manager.data.usage.track.data.model.UidTraffic;
import data.manager.data.usage.track.data.model.UsagePeriod;
import data.manager.data.usage.track.data.model.UsageTotals;

import java.util.Calendar;

/**
 * Sums the buckets that NetworkStatsManager reports for a period: all of Wi-Fi, one SIM's mobile
 * data (by subscriber id), or one app's foreground and background traffic.
 */
public class DataUsageQuery {

    public static UsageTotals getWifiUsage(Calendar start, Calendar end, NetworkStatsManager networkStatsManager)
            throws RemoteException {
        // Wi-Fi is queried with a null subscriber id, so the result is not tied to a SIM.
        return sum(networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, null,
                start.getTimeInMillis(), end.getTimeInMillis()));
    }

    public static UsageTotals getMobileUsage(Calendar start, Calendar end, String subscriberId,
                                             NetworkStatsManager networkStatsManager) throws RemoteException {
        // The subscriber id picks which SIM's mobile traffic is counted.
        return sum(networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId,
                start.getTimeInMillis(), end.getTimeInMillis()));
    }

    /**
     * Traffic of one uid on a network type (ConnectivityManager.TYPE_MOBILE or TYPE_WIFI): buckets
     * in the foreground state count as foreground, all others as background.
     */
    public static UidTraffic getPackageUsage(int networkType, UsagePeriod period, int uid,
                                             NetworkStatsManager networkStatsManager, String subscriberId)
            throws RemoteException {
        UidTraffic traffic = new UidTraffic();
        NetworkStats stats = networkStatsManager.querySummary(networkType, subscriberId,
                period.getStartTime().getTimeInMillis(), period.getEndTime().getTimeInMillis());
        if (stats == null) {
            return traffic;
        }
        // getNextBucket overwrites this one object on each step, so its values must be added into
        // the totals before the next call.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket);
            if (bucket.getUid() != uid) {
                continue;
            }
            // Example: for uid 10050, a foreground bucket with 300 bytes rx and a default-state
            // bucket with 200 bytes rx give foregroundRx 300 and backgroundRx 200.
            if (bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND) {
                traffic.setForegroundRx(traffic.getForegroundRx() + bucket.getRxBytes());
                traffic.setForegroundTx(traffic.getForegroundTx() + bucket.getTxBytes());
            } else {
                traffic.setBackgroundRx(traffic.getBackgroundRx() + bucket.getRxBytes());
                traffic.setBackgroundTx(traffic.getBackgroundTx() + bucket.getTxBytes());
            }
        }
        // Closing releases the NetworkStats object once every bucket has been read.
        stats.close();
        return traffic;
    }

    private static UsageTotals sum(NetworkStats stats) {
        UsageTotals totals = new UsageTotals();
        if (stats == null) {
            return totals;
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket);
            totals.setReceived(totals.getReceived() + bucket.getRxBytes());
            totals.setSent(totals.getSent() + bucket.getTxBytes());
        }
        stats.close();
        return totals;
    }
}
