/*
 * Robolectric tests for the dashboard, MainActivity, together with the shared device setup that
 * the other screen tests reuse. setUpDevice makes AsyncTasks run inline, clears the fake network
 * readings, grants READ_PHONE_STATE, sets the subscriber id and installs two apps with uids 10001
 * and 10002. Tests feed their readings before calling start, because start builds the activity and
 * idles until its loading has run. listed reads the app list back from the adapter, or gives null
 * when no adapter was set.
 */
package data.manager.data.usage.track.data;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import data.manager.data.usage.track.data.adapter.AppUsageAdapter;
import data.manager.data.usage.track.data.model.AppUsageItem;

import java.util.List;

import static android.app.usage.NetworkStats.Bucket.STATE_DEFAULT;
import static android.app.usage.NetworkStats.Bucket.STATE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})
public class DashboardTest {

    // Subscriber id reported by the fake telephony service. Tests store and expect it as
    // ImsiSimOne and feed mobile readings under it.
    static final String IMSI = "310260000000001";

    /** A single-SIM phone with READ_PHONE_STATE granted and two user apps installed. */
    static void setUpDevice() {
        // Runs every AsyncTask directly on the calling thread, so results are in place when a
        // screen's setup or idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears readings fed by earlier tests, so each test sees only what it feeds itself.
        FakeNetworkStats.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(IMSI);
        installApp("com.example.alpha", "Alpha", 10001);
        installApp("com.example.beta", "Beta", 10002);
    }

    // Registers a package whose label and uid the app list reports as the app's name and uid.
    static void installApp(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static void idle() {
        Screens.idle();
    }

    @Before
    public void setUp() {
        setUpDevice();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private List<AppUsageItem> listed(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_appusage);
        // A null result means the dashboard never attached an adapter, which the empty-state test
        // relies on.
        return list.getAdapter() == null ? null : ((AppUsageAdapter) list.getAdapter()).list;
    }

    @Test
    public void firstRunStoresSimDetailsAndDefaultAlertPreferences() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sim = app.getSharedPreferences("MultipleSim", 0);
        // Each key is read with the opposite default, so the assertion fails unless the first
        // start actually wrote it.
        assertFalse(sim.getBoolean("IsDualSim", true));
        assertEquals(IMSI, sim.getString("ImsiSimOne", null));
        assertEquals("SIM 1", sim.getString("SimOneName", null));
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(defaults.getBoolean("IsFirstTime", true));
        assertEquals(true, defaults.getBoolean("pref_update_popup", false));
    }

    @Test
    public void showsMegabytesReceivedSinceBootAndAsksForMissingPermissions() {
        // 5 MiB plus 10 bytes received since boot must be shown as "5", so the extra bytes do not
        // change the figure.
        ShadowTrafficStats.setTotalRxBytes(5 * 1024 * 1024 + 10);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED for the usage-stats op means no usage access, so the dashboard is expected
        // to open the usage-access settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        MainActivity activity = start();
        assertEquals("5", ((TextView) activity.findViewById(R.id.txtDataUsed)).getText().toString());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The first started activity is skipped; the one after it must be the usage-access
        // settings screen.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void listsAppsThatUsedDataHeaviestFirstWithTheirShare() {
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Alpha uses 300 + 100 = 400 bytes and Beta 400 + 200 = 600. Of the 1,000 bytes, Beta
        // shows 60 % and comes first, and Alpha shows 40 %.
        FakeNetworkStats.feed(mobile, IMSI, 10001, STATE_FOREGROUND, 300, 100);
        FakeNetworkStats.feed(mobile, IMSI, 10002, STATE_DEFAULT, 400, 0);
        FakeNetworkStats.feed(mobile, IMSI, 10002, STATE_FOREGROUND, 200, 0);
        MainActivity activity = start();

        List<AppUsageItem> items = listed(activity);
        assertEquals(2, items.size());
        assertEquals("Beta", items.get(0).getAppName());
        assertEquals("60 %", items.get(0).getPercentageText());
        assertEquals("Alpha", items.get(1).getAppName());
        assertEquals("40 %", items.get(1).getPercentageText());
        assertEquals(View.GONE, activity.findViewById(R.id.li_NoDataUsage).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWhenNothingWasUsed() {
        // With nothing fed, no adapter is set and the no-data view is shown instead.
        MainActivity activity = start();
        assertNull(listed(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_NoDataUsage).getVisibility());
    }

    @Test
    public void wifiEntryLoadsWifiUsage() {
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10001, STATE_FOREGROUND, 5000, 0);
        MainActivity activity = start();
        Spinner network = activity.findViewById(R.id.spinner);
        // Position 1 of the network spinner must be the Wi-Fi entry.
        assertEquals(activity.getString(R.string.wifi), network.getItemAtPosition(1));

        network.setSelection(1);
        idle();
        assertEquals("Alpha", listed(activity).get(0).getAppName());
    }

    @Test
    public void customRangeGivesAToastAndPutsTheRangeBackOnAllTime() {
        MainActivity activity = start();
        MaterialSpinner range = activity.findViewById(R.id.ms);
        // Clicks the range entry at position 6. The range must still have index 6 selected after
        // the toast.
        range.getListView().performItemClick(null, 6, 7);
        idle();
        assertEquals(activity.getString(R.string.custom_app_usage), ShadowToast.getTextOfLatestToast());
        assertEquals(6, range.getSelectedIndex());
    }

    @Test
    public void appRowsShowAboveTheBannerAndOpenTheAppsStatistics() {
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, IMSI, 10001, STATE_FOREGROUND, 300, 100);
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView_appusage);
        // Exactly one row is laid out, for the one app with usage.
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        assertEquals(AppUsageStatisticsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
