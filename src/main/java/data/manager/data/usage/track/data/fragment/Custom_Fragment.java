/*
 * Lets the user pick a start day and an end day, checks them, and loads data usage for that one
 * range on a background task, then lists the result in a RecyclerView. The date fields and their
 * icons open date pickers whose listeners fill startCalendar and endCalendar. The get-usage button
 * runs isInputValid; on success it wraps the range in a single UsagePeriod and starts
 * UsageLoadTask, and on failure it shows the collected messages in the error card. The task reads
 * SIM settings from the "MultipleSim" preferences and queries either one app's usage, when a
 * nonzero PackageId argument is given, or device totals for Wi-Fi and one or two SIMs. It then
 * hands the summaries to showUsageList, and onDestroy cancels the latest task.
 */
package data.manager.data.usage.track.data.fragment;

import android.app.DatePickerDialog;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.adapter.SimWifiUsageAdapter;
import data.manager.data.usage.track.data.stats.DataUsageQuery;
import data.manager.data.usage.track.data.model.DataUsage;
import data.manager.data.usage.track.data.model.UsagePeriod;
import data.manager.data.usage.track.data.model.UidTraffic;
import data.manager.data.usage.track.data.model.UsageTotals;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Custom data usage fragment
public class Custom_Fragment extends Fragment {

    /**
     * Both listeners are created once in setupDatePickers and reused by every dialog opened for
     * the matching field.
     */
    DatePickerDialog.OnDateSetListener startDateListener,endDateListener;
    public UsageLoadTask usageTask;
    public ProgressBar progressBar;
    public Calendar startCalendar, endCalendar;
    public DatePickerDialog dp;
    public LinearLayout cardView;
    public TextView txtErrors,txt_start_date,txt_end_date;

    /**
     * Rebuilt by each isInputValid call; holds the line-separated messages that the button handler
     * copies into txtErrors when validation fails.
     */
    public StringBuilder stringBuilder;
    /**
     * Pattern gives the day, a short month name and a four-digit year; used for both date labels
     * and for the range title built from the two dates.
     */
    public DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    public View view;
    public UsagePeriod usageRecord;
    public List<UsagePeriod> list;
    private LinearLayout li_get_data_usage;
    private  LinearLayout li_cal_end_date, li_cal_start_date;
    /**
     * Collects a message for every failed check instead of stopping at the first, so a missing
     * start and a missing end both appear. Returns false if any check failed. The caller reads
     * stringBuilder afterwards, so it must be filled by this same call.
     */
    public boolean isInputValid() {
        boolean isInputValid = true;
        stringBuilder = new StringBuilder();
        if (startCalendar == null) {
            stringBuilder.append(getResources().getString(R.string.validity_please_enter_valid_start_date));
            // Both branches append the platform line separator; System.lineSeparator needs API 19,
            // and older versions read the same value from the system property.
            if (Build.VERSION.SDK_INT >= 19) {
                stringBuilder.append(System.lineSeparator());
            } else {
                stringBuilder.append(System.getProperty("line.separator"));
            }
            isInputValid = false;
        }
        if (endCalendar == null) {
            stringBuilder.append(getResources().getString(R.string.validity_please_enter_valid_end_date));
            if (Build.VERSION.SDK_INT >= 19) {
                stringBuilder.append(System.lineSeparator());
            } else {
                stringBuilder.append(System.getProperty("line.separator"));
            }
            isInputValid = false;
        }
        // Order is only compared when both dates exist, since compareTo on a null calendar would
        // throw.
        if (startCalendar != null && endCalendar != null) {

            // compareTo compares the two instants in milliseconds, and a positive result means
            // start lies after end. Picking the same day for both passes, because the listeners
            // set start to 00:01 and end to 23:59, so start comes first. Start on day 10 and end
            // on day 5 of the same month is positive, and the ordering message is added.
            int compare = startCalendar.compareTo(endCalendar);

            if (compare == 0) {
                stringBuilder.append(getResources().getString(R.string.validity_start_date_and_end_date_should_not_be_equal));
                if (Build.VERSION.SDK_INT >= 19) {
                    stringBuilder.append(System.lineSeparator());
                } else {
                    stringBuilder.append(System.getProperty("line.separator"));
                }
                isInputValid = false;
            } else if (compare == 1) {
                stringBuilder.append(getResources().getString(R.string.validity_end_date_should_not_be_greater_than_start_date));
                if (Build.VERSION.SDK_INT >= 19) {
                    stringBuilder.append(System.lineSeparator());
                } else {
                    stringBuilder.append(System.getProperty("line.separator"));
                }
                isInputValid = false;
            }
        }

        return isInputValid;
    }

