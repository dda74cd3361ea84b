/*
 * Shows all-time data usage in a single-item layout. onCreateView inflates the layout, finds the
 * progress bar, then starts a PeriodUsageTask over PeriodBuilder's all-time periods with 1 as its
 * last argument. onDestroy cancels the task that is still held.
 */
package data.manager.data.usage.track.data.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.stats.PeriodBuilder;
import data.manager.data.usage.track.data.stats.PeriodUsageTask;

public class Total_Fragment extends Fragment {

    public View view;

    private ProgressBar progressBar;
    private PeriodUsageTask totalTask;

    /**
     * Needs an attached activity; if there is none, no task is created and totalTask keeps its
     * earlier value.
     */
    public void loadTotalUsage(View rootView) {
        if (getActivity() != null) {
            totalTask = new PeriodUsageTask(
                    rootView,
                    getActivity().getApplicationContext(),
                    progressBar,
                    PeriodBuilder.getAllTimePeriods(getContext()),
                    1
            );
            totalTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_item_data_usage, container, false);
        // Must be assigned before loadTotalUsage, because the task is built with this progressBar.
        progressBar = (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);
        loadTotalUsage(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // The task is cancelled with interrupt set, and the field is cleared so it is not
        // cancelled twice.
        if (totalTask != null) {
            totalTask.cancel(true);
            totalTask = null;
        }
        super.onDestroy();
    }
}
