/*
 * Runs a data-usage lookup for one app off the UI thread and shows the result through
 * UsageViewBinder. onPreExecute opens the "MultipleSim" preferences on the UI thread, and
 * doInBackground depends on that field to learn whether there is a second SIM and which IMSIs to
 * query. doInBackground asks DataUsageQuery for the uid's Wi-Fi and per-SIM mobile traffic, adds
 * foreground and background bytes, and formats the sums. onPostExecute hides the progress bar,
 * binds the result and drops the cached list and preferences.
 */
package data.manager.data.usage.track.data.stats;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.model.DataUsage;
import data.manager.data.usage.track.data.model.FormattedUsage;
import data.manager.data.usage.track.data.model.UidTraffic;
import data.manager.data.usage.track.data.model.UsagePeriod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries one app's Wi-Fi and mobile totals for one UsagePeriod and binds them as a single row.
 * The result list holds at most one entry.
 */
public class SingleAppUsageTask extends AsyncTask<Integer, Integer, List<FormattedUsage>> {

    /**
     * Filled in doInBackground with raw byte counts before formatting, and cleared in
     * onPostExecute.
     */
    private List<DataUsage> dataUsageList;

    private final WeakReference<ProgressBar> progressBarRef;
    private final WeakReference<Context> contextRef;
    private final WeakReference<View> viewRef;
    private UsagePeriod period;
    /**
     * App uid whose traffic is measured, passed unchanged to every DataUsageQuery.getPackageUsage
     * call.
     */
    private int uid;
    /**
     * Set in onPreExecute and read in doInBackground, so the task must be started through
     * execute() so that onPreExecute runs first.
     */
    private SharedPreferences prefs;

    public SingleAppUsageTask(View binding, Context context,
                         ProgressBar progressBar,
                         UsagePeriod period,
                         int uid) {
        this.contextRef = new WeakReference<>(context);
        this.progressBarRef = new WeakReference<>(progressBar);
        this.viewRef = new WeakReference<>(binding);
        this.period = period;
        this.uid = uid;
    }

