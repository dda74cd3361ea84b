/*
 * Robolectric tests for DataUsageActivity's tabs: the daily list, the custom date range and the
 * permission page shown without usage access. setUp stores the SIM one IMSI with the name "Work",
 * feeds Wi-Fi readings for both apps and feeds mobile readings for app 10001. showTab moves the
 * ViewPager and returns the page on screen. customTab and pickDate drive the date pickers, and
 * pressForRow runs the query and returns its single row.
 */
package data.manager.data.usage.track.data;

import android.app.AppOpsManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import data.manager.data.usage.track.data.fragment.Custom_Fragment;
import data.manager.data.usage.track.data.model.DataUsage;
import data.manager.data.usage.track.data.radiants.Permission_Fragment;

import java.util.Calendar;
import java.util.List;

import static android.app.usage.NetworkStats.Bucket.STATE_DEFAULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})
public class DataUsageScreenTest {

    private static final long MB = 1 << 20;

    @Before
    public void setUp() {
        DashboardTest.setUpDevice();
        RuntimeEnvironment.getApplication().getSharedPreferences("MultipleSim", 0).edit()
                .putString("ImsiSimOne", DashboardTest.IMSI).putString("SimOneName", "Work").commit();
        // On Wi-Fi, 10001 gets 3 MB received and 1 MB sent, and 10002 gets 1 MB received. On
        // mobile, 10001 gets 2 MB received and 1 MB sent. Summed over both apps this gives 4, 1
        // and 5 MB for Wi-Fi and 2, 1 and 3 MB for SIM one, as the daily row expects.
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10001, STATE_DEFAULT, 3 * MB, MB);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_WIFI, null, 10002, STATE_DEFAULT, MB, 0);
        FakeNetworkStats.feed(ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, 10001, STATE_DEFAULT, 2 * MB, MB);
    }

    private DataUsageActivity start() {
        DataUsageActivity activity = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        Screens.idle();
        return activity;
    }

    private Fragment showTab(DataUsageActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        Screens.idle();
        // Only the page on screen is resumed, so the first resumed fragment is the chosen tab. If
        // none is resumed, the test fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) {
                return fragment;
            }
        }
        throw new AssertionError("no page is showing");
    }

    @Test
    public void dailyTabListsSevenDaysAndTotalWithTheDevicesBytes() {
        DataUsageActivity activity = start();
        View page = showTab(activity, 1).getView();

        RecyclerView list = page.findViewById(R.id.data_usage_recyclerView);
        // Eight rows: seven days plus a total row.
        assertEquals(8, list.getAdapter().getItemCount());
        List<String> firstRow = Screens.texts(list.getChildAt(0));
        assertEquals("Today", firstRow.get(0));
        assertTrue(firstRow.toString(), firstRow.containsAll(List.of("4 MB", "1 MB", "5 MB", "2 MB", "3 MB")));

        // The total is read back as JSON from "Total" in the DailyUsage preferences. Its 4 MB
        // Wi-Fi received and 1 MB SIM one sent must match the row.
        String cached = activity.getSharedPreferences("DailyUsage", 0).getString("Total", null);
        DataUsage total = new Gson().fromJson(cached, DataUsage.class);
        assertEquals(4 * MB, total.getWifiReceived());
        assertEquals(MB, total.getSimOneSent());
    }

    @Test
    public void customTabNamesEachMistake() {
        DataUsageActivity activity = start();
        Custom_Fragment custom = (Custom_Fragment) showTab(activity, 6);
        View page = custom.getView();

        // Pressing with no dates must list both date errors, each ending in a newline, and show
        // the error card.
        page.findViewById(R.id.li_get_data_usage).performClick();
        assertEquals(activity.getString(R.string.validity_please_enter_valid_start_date) + "\n"
                + activity.getString(R.string.validity_please_enter_valid_end_date) + "\n", custom.txtErrors.getText().toString());
        assertEquals(View.VISIBLE, custom.cardView.getVisibility());

        pickDate(page, R.id.txt_start_date, 2026, Calendar.DECEMBER, 10);
        // An end date one day before the start gives only the order error.
        pickDate(page, R.id.txt_end_date, 2026, Calendar.DECEMBER, 9);
        page.findViewById(R.id.li_get_data_usage).performClick();
        assertEquals(activity.getString(R.string.validity_end_date_should_not_be_greater_than_start_date) + "\n", custom.txtErrors.getText().toString());
    }

    /** Picks the range on the Custom tab with its date pickers and returns the tab. */
    private View customTab(int startDay, int endDay) {
        View page = showTab(start(), 6).getView();
        pickDate(page, R.id.txt_start_date, 2026, Calendar.DECEMBER, startDay);
        pickDate(page, R.id.txt_end_date, 2026, Calendar.DECEMBER, endDay);
        return page;
    }

    /** Presses "Get data usage" and returns the one row it lists. */
    private View pressForRow(View page) {
        page.findViewById(R.id.li_get_data_usage).performClick();
        Screens.idle();
        RecyclerView list = page.findViewById(R.id.data_usage_recyclerView);
        // A custom range yields one row, and the helper checks that before returning it.
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0);
    }

    @Test
    public void customRangeCountsFromItsFirstMinuteAlikeOnEachPress() {
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.DECEMBER, 10, 0, 20);
        // Readings at 00:20 and 01:20 on the range's first day must count, so the range starts at
        // the beginning of that day.
        FakeNetworkStats.feedAt(at.getTimeInMillis(), ConnectivityManager.TYPE_WIFI, null, 10001, STATE_DEFAULT, 2 * MB, 0);
        at.set(Calendar.HOUR_OF_DAY, 1);
        FakeNetworkStats.feedAt(at.getTimeInMillis(), ConnectivityManager.TYPE_MOBILE, DashboardTest.IMSI, 10001, STATE_DEFAULT, 5 * MB, 0);
        View page = customTab(10, 15);

        for (int press = 0; press < 2; press++) {
            List<String> row = Screens.texts(pressForRow(page));
            assertEquals("10-Dec-2026 To 15-Dec-2026", row.get(0));
            // Wi-Fi received 6 MB is 3 + 1 + 2, mobile received 7 MB is 2 + 5, and the mobile
            // total of 8 MB adds the 1 MB sent, so setUp's readings count in the range too. The
            // loop presses twice to show that a second query gives the same figures.
            assertTrue(row.toString(), row.containsAll(List.of("6 MB", "7 MB", "8 MB")));
        }
    }

    @Test
    public void customRowOnASingleSimPhoneShowsTheStoredSimNameAndNoSimTwo() {
        // With IsDualSim never stored, the row must show the stored SIM name "Work" and hide the
        // dualSimVisibility part.
        View row = pressForRow(customTab(1, 2));
        assertTrue(Screens.texts(row).contains("Work"));
        assertEquals(View.GONE, row.findViewById(R.id.dualSimVisibility).getVisibility());
    }

    private void pickDate(View page, int field, int year, int month, int day) {
        // Clicking the field opens a DatePickerDialog. The latest dialog gets the date, and its
        // positive button confirms it.
        page.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void withoutUsageAccessThePermissionPageStandsInPlaceOfTheTabs() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the usage-stats op ignored, Permission_Fragment must fill the container and the
        // pager must be hidden.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        DataUsageActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Permission_Fragment);
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
    }
}
