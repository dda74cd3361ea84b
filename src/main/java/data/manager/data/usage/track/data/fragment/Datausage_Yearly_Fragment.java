/*
 * Shows yearly data usage in the shared daily-usage layout. onCreateView inflates that layout,
 * finds its progress bar and then starts a PeriodUsageTask over the year periods from
 * PeriodBuilder. The task keeps the root view and progress bar for the whole run. onDestroy
 * cancels it.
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

public class Datausage_Yearly_Fragment extends Fragment {

    private ProgressBar progressBar;
    private PeriodUsageTask yearlyTask;
    View view;

    /**
     * Starts nothing while the fragment has no activity. Otherwise the new task is kept in
     * yearlyTask so onDestroy can cancel it, and 4 is passed as the task's last argument.
     */
    public void loadYearlyUsage(View rootView) {
        if (getActivity() != null) {
            yearlyTask = new PeriodUsageTask(rootView,
                    getActivity().getApplicationContext(),
                    progressBar,
                    PeriodBuilder.getYearPeriods(getActivity().getApplicationContext()),
                    4);
            yearlyTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_data_usage, container, false);
        // This must run before loadYearlyUsage, which hands progressBar to the task; reversing the
        // order would give the task null.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadYearlyUsage(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Cancelling with interrupt true and clearing the reference lets a running task stop.
        if (yearlyTask != null) {
            yearlyTask.cancel(true);
            yearlyTask = null;
        }
        super.onDestroy();
    }
}
