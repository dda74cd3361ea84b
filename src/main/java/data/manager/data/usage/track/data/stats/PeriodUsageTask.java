/*
 * Computes Wi-Fi and per-SIM mobile byte totals for a list of time periods off the UI thread. It
 * caches each raw result as JSON in a preferences file chosen by period type, then hands formatted
 * rows to UsageViewBinder. onPreExecute runs first on the UI thread and opens the "MultipleSim"
 * and usage preference files that doInBackground later reads and writes, so those fields are valid
 * only after it. doInBackground queries DataUsageQuery once per period and source, publishes
 * percentage progress and returns the formatted list. onPostExecute swaps the progress bar back
 * for the RecyclerView and binds the list.
 */
package data.manager.data.usage.track.data.stats;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.model.DataUsage;
import data.manager.data.usage.track.data.model.FormattedUsage;
import data.manager.data.usage.track.data.model.UsageTotals;
import data.manager.data.usage.track.data.model.UsagePeriod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PeriodUsageTask extends AsyncTask<Integer, Integer, List<FormattedUsage>> {

    /**
     * Held weakly so a running task does not keep the screen's views or context alive; each get()
     * may return null once they are collected.
     */
    private final WeakReference<ProgressBar> progressBarRef;
    private final WeakReference<Context> contextRef;
    private final WeakReference<View> viewRef;
    /**
     * One entry per output row; its order fixes the row order, the progress steps and the
     * preference keys written below.
     */
    private List<UsagePeriod> periods;
    /**
     * Selects the preference file in onPreExecute: 1 daily, 2 weekly, 3 monthly, 4 yearly, and any
     * other value falls back to daily.
     */
    private int periodType;
    private SharedPreferences simPrefs;
    private SharedPreferences usagePrefs;
    /**
     * Created in onPreExecute from usagePrefs and applied once, after every period has been
     * serialized.
     */
    private SharedPreferences.Editor prefsEditor;

    public PeriodUsageTask(View binding, Context context, ProgressBar progressBar, List<UsagePeriod> periods,
                           int type) {
        this.progressBarRef = new WeakReference<>(progressBar);
        this.viewRef = new WeakReference<>(binding);
        this.contextRef = new WeakReference<>(context);
        this.periods = periods;
        this.periodType = type;
    }
    
    @Override
    public List<FormattedUsage> doInBackground(Integer... params) {

        // These keys are written by SimInfoStore.updateSimInfo; if it has never run, IsDualSim
        // defaults to false and both IMSIs are null.
        Boolean isDualSim = simPrefs.getBoolean("IsDualSim",false);
        String imsiSimOne = simPrefs.getString("ImsiSimOne", null);
        String imsiSimTwo = simPrefs.getString("ImsiSimTwo", null);

        ArrayList<DataUsage> dataUsageList = new ArrayList<>();
        ArrayList<FormattedUsage> usageDataList = new ArrayList<>();

        try {
            // NetworkStatsManager exists only from API 23, so on older devices the try body is
            // skipped and an empty list is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get()
                        .getSystemService(Context.NETWORK_STATS_SERVICE);

                // An empty period list skips both loops, so no progress is published, nothing is
                // stored and an empty list is returned; it also keeps the division below from ever
                // dividing by zero.
                int length = periods.size();

                if (isDualSim) {
                    for (int i = 0; i < length; i++) {
                        // Computed before period i is queried, so it reports the share already
                        // finished: with 4 periods the bar steps 0, 25, 50, 75 and never reaches
                        // 100 here.
                        int progress = (i * 100) / length;
                        publishProgress(progress);

                        DataUsage usageModel = new DataUsage();

                       UsageTotals usageTotalWifi = DataUsageQuery.getWifiUsage( periods.get(i).getStartTime(),
                               periods.get(i).getEndTime(),networkStatsManager);

                        usageModel.setWifiReceived(usageTotalWifi.getReceived());
                        usageModel.setWifiSent(usageTotalWifi.getSent());

                       // Each SIM is queried separately by its stored IMSI; this branch makes a
                       // third query per period for SIM two.
                       UsageTotals usageTotalSimOne = DataUsageQuery.getMobileUsage( periods.get(i).getStartTime(),
                               periods.get(i).getEndTime(),imsiSimOne,networkStatsManager);

                        usageModel.setSimOneReceived(usageTotalSimOne.getReceived());
                        usageModel.setSimOneSent(usageTotalSimOne.getSent());

                       UsageTotals usageTotalSimTwo = DataUsageQuery.getMobileUsage( periods.get(i).getStartTime(),
                               periods.get(i).getEndTime(),imsiSimTwo,networkStatsManager);

                        usageModel.setSimTwoReceived(usageTotalSimTwo.getReceived());
                        usageModel.setSimTwoSent(usageTotalSimTwo.getSent());

                        usageModel.setName(periods.get(i).getName());

                        dataUsageList.add(usageModel);
                    }
                }
                else {
                    // Same as the dual loop except that no SIM two query is made, so the SIM two
                    // fields of each DataUsage are left unset.
                    for (int i = 0; i < length; i++) {
                        int progress = (i * 100) / length;
                        publishProgress(progress);

                        DataUsage usageModel = new DataUsage();

                       UsageTotals usageTotalWifi = DataUsageQuery.getWifiUsage( periods.get(i).getStartTime(),
                               periods.get(i).getEndTime(),networkStatsManager);

                        usageModel.setWifiReceived(usageTotalWifi.getReceived());
                        usageModel.setWifiSent(usageTotalWifi.getSent());

                       UsageTotals usageTotalSimOne = DataUsageQuery.getMobileUsage( periods.get(i).getStartTime(),
                               periods.get(i).getEndTime(),imsiSimOne,networkStatsManager);

                        usageModel.setSimOneReceived(usageTotalSimOne.getReceived());
                        usageModel.setSimOneSent(usageTotalSimOne.getSent());

                        usageModel.setName(periods.get(i).getName());

                        dataUsageList.add(usageModel);
                    }
                }

                // counter lines each entry up with periods by index. This holds because the
                // loops above add exactly one entry per period, in the same order. Two periods
                // with the same name write the same key, so the later one wins.
                int counter = 0;
                for (DataUsage usage : dataUsageList) {

                    // The JSON keeps the raw byte counts, not the formatted strings, under the
                    // period's name in the file chosen by periodType.
                    Gson gson = new Gson();

                    String dataUsageJson = gson.toJson(usage);

                    prefsEditor.putString(periods.get(counter).getName(), dataUsageJson);
                    counter++;
                }

                // apply() queues the write asynchronously, so the formatted list is built without
                // waiting for disk.
                prefsEditor.apply();
                // Second pass turns byte counts into display strings; totals are summed in bytes
                // before formatting, so 1500 received and 500 sent give formatBytes(2000).
                for (DataUsage usage : dataUsageList) {
                    FormattedUsage usageData = new FormattedUsage();

                    usageData.setName(usage.getName());

                    usageData.setSimOneReceived(DataSizeFormatter.formatBytes(usage.getSimOneReceived()));
                    usageData.setSimOneSent(DataSizeFormatter.formatBytes(usage.getSimOneSent()));
                    usageData.setSimOneTotal(DataSizeFormatter.formatBytes(usage.getSimOneReceived()
                            + usage.getSimOneSent()));

                    usageData.setWifiReceived(DataSizeFormatter.formatBytes(usage.getWifiReceived()));
                    usageData.setWifiSent(DataSizeFormatter.formatBytes(usage.getWifiSent()));
                    usageData.setWifiTotal(DataSizeFormatter.formatBytes(usage.getWifiReceived()
                            + usage.getWifiSent()));

                    // SIM two strings are filled only on dual-SIM devices; otherwise those
                    // FormattedUsage fields stay unset.
                    if (isDualSim) {
                        usageData.setSimTwoReceived(DataSizeFormatter.formatBytes(usage.getSimTwoReceived()));
                        usageData.setSimTwoSent(DataSizeFormatter.formatBytes(usage.getSimTwoSent()));
                        usageData.setSimTwoTotal(DataSizeFormatter.formatBytes(usage.getSimTwoReceived()
                                + usage.getSimTwoSent()));
                    }

                    usageDataList.add(usageData);
                }
            }
        }
        catch (Exception e) {
            // Any failure while querying, storing or formatting stops the remaining work; because
            // rows are added only in the last loop, the returned list holds just the rows finished
            // before the failure.
            e.printStackTrace();
        }

        return usageDataList;
    }
    
    @Override
    public void onPreExecute() {

        // Runs on the UI thread before doInBackground, and the preference fields set below are
        // read there, so this must complete first.
        progressBarRef.get().setVisibility(View.VISIBLE);
        progressBarRef.get().setProgress(0);

        viewRef.get().<RecyclerView>findViewById(R.id.data_usage_recyclerView).setVisibility(View.GONE);

        Context context = contextRef.get();
        // Mode 0 is Context.MODE_PRIVATE.
        simPrefs = context.getSharedPreferences("MultipleSim", 0);

        if (periodType == 1) {
            usagePrefs = context.getSharedPreferences("DailyUsage", 0);
        }
        else if (periodType == 2) {
            usagePrefs = context.getSharedPreferences("WeeklyUsage", 0);
        }
        else if (periodType == 3) {
            usagePrefs = context.getSharedPreferences("MonthlyUsage", 0);
        }
        else if (periodType == 4) {
            usagePrefs = context.getSharedPreferences("YearlyUsage", 0);
        }
        else {
            usagePrefs = context.getSharedPreferences("DailyUsage", 0);
        }

        // Kept in a field because the puts happen later on the background thread.
        prefsEditor = usagePrefs.edit();

        super.onPreExecute();
    }

    @Override
    public void onPostExecute(List<FormattedUsage> usageDataList) {
        try {
            // Both views are checked because the screen may have been torn down while the task
            // ran; if either is gone the result is dropped.
            if (viewRef.get() != null && progressBarRef.get() != null) {

                viewRef.get().<RecyclerView>findViewById(R.id.data_usage_recyclerView).setVisibility(View.VISIBLE);
                viewRef.get().setVisibility(View.VISIBLE);
                progressBarRef.get().setVisibility(View.GONE);

                // Inside the try, so an exception while binding is printed rather than thrown on
                // the UI thread.
                UsageViewBinder.bind(viewRef.get(), usageDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPostExecute(usageDataList);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        if (progressBarRef.get() != null) {
            // Receives the percentages published in doInBackground; only the first value is used.
            progressBarRef.get().setProgress(progress[0]);
        }
        super.onProgressUpdate(progress[0]);
    }

}
