/*
 * Reads the launching intent, shows the app name, then builds a five-page pager whose pages all
 * receive the same uid through withPackageId. The uid is read before any page is built because
 * withPackageId copies the field's value at the moment it is called. If that read moved below the
 * addPage calls, every page would get 0.
 */
package data.manager.data.usage.track.data;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import data.manager.data.usage.track.data.adapter.TabsPagerAdapter;
import data.manager.data.usage.track.data.fragment.Custom_Fragment;
import data.manager.data.usage.track.data.fragment_appstatistic.Month_Fragment;
import data.manager.data.usage.track.data.fragment_appstatistic.Today_Fragment;
import data.manager.data.usage.track.data.fragment_appstatistic.Week_Fragment;
import data.manager.data.usage.track.data.fragment_appstatistic.Yesterday_Fragment;

/**
 * One app's usage, opened from an app row with the extras Uid, AppName and PackageName. Each page
 * gets the app's uid as its "PackageId" argument.
 */
public class AppUsageStatisticsActivity extends ToolbarActivity {

    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_statistics);
        setUpToolbar(R.string.app_usage);

        // A missing Uid extra yields 0, and every page then receives 0.
        uid = getIntent().getIntExtra("Uid", 0);
        ((TextView) findViewById(R.id.txt_appname)).setText(getIntent().getStringExtra("AppName"));

        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addPage(withPackageId(new Today_Fragment()), getString(R.string.today));
        adapter.addPage(withPackageId(new Yesterday_Fragment()), getString(R.string.yesterday));
        adapter.addPage(withPackageId(new Week_Fragment()), getString(R.string.week));
        adapter.addPage(withPackageId(new Month_Fragment()), getString(R.string.month));
        adapter.addPage(withPackageId(new Custom_Fragment()), getString(R.string.custom));
        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(adapter);
    }

    /**
     * Gives the fragment a new Bundle, which replaces any arguments it had, and returns the same
     * instance so the call can sit inline inside addPage.
     */
    private Fragment withPackageId(Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putInt("PackageId", uid);
        fragment.setArguments(arguments);
        return fragment;
    }
}
