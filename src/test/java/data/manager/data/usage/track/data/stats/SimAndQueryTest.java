/*
 * Tests that SimInfoStore.updateSimInfo turns the phone's SIM slots into the MultipleSim
 * preferences and that DataUsageQuery sums network buckets. setUp gives the default
 * TelephonyManager the subscriber imsi-1; phone() then grants READ_PHONE_STATE, sets the slot
 * count and each slot's state and lists one subscription per carrier name, and stored() runs the
 * update and returns the preferences. The query test feeds buckets through the FakeNetworkStats
 * shadows named in @Config, which pick buckets by network type and subscriber, and reads back
 * totals and per-state sums.
 */
package data.manager.data.usage.track.data.stats;

import android.Manifest;
import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import data.manager.data.usage.track.data.FakeNetworkStats;
import data.manager.data.usage.track.data.model.UidTraffic;
import data.manager.data.usage.track.data.model.UsagePeriod;
import data.manager.data.usage.track.data.model.UsageTotals;

import java.util.Calendar;

import static android.app.usage.NetworkStats.Bucket.STATE_DEFAULT;
import static android.app.usage.NetworkStats.Bucket.STATE_FOREGROUND;
import static android.telephony.TelephonyManager.SIM_STATE_ABSENT;
import static android.telephony.TelephonyManager.SIM_STATE_READY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})
public class SimAndQueryTest {

    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSubscriberId("imsi-1");
    }

    private void phone(int slots, int simOne, int simTwo, String... carriers) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setPhoneCount(slots);
        telephony.setSimState(0, simOne);
        telephony.setSimState(1, simTwo);
        android.telephony.SubscriptionInfo[] infos = new android.telephony.SubscriptionInfo[carriers.length];
        // carriers[i] becomes subscription id i + 1 in slot i, so the first name belongs to slot 0
        // and the second to slot 1.
        for (int i = 0; i < carriers.length; i++) {
            infos[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i).setDisplayName(carriers[i]).buildSubscriptionInfo();
        }
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(java.util.Arrays.asList(infos));
    }

    private SharedPreferences stored() {
        SimInfoStore.updateSimInfo(app);
        return app.getSharedPreferences("MultipleSim", 0);
    }

    @Test
    public void singleSimStoresItsSubscriberAndName() {
        phone(1, SIM_STATE_READY, SIM_STATE_ABSENT, "Carrier A");
        SharedPreferences sim = stored();
        // Each default is the opposite of the expected value, so a missing key also fails the
        // check.
        assertFalse(sim.getBoolean("IsDualSim", true));
        assertEquals("imsi-1", sim.getString("ImsiSimOne", null));
        // The second subscriber is stored as an empty string, not left unset.
        assertEquals("", sim.getString("ImsiSimTwo", null));
        assertEquals("Carrier A", sim.getString("SimOneName", null));
    }

    @Test
    public void twoReadySimsStoreADualSimWithBothNames() {
        phone(2, SIM_STATE_READY, SIM_STATE_READY, "Carrier A", "Carrier B");
        SharedPreferences sim = stored();
        assertTrue(sim.getBoolean("IsDualSim", false));
        assertTrue(sim.getBoolean("IsSimTwoReady", false));
        assertEquals("Carrier A", sim.getString("SimOneName", null));
        assertEquals("Carrier B", sim.getString("SimTwoName", null));
    }

    @Test
    public void onlySimOneReadyStoresASingleSim() {
        // Two slots with only slot 0 ready count as a single SIM even though both carriers are
        // listed.
        phone(2, SIM_STATE_READY, SIM_STATE_ABSENT, "Carrier A", "Carrier B");
        SharedPreferences sim = stored();
        assertFalse(sim.getBoolean("IsDualSim", true));
        assertFalse(sim.getBoolean("IsSimTwoReady", true));
        assertEquals("", sim.getString("ImsiSimTwo", null));
        assertEquals("Carrier A", sim.getString("SimOneName", null));
    }

    @Test
    public void onlySimTwoReadyStoresItAsTheSingleSim() {
        phone(2, SIM_STATE_ABSENT, SIM_STATE_READY, "Carrier A", "Carrier B");
        SharedPreferences sim = stored();
        assertFalse(sim.getBoolean("IsDualSim", true));
        // Slot 1's carrier is stored under SimOneName when it is the only ready SIM.
        assertEquals("Carrier B", sim.getString("SimOneName", null));
    }

    @Test
    public void noReadySimStoresNotAvailable() {
        phone(2, SIM_STATE_ABSENT, SIM_STATE_ABSENT, "Carrier A", "Carrier B");
        SharedPreferences sim = stored();
        assertFalse(sim.getBoolean("IsDualSim", true));
        assertEquals("", sim.getString("ImsiSimOne", null));
        // With no ready slot the first IMSI is empty and both names are N/A.
        assertEquals("N/A", sim.getString("SimOneName", null));
        assertEquals("N/A", sim.getString("SimTwoName", null));
    }

    @Test
    public void withoutReadPhoneStateNothingIsStored() {
        // phone() is not called, so READ_PHONE_STATE is not granted and the update writes nothing.
        telephony.setPhoneCount(1);
        assertTrue(stored().getAll().isEmpty());
    }

    @Test
    public void queriesSumEveryBucketOfTheirNetwork() throws Exception {
        // reset clears buckets left by earlier tests and publishes the netstats service that
        // getSystemService needs to hand back a manager.
        FakeNetworkStats.reset();
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 1, STATE_DEFAULT, 100, 10);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 2, STATE_FOREGROUND, 200, 20);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, "imsi-1", 1, STATE_FOREGROUND, 1000, 1);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, "imsi-2", 1, STATE_DEFAULT, 5000, 5);
        NetworkStatsManager manager = (NetworkStatsManager) app.getSystemService(Context.NETWORK_STATS_SERVICE);
        UsagePeriod period = PeriodBuilder.getTodayPeriod(app);
        Calendar start = period.getStartTime(), end = period.getEndTime();

        // Wi-Fi sums both uids and both states: 100 + 200 = 300 received and 10 + 20 = 30 sent.
        UsageTotals wifi = DataUsageQuery.getWifiUsage(start, end, manager);
        assertEquals(300, wifi.getReceived());
        assertEquals(30, wifi.getSent());
        // Only the imsi-2 bucket counts; the 1000 bytes fed for imsi-1 belong to another
        // subscriber.
        assertEquals(5000, DataUsageQuery.getMobileUsage(start, end, "imsi-2", manager).getReceived());

        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 1, STATE_FOREGROUND, 7, 3);
        // For uid 1 on Wi-Fi the STATE_DEFAULT bucket, 100 and 10, comes back as background and
        // the STATE_FOREGROUND bucket, 7 and 3, as foreground; uid 2's foreground 200 and 20 are
        // left out.
        UidTraffic app1 = DataUsageQuery.getPackageUsage(ConnectivityManager.TYPE_WIFI, period, 1, manager, null);
        assertEquals(100, app1.getBackgroundRx());
        assertEquals(10, app1.getBackgroundTx());
        assertEquals(7, app1.getForegroundRx());
        assertEquals(3, app1.getForegroundTx());
    }
}
