/*
 * Robolectric tests for the per-app usage list and the one-app statistics screen, run against fake
 * network stats. setUp prepares the single-SIM device, stores the SIM one IMSI so mobile readings
 * can be matched to it, and feeds Wi-Fi and mobile readings for the two installed apps. Each test
 * starts a screen and waits with Screens.idle for its background work. It then reads the adapter's
 * items or the texts of a row.
 */
package data.manager.data.usage.track.data;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import data.manager.data.usage.track.data.adapter.AppUsageAdapter;
import data.manager.data.usage.track.data.model.AppUsageItem;

import java.util.List;

import static android.app.usage.NetworkStats.Bucket.STATE_DEFAULT;
import static android.app.usage.NetworkStats.Bucket.STATE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})
public class AppUsageScreensTest {

    // One mebibyte, 1 << 20 = 1,048,576 bytes. The assertions expect multiples of it to read as
    // whole "MB" texts.
    private static final long MB = 1 << 20;

    @Before
    public void setUp() {
        DashboardTest.setUpDevice();
        RuntimeEnvironment.getApplication().getSharedPreferences("MultipleSim", 0).edit()
                .putString("ImsiSimOne", DashboardTest.IMSI).commit();
        // On Wi-Fi, app 10001 gets 2 MB received and 1 MB sent in the foreground, plus 1 MB
        // received in the default state. The tests therefore expect 3 MB foreground, 1 MB
        // background and a 4 MB total for it.
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10001, STATE_FOREGROUND, 2 * MB, MB);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10001, STATE_DEFAULT, MB, 0);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10002, STATE_FOREGROUND, 8 * MB, 0);
        // App 10001 is the only one with mobile readings, which is why the default list holds just
        // Alpha.
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, 10001, STATE_FOREGROUND, MB, 0);
    }

    @Test
    public void appUsageScreenListsEachAppsUsageOnTheChosenNetwork() {
        AppusageActivity activity = Robolectric.buildActivity(AppusageActivity.class).setup().get();
        Screens.idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView_appusage);
        List<AppUsageItem> items = ((AppUsageAdapter) list.getAdapter()).list;
        assertEquals(1, items.size());
        assertEquals("Alpha", items.get(0).getAppName());

        ((android.widget.Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        Screens.idle();
        items = ((AppUsageAdapter) list.getAdapter()).list;
        assertEquals("Beta", items.get(0).getAppName());
        assertEquals("1 MB", items.get(1).getBackgroundUsageText());
        assertEquals("3 MB", items.get(1).getForegroundUsageText());

        // Clicking Alpha's row must start the statistics screen with its uid and name as extras.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AppUsageStatisticsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(10001, opened.getIntExtra("Uid", 0));
        assertEquals("Alpha", opened.getStringExtra("AppName"));
    }

    @Test
    public void appStatisticsShowsThatAppsFiguresForToday() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUsageStatisticsActivity.class)
                .putExtra("Uid", 10001).putExtra("AppName", "Alpha").putExtra("PackageName", "com.example.alpha");
        AppUsageStatisticsActivity activity = Robolectric.buildActivity(AppUsageStatisticsActivity.class, intent).setup().get();
        Screens.idle();

        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.txt_appname)).getText().toString());
        RecyclerView rows = activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.data_usage_recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        List<String> row = Screens.texts(rows.getChildAt(0));
        assertEquals("Today", row.get(0));
        // In today's row, 3 MB is Alpha's Wi-Fi received (2 + 1) and 1 MB is its Wi-Fi sent and
        // mobile received. 4 MB is its Wi-Fi total. containsAll is used because the order of the
        // texts is not asserted.
        assertTrue(row.toString(), row.containsAll(List.of("3 MB", "1 MB", "4 MB")));
    }
}
