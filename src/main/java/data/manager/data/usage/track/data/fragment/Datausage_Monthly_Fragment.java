/*
 * Shows usage per month period. When the view is created it gets the periods from
 * PeriodBuilder.getMonthPeriods and runs a PeriodUsageTask, with 3 as its last argument, that
 * fills the layout shared with the daily screen. onDestroy cancels the task.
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

// Monthly wise data usage list
public class Datausage_Monthly_Fragment extends Fragment {

    private PeriodUsageTask usageTask;
    public View view;
    public Datausage_Monthly_Fragment(){}
    private ProgressBar progressBar;

    //starting loading
    public void startLoading(View view) {
        // Only starts when the fragment is attached. The task receives the application context,
        // and the period list is built from getContext().
        if (getActivity() != null) {
            usageTask = new PeriodUsageTask(view, getActivity().getApplicationContext(), progressBar, PeriodBuilder.getMonthPeriods(getContext()), 3);
            usageTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation or loading throws, the exception is dropped and the method returns the view
        // field as it was, which is null on the first creation.
        try {
            view = inflater.inflate(R.layout.fragment_daily_data_usage, container, false);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            startLoading(view);

        } catch (Exception e) {
        }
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