    /**
     * Runs the usage queries off the main thread. The view, context and progress bar are held
     * through weak references, so the pending task does not keep them reachable. records must hold
     * at least one period.
     */
    private static class UsageLoadTask extends AsyncTask<Integer, Integer, List<DataUsage>> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<View> viewRef;
        private final WeakReference<ProgressBar> progressRef;
        /**
         * Periods to query; the per-app branch reads only the first one.
         */
        private List<UsagePeriod> records;
        /**
         * Loaded in onPreExecute on the main thread and read in doInBackground, so onPreExecute
         * must run first.
         */
        private SharedPreferences prefs;
        /**
         * summary and totals are scratch fields overwritten for each period. Every period still
         * gets its own new DataUsage, so list entries never share an object.
         */
        private DataUsage summary;
        private UsageTotals totals;
        private Boolean dualSim;
        private String imsiSimOne;
        private String imsiSimTwo;
        /**
         * Zero selects device-wide totals; any other value is passed on to
         * DataUsageQuery.getPackageUsage.
         */
        private int packageId;

        UsageLoadTask(View view, Context context, ProgressBar progressBar, List<UsagePeriod> records, int packageId) {
            contextRef = new WeakReference<>(context);
            viewRef = new WeakReference<>(view);
            progressRef = new WeakReference<>(progressBar);
            this.records = records;
            this.packageId = packageId;

        }

