/*
 * Shows usage for today. When the view is created it gets the periods from
 * PeriodBuilder.getTodayPeriods and runs a PeriodUsageTask, with 1 as its last argument. The
 * layout is the single-item one, with its own progress bar id. onDestroy cancels the task.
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

// today data usage fragment
public class Datausage_Today_Fragment extends Fragment {

    private PeriodUsageTask usageTask;
    public View view;
    private ProgressBar progressBar;
    //starting loading
    public void startLoading(View view) {
        // Only starts when the fragment is attached, and the application context is passed rather
        // than the activity.
        if (getActivity() != null) {
            usageTask = new PeriodUsageTask(view, getActivity().getApplicationContext(), progressBar, PeriodBuilder.getTodayPeriods(getActivity().getApplicationContext()), 1);
            usageTask.execute();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // progressBar is looked up before startLoading because the task receives it at
        // construction; here it uses the dataUsageMProgressBar id, not progressBar.
        view = inflater.inflate (R.layout.fragment_single_item_data_usage, container, false);
        progressBar =  (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);
       startLoading(view);
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no results are
     * shown afterwards.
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