    @Override
    public List<FormattedUsage> doInBackground(Integer... params) {

        // Written by SimInfoStore.updateSimInfo; if it has not run, the defaults are false and
        // null.
        Boolean isDualSim = prefs.getBoolean("IsDualSim", false);

        String imsiSimOne = prefs.getString("ImsiSimOne", null);
        String imsiSimTwo = prefs.getString("ImsiSimTwo", null);

        // Below API 23, null is returned rather than an empty list, and onPostExecute passes that
        // null to UsageViewBinder.bind.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
        dataUsageList = new ArrayList<>();
        ArrayList<FormattedUsage> usageDataList = new ArrayList<>();

        try {
            if (isDualSim) {

                DataUsage usageModel = new DataUsage();

                // Wi-Fi has no subscriber, so null is passed for the IMSI; the mobile calls pass
                // the IMSI of the SIM being measured.
                UidTraffic usageTotalWifi= DataUsageQuery.getPackageUsage(ConnectivityManager.TYPE_WIFI,period,uid,networkStatsManager,null);

                // Foreground and background bytes are summed: 300 foreground and 200 background
                // give 500 received.
                usageModel.setWifiReceived(usageTotalWifi.getForegroundRx() + usageTotalWifi.getBackgroundRx());
                usageModel.setWifiSent(usageTotalWifi.getBackgroundTx() + usageTotalWifi.getForegroundTx());

                UidTraffic usageTotalSimOne = DataUsageQuery.getPackageUsage(ConnectivityManager.TYPE_MOBILE,period,uid,networkStatsManager,imsiSimOne);

                usageModel.setSimOneReceived(usageTotalSimOne.getForegroundRx() + usageTotalSimOne.getBackgroundRx());
                usageModel.setSimOneSent(usageTotalSimOne.getForegroundTx() + usageTotalSimOne.getBackgroundTx());

                // Third query, made only on dual-SIM devices, keyed by SIM two's IMSI.
                UidTraffic usageTotalSimTwo = DataUsageQuery.getPackageUsage(ConnectivityManager.TYPE_MOBILE,period,uid,networkStatsManager,imsiSimTwo);


                usageModel.setSimTwoReceived(usageTotalSimTwo.getForegroundRx() + usageTotalSimTwo.getBackgroundRx());
                usageModel.setSimTwoSent(usageTotalSimTwo.getForegroundTx() + usageTotalSimTwo.getBackgroundTx());

                usageModel.setName(period.getName());

                dataUsageList.add(usageModel);
            }
            else {

                // No SIM two query is made here, so the SIM two fields of the DataUsage stay
                // unset.
                DataUsage usageModel = new DataUsage();

                UidTraffic usageTotalWifi = DataUsageQuery.getPackageUsage(ConnectivityManager.TYPE_WIFI,period,uid,networkStatsManager,null);

                usageModel.setWifiReceived(usageTotalWifi.getForegroundRx() + usageTotalWifi.getBackgroundRx());
                usageModel.setWifiSent(usageTotalWifi.getForegroundTx() + usageTotalWifi.getBackgroundTx());

                UidTraffic usageTotalSimOne = DataUsageQuery.getPackageUsage(ConnectivityManager.TYPE_MOBILE,period,uid,networkStatsManager,imsiSimOne);

                usageModel.setSimOneReceived(usageTotalSimOne.getForegroundRx() + usageTotalSimOne.getBackgroundRx());
                usageModel.setSimOneSent(usageTotalSimOne.getForegroundTx() + usageTotalSimOne.getBackgroundTx());

                usageModel.setName(period.getName());

                dataUsageList.add(usageModel);
            }

            // Totals are summed in bytes before formatting, so 1024 received and 1024 sent give
            // formatBytes(2048); SIM two strings are set only on dual-SIM devices.
            for (DataUsage dataUsage : dataUsageList) {
                FormattedUsage usageData = new FormattedUsage();

                usageData.setName(dataUsage.getName());

                usageData.setSimOneReceived(DataSizeFormatter.formatBytes(dataUsage.getSimOneReceived()));
                usageData.setSimOneSent(DataSizeFormatter.formatBytes(dataUsage.getSimOneSent()));
                usageData.setSimOneTotal(DataSizeFormatter.formatBytes(dataUsage.getSimOneReceived()
                        + dataUsage.getSimOneSent()));

                usageData.setWifiReceived(DataSizeFormatter.formatBytes(dataUsage.getWifiReceived()));
                usageData.setWifiSent(DataSizeFormatter.formatBytes(dataUsage.getWifiSent()));
                usageData.setWifiTotal(DataSizeFormatter.formatBytes(dataUsage.getWifiReceived()
                        + dataUsage.getWifiSent()));

                if (isDualSim) {
                    usageData.setSimTwoReceived(DataSizeFormatter.formatBytes(dataUsage.getSimTwoReceived()));
                    usageData.setSimTwoSent(DataSizeFormatter.formatBytes(dataUsage.getSimTwoSent()));
                    usageData.setSimTwoTotal(DataSizeFormatter.formatBytes(dataUsage.getSimTwoReceived()
                            + dataUsage.getSimTwoSent()));
                }

                usageDataList.add(usageData);
            }
        }
        catch (Exception e) {
            // The row is added as the last step, so any failed query or format leaves the returned
            // list empty.
            e.printStackTrace();
        }

        return usageDataList;
    }

    @Override
    public void onPreExecute() {

        Context context = contextRef.get();
        prefs = context.getSharedPreferences("MultipleSim", 0);

        // This task publishes no progress, so the bar keeps whatever value it already shows until
        // onPostExecute hides it.
        viewRef.get().<RecyclerView>findViewById(R.id.data_usage_recyclerView).setVisibility(View.GONE);
        progressBarRef.get().setVisibility(View.VISIBLE);

        super.onPreExecute();
    }

    @Override
    public void onPostExecute(List<FormattedUsage> usageDataList) {

        // If either view was released while the task ran, nothing is shown and the fields below
        // are not cleared.
        if (viewRef.get() != null && progressBarRef.get() != null) {

            viewRef.get().<RecyclerView>findViewById(R.id.data_usage_recyclerView).setVisibility(View.VISIBLE);
            progressBarRef.get().setVisibility(View.GONE);
            viewRef.get().setVisibility(View.VISIBLE);

            UsageViewBinder.bind(viewRef.get(), usageDataList);

            // After binding, these fields are no longer read, so they are dropped.
            dataUsageList = null;
            prefs = null;
        }

        super.onPostExecute(null);
    }

}