        /**
         * Runs on the main thread before doInBackground: loads the SIM preferences and swaps the
         * result container for the progress bar.
         */
        @Override
        public void onPreExecute() {
            prefs = contextRef.get().getSharedPreferences("MultipleSim", 0);
            ((LinearLayout) viewRef.get().findViewById(R.id.containerRelativeLayout)).setVisibility(View.GONE);
            progressRef.get().setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Builds one DataUsage per period. The SIM flags are read from preferences on every run,
         * so a change in dual-SIM state applies to the next load.
         */
        @Override
        public List<DataUsage> doInBackground(Integer... params) {

            int i;
            dualSim = prefs.getBoolean("IsDualSim", false);
            imsiSimOne = prefs.getString("ImsiSimOne", null);
            imsiSimTwo = prefs.getString("ImsiSimTwo", null);
            // NetworkStatsManager exists from API 23 (M). Below that this returns null instead of
            // a list, and onPostExecute passes that null on to showUsageList.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return null;

            NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);

            List<DataUsage> summaries = new ArrayList<>();

            // Any exception in the queries is caught below, so the list returned holds only the
            // summaries added before the failure. If the second of three periods throws, one
            // summary comes back.
            int size = records.size();
            try {
                // Nonzero packageId builds one per-app summary for the first period.
                if (packageId != 0) {
                    // Copies the start, end and title of the first period into a new record that
                    // each per-app query receives.
                    UsagePeriod record = new UsagePeriod();
                    record.setStart(records.get(0).getStart());
                    record.setEnd(records.get(0).getEnd());
                    record.setTitle(records.get(0).getTitle());

                    // Both branches make the same Wi-Fi and SIM one queries; the dual-SIM branch
                    // adds a third query with imsiSimTwo. Network type argument 1 with a null
                    // subscriber fills the Wi-Fi fields, and 0 with an IMSI fills that SIM's
                    // fields.
                    if (dualSim) {
                        summary = new DataUsage();
                        UidTraffic mobileTotal = DataUsageQuery.getPackageUsage(1, record, packageId, networkStatsManager, null);
                        // Each total adds the foreground and background counters, for example 100
                        // foreground rx plus 400 background rx gives 500 received.
                        summary.setWifiReceived(mobileTotal.getForegroundRx() + mobileTotal.getBackgroundRx());
                        summary.setWifiSent(mobileTotal.getForegroundTx() + mobileTotal.getBackgroundTx());
                        UidTraffic simOneMobileTotal = DataUsageQuery.getPackageUsage(0, record, packageId, networkStatsManager, imsiSimOne);
                        summary.setSimOneReceived(simOneMobileTotal.getForegroundRx() + simOneMobileTotal.getBackgroundRx());
                        summary.setSimOneSent(simOneMobileTotal.getForegroundTx() + simOneMobileTotal.getBackgroundTx());
                        UidTraffic simTwoMobileTotal = DataUsageQuery.getPackageUsage(0, record, packageId, networkStatsManager, imsiSimTwo);
                        summary.setSimTwoReceived(simTwoMobileTotal.getForegroundRx() + simTwoMobileTotal.getBackgroundRx());
                        summary.setSimTwoSent(simTwoMobileTotal.getForegroundTx() + simTwoMobileTotal.getBackgroundTx());
                        summary.setName(record.getTitle());
                        summaries.add(summary);

                    } else {
                        // Single SIM: the SIM two fields of this DataUsage are never set.
                        summary = new DataUsage();
                        UidTraffic mobileTotal = DataUsageQuery.getPackageUsage(1, record, packageId, networkStatsManager, null);
                        summary.setWifiReceived(mobileTotal.getForegroundRx() + mobileTotal.getBackgroundRx());
                        summary.setWifiSent(mobileTotal.getForegroundTx() + mobileTotal.getBackgroundTx());
                        UidTraffic simOneMobileTotal = DataUsageQuery.getPackageUsage(0, record, packageId, networkStatsManager, imsiSimOne);
                        summary.setSimOneReceived(simOneMobileTotal.getForegroundRx() + simOneMobileTotal.getBackgroundRx());
                        summary.setSimOneSent(simOneMobileTotal.getForegroundTx() + simOneMobileTotal.getBackgroundTx());
                        summary.setName(record.getTitle());
                        summaries.add(summary);
                    }

                } else {
                    // packageId 0 builds device-wide totals, one summary per period, from the
                    // received and sent byte counts each query returns.
                    if (dualSim) {

                        for (i = 0; i < size; i++) {

                            summary = new DataUsage();
                            totals = DataUsageQuery.getWifiUsage(records.get(i).getStart(), records.get(i).getEnd(), networkStatsManager);
                            summary.setWifiReceived(totals.getRxBytes());
                            summary.setWifiSent(totals.getTxBytes());
                            totals = DataUsageQuery.getMobileUsage(records.get(i).getStart(), records.get(i).getEnd(), imsiSimOne, networkStatsManager);
                            summary.setSimOneReceived(totals.getRxBytes());
                            summary.setSimOneSent(totals.getTxBytes());
                            totals = DataUsageQuery.getMobileUsage(records.get(i).getStart(), records.get(i).getEnd(), imsiSimTwo, networkStatsManager);
                            summary.setSimTwoReceived(totals.getRxBytes());
                            summary.setSimTwoSent(totals.getTxBytes());
                            summary.setName(records.get(i).getTitle());
                            summaries.add(summary);
                        }

                    } else {
                        // Same as the dual-SIM loop without the imsiSimTwo query.
                        for (i = 0; i < size; i++) {

                            summary = new DataUsage();
                            totals = DataUsageQuery.getWifiUsage(records.get(i).getStart(), records.get(i).getEnd(), networkStatsManager);
                            summary.setWifiReceived(totals.getRxBytes());
                            summary.setWifiSent(totals.getTxBytes());
                            totals = DataUsageQuery.getMobileUsage(records.get(i).getStart(), records.get(i).getEnd(), imsiSimOne, networkStatsManager);
                            summary.setSimOneReceived(totals.getRxBytes());
                            summary.setSimOneSent(totals.getTxBytes());
                            summary.setName(records.get(i).getTitle());
                            summaries.add(summary);
                        }

                    }
                }
            } catch (Exception e) {
                // Only logged; execution falls through and returns whatever summaries were
                // collected.
                e.printStackTrace();
            }
            return summaries;
        }

