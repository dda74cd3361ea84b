/*
 * Shows one app's data usage for the month period. onCreateView reads a saved permission flag from
 * the "AllPermissions" preferences and then calls loadMonthUsage. When neither the flag nor
 * PermissionHelper reports permission, loadMonthUsage only asks for it and starts no task.
 * Otherwise it reads the "PackageId" argument and runs a SingleAppUsageTask for that package.
 * onDestroy cancels the running task.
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

public class Month_Fragment extends Fragment {

    private ProgressBar progressBar;
    private SingleAppUsageTask monthTask;
    private boolean hasPermission;
    private int packageId;
    View view;
    public void loadMonthUsage(View rootView) {

        // The live check runs only when the stored flag is false, so a true flag skips
        // PermissionHelper.checkPermission entirely.
        if (!hasPermission && !PermissionHelper.checkPermission(getContext())) {
            PermissionHelper.requestPermission(getContext(), getActivity());
        } else if (getActivity() != null) {
            if (getArguments() != null) {
                // Falls back to 0 when the key is absent; with no arguments bundle, packageId
                // keeps its prior value, which starts at 0.
                packageId = getArguments().getInt("PackageId", 0);
            }

            monthTask = new SingleAppUsageTask(rootView,
                    getActivity().getApplicationContext(),
                    progressBar,
                    PeriodBuilder.getMonthPeriod(getActivity().getApplicationContext()), packageId);
            monthTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_single_item_data_usage, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);
        // Without an activity, hasPermission stays false, so loadMonthUsage goes on to the live
        // permission check.
        if (getActivity() != null) {
            SharedPreferences sPreferences = getActivity().getSharedPreferences("AllPermissions", 0);
            hasPermission = sPreferences.getBoolean("HasNetworkStatAndPhoneCallPermission", false);
        }
        loadMonthUsage(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Interrupt-cancel the task and drop the reference when the fragment is destroyed.
        if (monthTask != null) {
            monthTask.cancel(true);
            monthTask = null;
        }
        super.onDestroy();
    }

}
