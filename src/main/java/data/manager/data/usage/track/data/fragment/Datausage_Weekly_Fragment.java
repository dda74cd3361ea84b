/*
 * Shows usage per week period. When the view is created it gets the periods from
 * PeriodBuilder.getWeekPeriods and runs a PeriodUsageTask, with 2 as its last argument, that fills
 * the layout shared with the daily screen. onDestroy cancels the task.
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

// weekly data usage fragment
public class Datausage_Weekly_Fragment extends Fragment {

    private PeriodUsageTask usageTask;
    public View view;

    private ProgressBar progressBar;
    public Datausage_Weekly_Fragment(){}
    //starting loading
    public void startLoading(View view) {
        // Only starts when the fragment is attached. The task receives the application context,
        // and the period list is built from getContext().
        if (getActivity() != null) {
            usageTask = new PeriodUsageTask(view, getActivity().getApplicationContext(), progressBar, PeriodBuilder.getWeekPeriods(getContext()), 2);
            usageTask.execute();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate (R.layout.fragment_daily_data_usage, container, false);
        // Must be found before startLoading, since the task is handed this progress bar when
        // constructed.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        setHasOptionsMenu(true);
        startLoading(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no results reach a
     * destroyed view.
     */
    @Override
    public void onDestroy() {
        if (usageTask != null) {
            usageTask.cancel(true);
            usageTask = null;

        }

        super.onDestroy();
    }

}
