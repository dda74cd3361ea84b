/*
 * Shows one app's data usage for today. onCreateView inflates the layout, reads the permission
 * flag stored under "AllPermissions" and calls loadTodayUsage. That method either asks for
 * permission, or reads the "PackageId" argument and starts a SingleAppUsageTask over today's
 * period. The task is stored so onDestroy can cancel it.
 */
package data.manager.data.usage.track.data.fragment_appstatistic;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.stats.SingleAppUsageTask;
import data.manager.data.usage.track.data.stats.PeriodBuilder;
import data.manager.data.usage.track.data.stats.PermissionHelper;

public class Today_Fragment extends Fragment {

    private SingleAppUsageTask todayTask;
    private boolean hasPermission;
    View view;
    private int packageId;
    private ProgressBar progressBar;

    public void loadTodayUsage(View rootView) {

        // Both the stored flag and the live check must be false before permission is requested. In
        // that case no task starts here.
        if (!hasPermission && !PermissionHelper.checkPermission(getContext())) {
            PermissionHelper.requestPermission(getContext(), getActivity());
        } else if (getActivity() != null) {

            if (getArguments() != null) {
                // A missing "PackageId" key yields 0.
                packageId = getArguments().getInt("PackageId", 0);
            }

            todayTask = new SingleAppUsageTask(rootView,
                    getActivity().getApplicationContext(),
                    progressBar,
                    PeriodBuilder.getTodayPeriod(getContext()), packageId);
            todayTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_single_item_data_usage, container, false);
        // Any exception thrown in this block is discarded, so the inflated view is returned even
        // when loading never started.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);
            // Unlike the sibling fragments, this has no null check on the activity; a failure here
            // lands in the catch below.
            SharedPreferences sPreferences = getActivity().getSharedPreferences("AllPermissions", 0);
            hasPermission = sPreferences.getBoolean("HasNetworkStatAndPhoneCallPermission", false);
            loadTodayUsage(view);
        }catch (Exception ex)
        {}

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancel with interrupt and clear the field before the base teardown.
        if (todayTask != null) {
            todayTask.cancel(true);
            todayTask = null;
        }
        super.onDestroy();
    }
}
