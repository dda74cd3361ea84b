/*
 * Shows one app's data usage for the week period. onCreateView finds the progress bar and, only
 * when an activity is attached, reads the stored permission flag and calls loadWeekUsage. That
 * method requests permission when the flag and the live check both fail. Otherwise it reads the
 * "PackageId" argument and runs a SingleAppUsageTask for the week. onDestroy cancels the task.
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

public class Week_Fragment extends Fragment {

    private ProgressBar progressBar;
    private SingleAppUsageTask weekTask;
    private boolean hasPermission;
    private int packageId;
    View view;
    public void loadWeekUsage(View rootView) {

        // If the stored flag is true, PermissionHelper is not consulted at all.
        if (!hasPermission && !PermissionHelper.checkPermission(getContext())) {
            PermissionHelper.requestPermission(getContext(), getActivity());
        } else if (getActivity() != null) {

            if (getArguments() != null) {
                // Defaults to 0 when the key is missing. If there is no bundle, the field's
                // earlier value is used.
                packageId = getArguments().getInt("PackageId", 0);
            }


            weekTask = new SingleAppUsageTask(rootView,
                    getActivity().getApplicationContext(),
                    progressBar,
                    PeriodBuilder.getWeekPeriod(getContext()), packageId);
            weekTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       view = inflater.inflate(R.layout.fragment_single_item_data_usage, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);
        // With no activity, neither the flag is read nor a load started, and only the bare view is
        // returned.
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AllPermissions", 0);
            hasPermission = sharedPreferences.getBoolean("HasNetworkStatAndPhoneCallPermission", false);

            loadWeekUsage(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling with interrupt true and nulling the field ties the task's life to the
        // fragment.
        if (weekTask != null) {
            weekTask.cancel(true);
            weekTask = null;
        }
        super.onDestroy();
    }
}
