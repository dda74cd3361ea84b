/*
 * Chooses between two layouts once, in onCreate. With usage access it fills the pager with seven
 * period fragments. Without it, it hides the pager and puts the permission fragment into the
 * container. This class does not repeat the check, so access granted while the screen is open
 * shows only after the activity is created again.
 */
package data.manager.data.usage.track.data;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import data.manager.data.usage.track.data.adapter.TabsPagerAdapter;
import data.manager.data.usage.track.data.fragment.Custom_Fragment;
import data.manager.data.usage.track.data.fragment.Datausage_Daily_Fragment;
import data.manager.data.usage.track.data.fragment.Datausage_Monthly_Fragment;
import data.manager.data.usage.track.data.fragment.Datausage_Today_Fragment;
import data.manager.data.usage.track.data.fragment.Datausage_Weekly_Fragment;
import data.manager.data.usage.track.data.fragment.Datausage_Yearly_Fragment;
import data.manager.data.usage.track.data.fragment.Total_Fragment;
import data.manager.data.usage.track.data.radiants.Permission_Fragment;
import data.manager.data.usage.track.data.stats.UsageAccessChecker;

/**
 * Device data usage by period, one tab each: today, daily, weekly, monthly, yearly, total and a
 * custom range. Without usage access the permission page stands in place of the tabs.
 */
public class DataUsageActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage);
        setUpToolbar(R.string.data_usage);

        ViewPager viewPager = findViewById(R.id.viewPager);
        if (UsageAccessChecker.hasUsageAccess(getApplicationContext())) {
            TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
            // All pages are added before setAdapter, so the count is final when the pager first
            // asks for it, and tab order follows add order.
            adapter.addPage(new Datausage_Today_Fragment(), getString(R.string.today));
            adapter.addPage(new Datausage_Daily_Fragment(), getString(R.string.daily));
            adapter.addPage(new Datausage_Weekly_Fragment(), getString(R.string.weekly));
            adapter.addPage(new Datausage_Monthly_Fragment(), getString(R.string.monthly));
            adapter.addPage(new Datausage_Yearly_Fragment(), getString(R.string.yearly));
            adapter.addPage(new Total_Fragment(), getString(R.string.total));
            adapter.addPage(new Custom_Fragment(), getString(R.string.custom));
            viewPager.setAdapter(adapter);
        } else {
            // GONE removes the pager from the layout and leaves the space to the permission
            // fragment. No adapter is set in this branch.
            viewPager.setVisibility(View.GONE);
            // replace removes any fragment the container already holds before adding the new one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new Permission_Fragment())
                    .commit();
        }
    }
}
