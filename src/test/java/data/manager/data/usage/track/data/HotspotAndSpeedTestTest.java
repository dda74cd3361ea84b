/*
 * Checks the hotspot usage screen's sums and the speed test screen's result and error under
 * Robolectric, with network statistics served by the FakeNetworkStats shadows. setUp feeds four
 * buckets that hold in every time window. hotspotFigures stores a SIM layout, opens the hotspot
 * screen at a spinner range and reads back its received, sent and total texts. The speed test
 * tests open that screen, press start and read its speed and error views, once with a local server
 * started on port 8089 and once with none.
 */
package data.manager.data.usage.track.data;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import data.manager.data.usage.track.data.speedtest.SpeedTest_Activity;
import speedtestserver.SpeedTestServer;

import static android.app.usage.NetworkStats.Bucket.STATE_DEFAULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})
public class HotspotAndSpeedTestTest {

    // One binary megabyte, 1 << 20 = 1,048,576 bytes, so every fed amount is a whole or half
    // multiple that adds up to the whole MB figures asserted below.
    private static final long MB = 1 << 20;
    private static final String SIM_TWO = "310260000000002";

    @Before
    public void setUp() {
        DashboardTest.setUpDevice();
        // These buckets have no time, so each falls in any window the screen queries: uid 10001 on
        // SIM one, uid -5 on SIM one with 10 MB each way, uid 10002 on SIM two and uid 10002 on
        // Wi-Fi.
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, 10001, STATE_DEFAULT, MB, MB / 2);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, -5, STATE_DEFAULT, 10 * MB, 10 * MB);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, SIM_TWO, 10002, STATE_DEFAULT, 2 * MB, 0);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10002, STATE_DEFAULT, MB, MB / 2);
    }

    /** The received, sent and total texts for a range index of the spinner (2, Today, is where it opens). */
    private String[] hotspotFigures(boolean dualSim, int range) {
        // Committed before buildActivity, so the SIM layout is already stored when the screen is
        // set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("MultipleSim", 0).edit()
                .putBoolean("IsDualSim", dualSim)
                .putString("ImsiSimOne", DashboardTest.IMSI)
                .putString("ImsiSimTwo", SIM_TWO).commit();
        HotSpotUsageActivity activity = Robolectric.buildActivity(HotSpotUsageActivity.class).setup().get();
        activity.spinner.setSelection(range);
        // Lets the main thread run, for up to 500 ms, what the spinner change queued before the
        // texts are read.
        Screens.idle();
        return new String[]{((TextView) activity.findViewById(R.id.txt_received)).getText().toString(),
                ((TextView) activity.findViewById(R.id.txt_sent)).getText().toString(),
                ((TextView) activity.findViewById(R.id.txt_total)).getText().toString()};
    }

    @Test
    public void hotspotSumsSimOneAndWifiLeavingOutUidMinusFive() {
        // Received is SIM one's 1 MB plus Wi-Fi's 1 MB = 2 MB and sent is 0.5 + 0.5 = 1 MB;
        // counting uid -5 would add 10 MB to each.
        String[] figures = hotspotFigures(false, 2);
        assertEquals("2 MB", figures[0]);
        assertEquals("1 MB", figures[1]);
        assertEquals("3 MB", figures[2]);
    }

    @Test
    public void hotspotSumsBothSimsAndWifiOnADualSimPhone() {
        // With dual SIM, SIM two's 2 MB joins received: 1 + 2 + 1 = 4 MB, sent stays 1 MB, total 5
        // MB.
        String[] figures = hotspotFigures(true, 2);
        assertEquals("4 MB", figures[0]);
        assertEquals("1 MB", figures[1]);
        assertEquals("5 MB", figures[2]);
    }

    @Test
    public void lastTwelveHoursLeaveOutOlderUsage() {
        long now = System.currentTimeMillis();
        long hour = 60 * 60 * 1000;
        // Range 1 counts the bucket from 2 hours ago but not the one from 13 hours ago, so
        // received is 1 + 1 + 5 = 7 MB.
        FakeNetworkStats.feedAt(now - 2 * hour, ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, 10001, STATE_DEFAULT, 5 * MB, 0);
        FakeNetworkStats.feedAt(now - 13 * hour, ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, 10001, STATE_DEFAULT, 8 * MB, 0);
        assertEquals("7 MB", hotspotFigures(false, 1)[0]);
    }

    private SpeedTest_Activity runSpeedTest() {
        SpeedTest_Activity activity = Robolectric.buildActivity(SpeedTest_Activity.class).setup().get();
        activity.findViewById(R.id.btn_start_test).performClick();
        Screens.idle();
        return activity;
    }

    @Test
    public void speedTestShowsTheDownloadSpeedFromTheLocalServer() throws Exception {
        HttpServer server = SpeedTestServer.start(8089);
        try {
            SpeedTest_Activity activity = runSpeedTest();
            String speed = ((TextView) activity.findViewById(R.id.txt_speed)).getText().toString();
            assertTrue(speed, speed.matches("Download speed: [0-9.]+ [KMG]B/s"));
            assertEquals(View.GONE, activity.findViewById(R.id.txt_error).getVisibility());
        } finally {
            // Stopped in finally so port 8089 is free again even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void speedTestShowsAnErrorWhenNothingAnswers() {
        // No server is started here, so nothing answers the screen's request.
        SpeedTest_Activity activity = runSpeedTest();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_error).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.txt_speed)).getText().toString());
    }
}
