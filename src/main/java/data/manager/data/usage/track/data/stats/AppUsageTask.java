/*
 * Builds a ranked list of per-app network usage off the UI thread and shows it in a RecyclerView.
 * onPreExecute runs first: it hides the list and the empty view, shows the progress bar and reads
 * the stored SIM subscriber IDs that loadStats later passes to NetworkStatsManager. doInBackground
 * calls loadStats through loadStatsSafely. loadStats takes a time window from PeriodBuilder, sums
 * traffic per uid, matches uids to installed apps, sorts them by bytes and fills usageList with
 * percentage text and progress. onPostExecute then either attaches an AppUsageAdapter over that
 * list or shows the empty view.
 */
package data.manager.data.usage.track.data.stats;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.manager.data.usage.track.data.adapter.AppUsageAdapter;
import data.manager.data.usage.track.data.model.AppUsageItem;
import data.manager.data.usage.track.data.model.UidTraffic;
import data.manager.data.usage.track.data.model.UsagePeriod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class AppUsageTask extends AsyncTask<Integer,Integer,List<AppUsageItem>> {

    // Context
    private final WeakReference<Context> contextRef;

    // ProgressBar
    private final WeakReference<ProgressBar> progressRef;

    // Recycler view
    private final WeakReference<RecyclerView> listRef;

    // LinearLayout view. Used as an Empty View.
    private final WeakReference<LinearLayout> emptyViewRef;

    // Shared Preference
    private SharedPreferences prefs;

    // Network stats
    private static NetworkStats stats;

    // List of AppUsageItem
    private List<AppUsageItem> appUsage;

    // List of installed app.
    // App Info retrieved by package manger
    private List<ApplicationInfo> installedApps;

    // Traffic per uid
    private Hashtable<Integer,UidTraffic> uidStats;

    // Array list of AppUsageItem
    private List<AppUsageItem> usageList,allUsage;

    // Total bytes of data usage
    private long totalBytes;

    // Selected period and SIM
    private int period,simChoice;

    // Multi-sim
    private boolean dualSim;

    // IMSI No. for SIM One
    private String imsiSimOne;

    // IMSI No. for SIM Two
    private String imsiSimTwo;

    // Class constructor
    public AppUsageTask(Context context,ProgressBar progressBar,RecyclerView listView, int period, int simID, LinearLayout emptyView) {
        // The context and views are held through weak references so the task does not keep them
        // reachable. Each later get() may return null, and every callback catches the exception
        // that follows.
        this.contextRef = new WeakReference<>(context);
        this.progressRef = new WeakReference<>(progressBar);
        this.emptyViewRef = new WeakReference<>(emptyView);
        this.listRef = new WeakReference<>(listView);
        this.period = period;
        // simID 0 and 1 pick mobile data for the first or second stored subscriber ID, 2 picks
        // Wi-Fi, and any other value falls back to the first SIM.
        this.simChoice = simID;
    }

    // Load App Network Data Usage Stats
    private void loadStats(int period, int sim) throws RemoteException {
        // Work is done only on API 23 and above. On older devices nothing is computed, usageList
        // stays null and doInBackground returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
            UsagePeriod time = null;

            if (networkStatsManager != null) {
                // Period codes map to PeriodBuilder windows: 0 last hour, 1 last 12 hours, 2
                // today, 3 yesterday, 4 week, 5 month, 6 all time. Any other code gets the
                // last-hour window, so 9 behaves like 0.
                switch(period) {
                    case 0:
                        time = PeriodBuilder.getLastHourPeriod(contextRef.get());
                        break;
                    case 1:
                        time = PeriodBuilder.getLast12HoursPeriod(contextRef.get());
                        break;
                    case 2:
                        time = PeriodBuilder.getTodayPeriod(contextRef.get());
                        break;
                    case 3:
                        time = PeriodBuilder.getYesterdayPeriod(contextRef.get());
                        break;
                    case 4:
                        time = PeriodBuilder.getWeekPeriod(contextRef.get());
                        break;
                    case 5:
                        time = PeriodBuilder.getMonthPeriod(contextRef.get());
                        break;
                    case 6:
                        time = PeriodBuilder.getAllTimePeriod(contextRef.get());
                        break;
                    default:
                        time = PeriodBuilder.getLastHourPeriod(contextRef.get());
                        break;
                }

                // Mobile queries are filtered by the subscriber ID read in onPreExecute, so that
                // method must have run first. The Wi-Fi query passes no subscriber ID.
                if (sim == 0) {
                    stats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, imsiSimOne, time.getStartTime().getTimeInMillis(), time.getEndTime().getTimeInMillis());
                } else if(sim == 1) {
                    stats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, imsiSimTwo, time.getStartTime().getTimeInMillis(), time.getEndTime().getTimeInMillis());
                } else if(sim == 2) {
                    stats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, null, time.getStartTime().getTimeInMillis(), time.getEndTime().getTimeInMillis());
                } else {
                    stats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, imsiSimOne, time.getStartTime().getTimeInMillis(), time.getEndTime().getTimeInMillis());
                }
            }

            // Initialize uidStats
            uidStats =  new Hashtable<>();

            // Folds every returned bucket into one UidTraffic per uid. Default-state bytes go to
            // the background totals and foreground-state bytes to the foreground totals. For
            // example, two default-state buckets of 500 and 200 received bytes for one uid give
            // backgroundRx 700. A bucket in any other state changes no totals, though the first
            // such bucket for a uid still creates its entry.
            if(stats != null) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                UidTraffic traffic;

                // Making Hash Table
                while(stats.hasNextBucket()) {
                    // The single Bucket object is overwritten by each call, so its values are
                    // copied into the table before the next read.
                    stats.getNextBucket(bucket);

                    // If the uidStats contains the uid
                    if(uidStats.containsKey(bucket.getUid())){
                        traffic = uidStats.get(bucket.getUid());
                        if(bucket.getState() == NetworkStats.Bucket.STATE_DEFAULT) {
                            traffic.setBackgroundRx(traffic.getBackgroundRx() + bucket.getRxBytes());
                            traffic.setBackgroundTx(traffic.getBackgroundTx() + bucket.getTxBytes());
                        } else if(bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND) {
                            traffic.setForegroundRx(traffic.getForegroundRx() + bucket.getRxBytes());
                            traffic.setForegroundTx(traffic.getForegroundTx() + bucket.getTxBytes());
                        }
                        // The same object is put back under its uid; its totals were already
                        // updated in place above.
                        uidStats.put(bucket.getUid(), traffic);
                    }
                    // First bucket for this uid
                    else {
                        traffic = new UidTraffic();
                        if(bucket.getState() == NetworkStats.Bucket.STATE_DEFAULT) {
                            traffic.setBackgroundRx(bucket.getRxBytes());
                            traffic.setBackgroundTx(bucket.getTxBytes());
                        }else if(bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND) {
                            traffic.setForegroundRx(bucket.getRxBytes());
                            traffic.setForegroundTx(bucket.getTxBytes());
                        }
                        uidStats.put(bucket.getUid(), traffic);
                    }
                }

                Log.i("App", "AppData End");
            }

            // The query result is closed once its buckets have been drained, because the uid table
            // now holds everything the rest of the method needs.
            if (null != stats) {
                stats.close();
            }

            PackageManager packageManager = contextRef.get().getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            ArrayList<ApplicationInfo> installedPackages = new ArrayList<>();
            for (ApplicationInfo packageInfo : packages) {
                // Keeps apps without FLAG_SYSTEM plus system apps with an installed update. Other
                // preinstalled apps are left out even if they used data.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    installedPackages.add(packageInfo);
                }
            }

            /**
             * Load network data usage stats for each app in the device by a process of filtering the whole data set by comparing the Uid
             */
            appUsage = new ArrayList<>();
            if(installedPackages.size() > 0) {
                for(ApplicationInfo app: installedPackages) {
                    // Only apps whose uid appeared in the stats get an item. Packages that share
                    // one uid each receive that uid's full totals, and each of them adds those
                    // totals to totalBytes.
                    if (uidStats.containsKey(app.uid)) {
                        AppUsageItem item = new AppUsageItem();
                        item.setAppName(app.loadLabel(packageManager).toString());
                        item.setUid(app.uid);
                        item.setPackageName(app.packageName);
                        // The icon is addressed as an android.resource URI built from the package
                        // name and the icon resource id.
                        item.setIconUri(Uri.parse("android.resource://" + app.packageName + "/" + app.icon));
                        // Each side goes through DataSizeFormatter.formatBytes, which shows any
                        // sum under 1024 bytes as "0 MB".
                        item.setBackgroundUsageText(DataSizeFormatter.formatBytes(uidStats.get(app.uid).getBackgroundRx() + uidStats.get(app.uid).getBackgroundTx()));
                        item.setForegroundUsageText(DataSizeFormatter.formatBytes(uidStats.get(app.uid).getForegroundRx() + uidStats.get(app.uid).getForegroundTx()));
                        item.setTotalBytes(uidStats.get(app.uid).getForegroundTx() + uidStats.get(app.uid).getBackgroundRx() + uidStats.get(app.uid).getBackgroundTx() + uidStats.get(app.uid).getForegroundRx());
                        // totalBytes sums only the listed apps, so the percentages below are
                        // shares of their traffic rather than of all device traffic.
                        totalBytes += item.getTotalBytes();
                        appUsage.add(item);
                    }
                }
            }

            // Sorting of app network usage details based on total bytes
            if(appUsage != null && appUsage.size() > 0){

                // The arguments are swapped in the comparison to sort largest first; totals of 300
                // and 900 come out as 900, 300.
                Collections.sort(appUsage, new Comparator<AppUsageItem>() {
                    @Override
                    public int compare(AppUsageItem app1, AppUsageItem app2) {
                        return Long.valueOf(app2.getTotalBytes()).compareTo(app1.getTotalBytes());
                    }
                });

                /**
                 * Filtering of app network usage details and find the app usage percentage
                 */
                usageList = new ArrayList<>();
                int usagePercentage = 0;
                // After the descending sort the first item holds the largest total. Progress is
                // scaled against it, so the top app's bar reads 100.
                long maxValue = appUsage.get(0).getTotalBytes();
                for(AppUsageItem model: appUsage) {

                    /**
                     * Find the percentage of app data usage
                     */
                    if (totalBytes != 0) {
                        // The share is integer-truncated; 250 bytes out of 1000 gives 25.
                        usagePercentage = (int) ((model.getTotalBytes() * 100) / totalBytes);
                    }
                    /**
                     * Find the percentage of app data usage for the progress bar
                     */
                    if(model.getTotalBytes() == 0) {
                        model.setPercentageText("0 %");
                    } else if (usagePercentage < 1) {
                        model.setProgress(1);
                        model.setPercentageText("< 1 %");
                    } else {
                        if (maxValue !=0) {
                            // The bar is relative to the top app: 250 bytes against a top app of
                            // 500 gives progress 50, while the text still shows the share of
                            // totalBytes.
                            model.setProgress((int) ((model.getTotalBytes() * 100) / maxValue));
                        }
                        model.setPercentageText(Integer.toString(usagePercentage) + " %");
                    }

                    // usageList keeps the descending order, and that order is what the adapter
                    // displays.
                    usageList.add(model);
                }
            }
        }
    }

    // Safely load Network Data Usage Stats
    // with exception
    private void loadStatsSafely(int period,int simID) {
        // Every exception from loadStats is swallowed. usageList is then left as far as it got,
        // and it is null if the failure came before the ranking step.
        try {
            loadStats(period,simID);
        } catch (Exception e) {
        }
    }


    // Doing process in background
    @Override
    public List<AppUsageItem> doInBackground(Integer... integers) {
        try{
            // A null context makes this throw, and the catch below then leaves usageList null.
            PackageManager packageManager = contextRef.get().getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            installedApps = new ArrayList<>();
            for (ApplicationInfo packageInfo : packages) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    installedApps.add(packageInfo);
                }
            }
            allUsage = new ArrayList<>();
            // The query uses the period and SIM choice given to the constructor.
            loadStatsSafely(period,simChoice);
        }catch (Exception e){
        }

        // Returns null when the ranking step was never reached: below API 23, when no listed app
        // had traffic, or after an early exception. onPostExecute treats null like an empty list.
        return usageList;
    }

    // Post execution of the main task
    @Override
    public void onPostExecute(List<AppUsageItem> models) {
        try {
            // If the context was collected, contextRef.get() is null, the call throws, and the
            // catch skips all view updates.
            if(contextRef.get().getApplicationContext() != null){
                progressRef.get().setVisibility(View.GONE);
                if(models != null && models.size() > 0){
                    // The empty view is touched only on API 23 and above; below that it stays
                    // hidden, as onPreExecute left it.
                    if (Build.VERSION.SDK_INT > 22) {
                        emptyViewRef.get().setVisibility(View.GONE);
                    }
                    listRef.get().setVisibility(View.VISIBLE);
                    AppUsageAdapter adapter = new AppUsageAdapter(contextRef.get(), models);
                    // The adapter is created anew on each run, so the list shows exactly this
                    // task's result.
                    listRef.get().setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    listRef.get().setLayoutManager(layoutManager);
                    listRef.get().setItemAnimator(new DefaultItemAnimator());
                    progressRef.get().setVisibility(View.GONE);
                }else{
                    // Reached for both a null and an empty result.
                    if (Build.VERSION.SDK_INT > 22) {
                        emptyViewRef.get().setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
        }

        super.onPostExecute(models);
    }


    // Work to be done
    // Before execution of Asynchronous Task
    @Override
    public void onPreExecute() {
        try{
            // Runs on the UI thread before doInBackground, so the list and empty view are hidden
            // while the query runs.
            emptyViewRef.get().setVisibility(View.GONE);

            // Subscriber IDs come from the "MultipleSim" preferences. A missing key yields null,
            // and that null is passed to querySummary for mobile queries.
            prefs = contextRef.get().getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
            dualSim = prefs.getBoolean("IsDualSim",false);
            imsiSimOne = prefs.getString("ImsiSimOne",null);
            imsiSimTwo = prefs.getString("ImsiSimTwo",null);

            listRef.get().setVisibility(View.GONE);
            progressRef.get().setVisibility(View.VISIBLE);

        }catch (Exception e){}

        super.onPreExecute();
    }

}
