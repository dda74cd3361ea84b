/*
 * Shows usage for a set of day periods. When the view is created it builds the periods with
 * PeriodBuilder.getDayPeriods and runs a PeriodUsageTask that fills this layout and drives its
 * progress bar. onDestroy cancels that task.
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

// daily data usage fragment
public class Datausage_Daily_Fragment extends Fragment {

    private ProgressBar progressBar;
    View view;
    private PeriodUsageTask usageTask;

    //starting loading
    public void startLoading(View view) {
        // Does nothing when the fragment is not attached. The application context is passed rather
        // than the activity, and the trailing 1 goes to PeriodUsageTask unchanged.
        if (getActivity() != null) {
            usageTask = new PeriodUsageTask(view, getActivity().getApplicationContext(), progressBar, PeriodBuilder.getDayPeriods(7, getActivity().getApplicationContext()), 1);
            usageTask.execute();
        }
    }

    /**
     * progressBar must be found before startLoading, since the task receives it when constructed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_data_usage, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        startLoading(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the list is not
     * filled after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (usageTask != null) {
            usageTask.cancel(true);
        }
        usageTask = null;
        super.onDestroy();
    }
}
