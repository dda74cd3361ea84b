package data.manager.data.usage.track.data;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Test shadows that feed NetworkStatsManager.querySummary with buckets given by a test, since
 * Robolectric has no NetworkStatsManager shadow of its own. Use with
 * {@code @Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})} and
 * call reset() before the app starts.
 */
public class FakeNetworkStats {

    private static final List<Object[]> fed = new ArrayList<>();

    /** One bucket of rx/tx bytes for uid on a network type and subscriber (null for Wi-Fi), in every window. */
    public static void feed(int networkType, String subscriberId, int uid, int state, long rx, long tx) {
        feedAt(-1, networkType, subscriberId, uid, state, rx, tx);
    }

    /** As feed, but only a window with start <= time < end holds the bucket. */
    public static void feedAt(long time, int networkType, String subscriberId, int uid, int state, long rx, long tx) {
        fed.add(new Object[]{networkType, subscriberId, uid, state, rx, tx, time});
    }

    /** Forgets the fed buckets and publishes a netstats service, which Robolectric lacks. */
    public static void reset() {
        fed.clear();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                (INetworkStatsService) Proxy.newProxyInstance(INetworkStatsService.class.getClassLoader(),
                        new Class<?>[]{INetworkStatsService.class}, (proxy, method, args) -> null));
    }

    @Implements(NetworkStatsManager.class)
    public static class Manager {
        @Implementation
        protected void __constructor__(Context context, INetworkStatsService service) {
        }

        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
            NetworkStats stats = ReflectionHelpers.callConstructor(NetworkStats.class,
                    ClassParameter.from(Context.class, null), ClassParameter.from(NetworkTemplate.class, null),
                    ClassParameter.from(int.class, 0), ClassParameter.from(long.class, start),
                    ClassParameter.from(long.class, end), ClassParameter.from(INetworkStatsService.class, null));
            Stats shadow = org.robolectric.shadow.api.Shadow.extract(stats);
            for (Object[] row : fed) {
                long time = (long) row[6];
                if ((int) row[0] == networkType && Objects.equals(row[1], subscriberId)
                        && (time < 0 || (start <= time && time < end))) {
                    shadow.rows.add(row);
                }
            }
            return stats;
        }
    }

    @Implements(NetworkStats.class)
    public static class Stats {
        final List<Object[]> rows = new ArrayList<>();
        private int next;

        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long start, long end,
                                       INetworkStatsService service) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < rows.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            Object[] row = rows.get(next++);
            ReflectionHelpers.setField(bucket, "mUid", row[2]);
            ReflectionHelpers.setField(bucket, "mState", row[3]);
            ReflectionHelpers.setField(bucket, "mRxBytes", row[4]);
            ReflectionHelpers.setField(bucket, "mTxBytes", row[5]);
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
