/*
 * Shows one app's data usage for yesterday. onCreateView finds the progress bar and, when
 * attached, reads the permission flag stored under "AllPermissions" and calls loadYesterdayUsage.
 * That method either requests permission, or reads the "PackageId" argument and starts a
 * SingleAppUsageTask for yesterday's period. The task is kept so onDestroy can cancel it.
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

public class Yesterday_Fragment extends Fragment {

    int packageId;
    View view;
    private ProgressBar progressBar;
    private SingleAppUsageTask yesterdayTask;
    private boolean hasPermission;
    public void loadYesterdayUsage(View rootView) {

        // Permission is requested only when the stored flag is false and the live check also
        // fails; no task is started then.
        if (!hasPermission && !PermissionHelper.checkPermission(getContext())) {
            PermissionHelper.requestPermission(getContext(), getActivity());
        } else if (getActivity() != null) {
            if (getArguments() != null) {
                // The value is 0 when the key is absent.
                packageId = getArguments().getInt("PackageId", 0);
            }

            // The activity itself is passed as the task's context here, while the period is built
            // from the application context.
            yesterdayTask = new SingleAppUsageTask(rootView,
                    getActivity(),
                    progressBar,
                    PeriodBuilder.getYesterdayPeriod(getActivity().getApplicationContext()), packageId);
            yesterdayTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_item_data_usage, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);

        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AllPermissions", 0);
            hasPermission = sharedPreferences.getBoolean("HasNetworkStatAndPhoneCallPermission", false);
            loadYesterdayUsage(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {

        // Interrupt-cancel the task and clear the reference on destroy.
        if (yesterdayTask != null) {
            yesterdayTask.cancel(true);
            yesterdayTask = null;
        }
        super.onDestroy();
    }
}