        /**
         * Runs on the main thread after doInBackground. If the view has been collected nothing is
         * shown; otherwise the container is revealed again and filled from summaryList.
         */
        @Override
        public void onPostExecute(List<DataUsage> summaryList) {
            if (viewRef.get() != null) {
                ((LinearLayout) viewRef.get().findViewById(R.id.containerRelativeLayout)).setVisibility(View.VISIBLE);
                showUsageList(viewRef.get(), summaryList);
                progressRef.get().setVisibility(View.GONE);
            }

            super.onPostExecute(summaryList);
        }
    }


    /**
     * Wires the two date fields and their icons to date pickers. The start listener pins the time
     * to 00:01 and the end listener to 23:59, so a range within one day still starts before it
     * ends and passes isInputValid. Every dialog opens at the day held in c, captured when this
     * method ran, not at the last picked date.
     */
    private void setupDatePickers() {
        final Calendar c = Calendar.getInstance();


        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Each pick replaces the calendar with a new one. Seconds and milliseconds keep
                // their values from the moment of the pick.
                startCalendar= Calendar.getInstance();
                startCalendar.set(Calendar.YEAR, year);
                startCalendar.set(Calendar.MONTH, month);
                startCalendar.set(Calendar.DAY_OF_MONTH, day);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 1);
                txt_start_date.setText(dateFormat.format(startCalendar.getTime()));
            }
        };
        txt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(getActivity(), startDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        li_cal_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(getActivity(), startDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                endCalendar= Calendar.getInstance();
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, month);
                endCalendar.set(Calendar.DAY_OF_MONTH, day);
                endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endCalendar.set(Calendar.MINUTE, 59);
                txt_end_date.setText(dateFormat.format(endCalendar.getTime()));

            }
        };
        txt_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(getActivity(), endDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        li_cal_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same dialog as the text field does; this one is also kept in dp.
                dp = new DatePickerDialog(getActivity(), endDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });

    }

    /**
     * Must run before setupDatePickers, which attaches listeners to the views found here.
     */
    private void bindViews(View view) {

        txt_start_date = (TextView) view.findViewById(R.id.txt_start_date);
        progressBar = (ProgressBar) view.findViewById(R.id.dataUsageMProgressBar);
        li_get_data_usage = (LinearLayout) view.findViewById(R.id.li_get_data_usage);
        txt_end_date = (TextView) view.findViewById(R.id.txt_end_date);
        cardView = (LinearLayout) view.findViewById(R.id.errorsCardView);
        txtErrors = (TextView) view.findViewById(R.id.txtErrors);

        li_cal_start_date = (LinearLayout) view.findViewById(R.id.li_cal_start_date);

        li_cal_end_date = (LinearLayout) view.findViewById(R.id.li_cal_end_date);
    }

    /**
     * Static, so the task can call it without a reference to the fragment. Builds a new adapter on
     * each call and does nothing if the view or its context is null.
     */
    public static void showUsageList(View view, List<DataUsage> summaries) {

        if (view != null && view.getContext() != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.data_usage_recyclerView);
            SimWifiUsageAdapter usageAdapter = new SimWifiUsageAdapter(view.getContext(), summaries);
            // Reads the dual-SIM flag and SIM names from the "MultipleSim" preferences; a missing
            // name keeps the adapter's own default.
            SharedPreferences simPrefs = view.getContext().getSharedPreferences("MultipleSim", 0);
            usageAdapter.dualSimEnabled = simPrefs.getBoolean("IsDualSim", false);
            usageAdapter.sim1Name = simPrefs.getString("SimOneName", usageAdapter.sim1Name);
            usageAdapter.sim2Name = simPrefs.getString("SimTwoName", usageAdapter.sim2Name);
            recyclerView.setAdapter(usageAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

        }
    }

    /**
     * Inflates the layout, binds the views, sets up the pickers and attaches the button handler.
     * Any exception during setup is only logged, and the view field is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_custom_data_usage, container, false);
            bindViews(view);
            setupDatePickers();

            li_get_data_usage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isInputValid fills stringBuilder, which the else branch reads.
                    if (isInputValid()) {

                        cardView.setVisibility(View.GONE);

                        // Builds a new one-element list on each tap from the current calendars.
                        list = new ArrayList<>();
                        usageRecord = new UsagePeriod();
                        usageRecord.setStart(startCalendar);
                        usageRecord.setEnd(endCalendar);
                        usageRecord.setTitle(dateFormat.format(startCalendar.getTime()) + " To " + dateFormat.format(endCalendar.getTime()));
                        list.add(usageRecord);

                        // PackageId defaults to 0, which makes the task query device-wide totals;
                        // without arguments 0 is passed directly. The application context is
                        // passed rather than the activity. Each tap replaces usageTask, so
                        // onDestroy cancels only the most recent task.
                        if(getArguments() != null) {
                            usageTask = new UsageLoadTask(view, getActivity().getApplicationContext(), progressBar, list,  getArguments().getInt("PackageId",0));
                            usageTask.execute();
                        }
                        else {
                            usageTask = new UsageLoadTask(view, getActivity().getApplicationContext(), progressBar, list,  0);
                            usageTask.execute();
                        }

                    } else {
                        // On failure the error card shows every collected message and no task
                        // starts.
                        cardView.setVisibility(View.VISIBLE);
                        txtErrors.setText(stringBuilder);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }




    /**
     * cancel(true) may interrupt the running work, and AsyncTask then calls onCancelled instead of
     * onPostExecute, so the list is not filled. The picked dates are cleared as well.
     */
    @Override
    public void onDestroy() {
        if (usageTask != null) {
            usageTask.cancel(true);
            usageTask = null;
        }
        startCalendar = null;
        endCalendar = null;
        super.onDestroy();
    }
}
