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
                .putString("ImsiSimOne", DashboardTest.IMSI).commit();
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
        assertEquals(8, list.getAdapter().getItemCount());
        List<String> firstRow = Screens.texts(list.getChildAt(0));
        assertEquals("Today", firstRow.get(0));
        assertTrue(firstRow.toString(), firstRow.containsAll(List.of("4 MB", "1 MB", "5 MB", "2 MB", "3 MB")));

        String cached = activity.getSharedPreferences("DailyUsage", 0).getString("Total", null);
        DataUsage total = new Gson().fromJson(cached, DataUsage.class);
        assertEquals(4 * MB, total.getWifiReceived());
        assertEquals(MB, total.getSimOneSent());
    }

    @Test
    public void customTabNamesEachMistakeAndLoadsOneRowForAValidRange() {
        DataUsageActivity activity = start();
        Custom_Fragment custom = (Custom_Fragment) showTab(activity, 6);
        View page = custom.getView();

        page.findViewById(R.id.li_get_data_usage).performClick();
        assertEquals(activity.getString(R.string.validity_please_enter_valid_start_date) + "\n"
                + activity.getString(R.string.validity_please_enter_valid_end_date) + "\n", custom.txtErrors.getText().toString());
        assertEquals(View.VISIBLE, custom.cardView.getVisibility());

        custom.calendar1 = Calendar.getInstance();
        custom.calendar2 = (Calendar) custom.calendar1.clone();
        page.findViewById(R.id.li_get_data_usage).performClick();
        assertEquals(activity.getString(R.string.validity_start_date_and_end_date_should_not_be_equal) + "\n", custom.txtErrors.getText().toString());

        custom.calendar2.add(Calendar.DAY_OF_MONTH, -1);
        page.findViewById(R.id.li_get_data_usage).performClick();
        assertEquals(activity.getString(R.string.validity_end_date_should_not_be_greater_than_start_date) + "\n", custom.txtErrors.getText().toString());

        pickDate(page, R.id.txt_start_date, 2026, Calendar.DECEMBER, 1);
        pickDate(page, R.id.txt_end_date, 2026, Calendar.DECEMBER, 10);
        page.findViewById(R.id.li_get_data_usage).performClick();
        Screens.idle();
        assertEquals(View.GONE, custom.cardView.getVisibility());
        RecyclerView list = page.findViewById(R.id.data_usage_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("01-Dec-2026 To 10-Dec-2026", Screens.texts(list.getChildAt(0)).get(0));
    }

    private void pickDate(View page, int field, int year, int month, int day) {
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
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        DataUsageActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Permission_Fragment);
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
    }
}
