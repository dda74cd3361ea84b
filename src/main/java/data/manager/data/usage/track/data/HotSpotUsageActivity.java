/*
 * Shows mobile and Wi-Fi data totals for a chosen time window, with an ad banner and a menu of
 * consent, contact, privacy, rate and share actions. onCreate sets up the toolbar and ad, then
 * fills a spinner with seven period labels. Each selection starts a UsageLoaderTask with that
 * spinner position. The task reads SIM subscriber IDs from the MultipleSim preferences and asks
 * NetworkStatsManager for summaries over the period. It sums bytes outside the tethering UID and
 * returns a UsageTotals to the UI thread, which writes formatted received, sent and total sizes
 * into three TextViews.
 */
package data.manager.data.usage.track.data;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import data.manager.data.usage.track.data.stats.DataSizeFormatter;
import data.manager.data.usage.track.data.stats.PeriodBuilder;
import data.manager.data.usage.track.data.stats.PermissionHelper;
import data.manager.data.usage.track.data.model.UsagePeriod;
import data.manager.data.usage.track.data.model.UsageTotals;
import data.manager.data.usage.track.data.radiants.ChangeConsent_Activity;
import data.manager.data.usage.track.data.radiants.Privacy_Policy_activity;
import data.manager.data.usage.track.data.radiants.TheRadiantAppsLLC_Const;

import java.lang.ref.WeakReference;

/**
 * The views the loader writes into are bound in onCreate before the spinner listener is set,
 * because each task takes its view references when it is created.
 */
public class HotSpotUsageActivity extends AppCompatActivity {
    /**
     * Holds the most recent RemoteException caught by a UsageLoaderTask. Because it is static,
     * every activity instance and task shares it, and each new failure overwrites it.
     */
    public static RemoteException lastRemoteException;

    RelativeLayout layout;
    SharedPreferences spref;

    Context context;
    Toolbar animtoolbar;

    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads. onCreate attaches this
     * bundle only when ads_const is non-zero.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Converts the screen width from pixels to density-independent units, since the adaptive
     * banner API takes dp. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // The int cast drops the fraction, so 411.43 becomes 411.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Read from the pref_ads preferences in onCreate, with a default of 0. A value of 0 sends a
     * default ad request, and any other value sends a non-personalized one.
     */
    int ads_const;
    public ProgressBar progressbar;
    int ad_code;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This is the toolbar's up arrow, which onCreate enables. It closes the screen rather
            // than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;


            case R.id.change_consent:
                Intent change_consent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                // With CLEAR_TOP, if a consent screen is already in the task, the activities above
                // it are removed instead of stacking a second copy.
                change_consent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(change_consent);
                return true;
            case R.id.contact:

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle mail.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");

                // If no app can take the chooser, the exception is swallowed. The menu item still
                // reports as handled and the user sees nothing.
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {

                }

                return true;

            case R.id.privacy:
                Intent i = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;

            case R.id.rate:
                // Rate and Share both check isOnline first and show a toast instead when there is
                // no active network.
                if (isOnline()) {
                    Intent rateintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    rateintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK opens the store page in its own task, separate from this activity's
                    // back stack.
                    rateintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateintent);
                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }


                return true;


            case R.id.share:

                if (isOnline()) {

                    Intent share_intent = new Intent(Intent.ACTION_SEND);
                    share_intent.setType("text/plain");
                    String app_url = "Hi! I'm using a Data Manager & Data Usage Application. Check it out:" + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    share_intent.putExtra(Intent.EXTRA_TEXT, app_url);
                    share_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(Intent.createChooser(share_intent, "Share with Friends"));

                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT)
                            .show();
                }


                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true when the default network is connected or still connecting. A link that is only
     * connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which the null check below turns into
        // false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Its position, 0 to 6, becomes the period index of each UsageLoaderTask.
     */
    public Spinner spinner;


    TextView txt_received, txt_sent, txt_total;


    /**
     * Static so that it holds no implicit reference to the activity. It holds the context and
     * views only through WeakReferences, so a task that outlives the screen does not keep the
     * views alive. The default AsyncTask executor runs tasks one at a time, so rapid spinner
     * changes finish in selection order.
     */
    private static class UsageLoaderTask extends AsyncTask<Void, Void, UsageTotals> {
        private final WeakReference<Context> contextRef;
        private WeakReference<TextView> receivedViewRef;
        private WeakReference<TextView> sentViewRef;
        private WeakReference<TextView> totalViewRef;
        private final WeakReference<ProgressBar> progressBarRef;
        /**
         * Must line up with the order of the spinner labels: 0 last hour, 1 last 12 hours, 2
         * today, 3 yesterday, 4 week, 5 month, 6 all time.
         */
        private int periodIndex;

        UsageLoaderTask(Context context, TextView receivedView, TextView sentView, TextView totalView, ProgressBar progressBar, int periodIndex) {
            this.contextRef = new WeakReference<>(context);
            this.receivedViewRef = new WeakReference<>(receivedView);
            this.sentViewRef = new WeakReference<>(sentView);
            this.totalViewRef = new WeakReference<>(totalView);
            this.progressBarRef = new WeakReference<>(progressBar);
            this.periodIndex = periodIndex;
        }

        @Override
        public UsageTotals doInBackground(Void... voids) {
            UsageTotals totals = new UsageTotals();

            try {
                // If the context has been collected, get() returns null. The NullPointerException
                // is then caught by the outer catch, and the task returns an empty model.
                SharedPreferences pref = this.contextRef.get().getSharedPreferences("MultipleSim", 0);
                boolean dualSim = pref.getBoolean("IsDualSim", false);
                String imsiSimOne = pref.getString("ImsiSimOne", null);
                String imsiSimTwo = pref.getString("ImsiSimTwo", null);
                // NetworkStatsManager needs API 23. On older devices the whole block is skipped,
                // and the fresh UsageTotals is returned unchanged.
                if (Build.VERSION.SDK_INT >= 23) {
                    NetworkStatsManager nStatsManager = (NetworkStatsManager) this.contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
                    UsagePeriod period = new UsagePeriod();
                    // An index outside 0 to 6 matches no case and keeps the default UsagePeriod.
                    switch (this.periodIndex) {
                        case 0:
                            period = PeriodBuilder.getLastHourPeriod(this.contextRef.get());
                            break;

                        case 1:
                            period = PeriodBuilder.getLast12HoursPeriod(this.contextRef.get());
                            break;

                        case 2:
                            period = PeriodBuilder.getTodayPeriod(this.contextRef.get());
                            break;

                        case 3:
                            period = PeriodBuilder.getYesterdayPeriod(this.contextRef.get());
                            break;

                        case 4:
                            period = PeriodBuilder.getWeekPeriod(this.contextRef.get());
                            break;

                        case 5:
                            period = PeriodBuilder.getMonthPeriod(this.contextRef.get());
                            break;

                        case 6:
                            period = PeriodBuilder.getAllTimePeriod(this.contextRef.get());
                            break;

                    }

                    try {
                        // Single-SIM path: a mobile summary for the first SIM's
                        // subscriber ID is added to a Wi-Fi summary, which takes no
                        // subscriber ID.
                        if (!dualSim) {
                            assert nStatsManager != null;
                            // A RemoteException from this first query skips every branch below and
                            // lands in the outer handler, which zeroes both counts.
                            NetworkStats mobileStats = nStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, imsiSimOne, period.getStart().getTimeInMillis(), period.getEnd().getTimeInMillis());
                            try {
                                // If only the Wi-Fi query fails, the catch below still reports the
                                // mobile totals from mobileStats.
                                NetworkStats wifiStats = nStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, null, period.getStart().getTimeInMillis(), period.getEnd().getTimeInMillis());
                                long txBytes = 0L;
                                long rxBytes = 0L;

                                if (mobileStats != null) {
                                    // One Bucket object is reused for every getNextBucket call,
                                    // which refills it in place. The totals therefore have to be
                                    // added before the next call.
                                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                    while (mobileStats.hasNextBucket()) {
                                        mobileStats.getNextBucket(bucket);
                                        if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                            txBytes += bucket.getTxBytes();
                                            rxBytes += bucket.getRxBytes();
                                        }
                                    }
                                }
                                if (wifiStats != null) {
                                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                    while (wifiStats.hasNextBucket()) {
                                        wifiStats.getNextBucket(bucket);
                                        if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                            txBytes += bucket.getTxBytes();
                                            rxBytes += bucket.getRxBytes();
                                        }
                                    }
                                }
                                // Closing each NetworkStats releases its resources. It happens
                                // only after both loops have fully drained the buckets.
                                if (mobileStats != null)
                                    mobileStats.close();
                                if (wifiStats != null)
                                    wifiStats.close();
                                // For example, mobile buckets of 3,000 rx and 1,000 tx plus Wi-Fi
                                // buckets of 5,000 rx and 2,000 tx store 8,000 received and 3,000
                                // sent.
                                totals.setReceived(rxBytes);
                                totals.setSent(txBytes);
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                                long txBytes = 0L;
                                long rxBytes = 0L;
                                if (mobileStats != null) {
                                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                    while (mobileStats.hasNextBucket()) {
                                        mobileStats.getNextBucket(bucket);
                                        if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                            txBytes += bucket.getTxBytes();
                                            rxBytes += bucket.getRxBytes();
                                        }
                                    }
                                }
                                if (mobileStats != null)
                                    mobileStats.close();
                                totals.setReceived(rxBytes);
                                totals.setSent(txBytes);
                            }
                            // Returns early so the dual-SIM code below runs only when IsDualSim is
                            // true.
                            return totals;
                        }

                        assert nStatsManager != null;
                        // Dual-SIM path: separate mobile summaries are taken for imsiSimOne and
                        // imsiSimTwo, and their buckets are summed together.
                        NetworkStats simOneStats = nStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, imsiSimOne, period.getStart().getTimeInMillis(), period.getEnd().getTimeInMillis());
                        NetworkStats simTwoStats;
                        try {
                            simTwoStats = nStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, imsiSimTwo, period.getStart().getTimeInMillis(), period.getEnd().getTimeInMillis());
                        } catch (RemoteException remoteException) {
                            HotSpotUsageActivity.lastRemoteException = remoteException;
                            HotSpotUsageActivity.lastRemoteException.printStackTrace();
                            long txBytes = 0L;
                            long rxBytes = 0L;
                            if (simOneStats != null) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                while (simOneStats.hasNextBucket()) {
                                    simOneStats.getNextBucket(bucket);
                                    if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                        txBytes += bucket.getTxBytes();
                                        rxBytes += bucket.getRxBytes();
                                    }
                                }
                            }
                            if (simOneStats != null)
                                simOneStats.close();
                            totals.setReceived(rxBytes);
                            totals.setSent(txBytes);
                            return totals;
                        }
                        // The Wi-Fi summary is added to both SIMs' summaries; if it
                        // fails, the two SIMs are still summed.
                        NetworkStats wifiStats = null;
                        try {
                            wifiStats = nStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, null, period.getStart().getTimeInMillis(), period.getEnd().getTimeInMillis());
                        } catch (RemoteException remoteException) {
                            remoteException.printStackTrace();
                        }
                        {
                            long txBytes = 0L;
                            long rxBytes = 0L;
                            if (simOneStats != null) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                while (simOneStats.hasNextBucket()) {
                                    simOneStats.getNextBucket(bucket);
                                    if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                        txBytes += bucket.getTxBytes();
                                        rxBytes += bucket.getRxBytes();
                                    }
                                }
                            }
                            if (simTwoStats != null) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                while (simTwoStats.hasNextBucket()) {
                                    simTwoStats.getNextBucket(bucket);
                                    if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                        txBytes += bucket.getTxBytes();
                                        rxBytes += bucket.getRxBytes();
                                    }
                                }
                            }
                            if (wifiStats != null) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                while (wifiStats.hasNextBucket()) {
                                    wifiStats.getNextBucket(bucket);
                                    if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                        txBytes += bucket.getTxBytes();
                                        rxBytes += bucket.getRxBytes();
                                    }
                                }
                                wifiStats.close();
                            }
                            if (simOneStats != null)
                                simOneStats.close();
                            if (simTwoStats != null)
                                simTwoStats.close();
                            totals.setReceived(rxBytes);
                            totals.setSent(txBytes);
                        }
                    } catch (RemoteException remoteException) {
                        HotSpotUsageActivity.lastRemoteException = remoteException;
                        HotSpotUsageActivity.lastRemoteException.printStackTrace();
                        totals.setReceived(0L);
                        totals.setSent(0L);
                    }

                }
            } catch (Exception exception) {

            }

            // Below API 23, or after an Exception swallowed by the outer catch, this returns the
            // model with whatever values were set before that point.
            return totals;
        }

        @Override
        public void onPostExecute(UsageTotals result) {
            try {
                // The views are updated only if the progress bar and all three TextViews are still
                // reachable. Total is received plus sent, so 8,000 received and 3,000 sent format
                // as 11,000 bytes. The progress bar is hidden.
                if (this.progressBarRef.get() != null && this.receivedViewRef.get() != null && this.sentViewRef.get() != null && this.totalViewRef.get() != null) {
                    this.progressBarRef.get().setVisibility(View.GONE);
                    this.receivedViewRef.get().setText(DataSizeFormatter.formatBytes(result.getReceived()));
                    this.sentViewRef.get().setText(DataSizeFormatter.formatBytes(result.getSent()));
                    this.totalViewRef.get().setText(DataSizeFormatter.formatBytes(result.getReceived() + result.getSent()));
                }
            } catch (Exception exception) {
            }
            // The try block swallows any exception from formatting or setText, so a failed update
            // leaves the earlier text and the progress bar as they were.
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread before doInBackground and shows the progress bar while the query
         * runs.
         */
        @Override
        public void onPreExecute() {
            this.progressBarRef.get().setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawing the status bar background and clearing translucency lets setStatusBarColor take
        // effect. That method exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar2));
        }
        setContentView(R.layout.activity_hot_spot_usage);
        context = this;
        animtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(animtoolbar);
        // These calls show the up arrow that onOptionsItemSelected handles as android.R.id.home.
        // They need the toolbar set as the support action bar first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        spref = getSharedPreferences("pref_ads", 0);
        ads_const = spref.getInt("ads_const", 0);

        layout = (RelativeLayout) findViewById(R.id.adView);

        // Nothing is added to the layout while the ad flag is off. Otherwise a medium-rectangle
        // AdView is added and loaded.
        if (TheRadiantAppsLLC_Const.isActive_adMob) {
            if (ads_const == 0) {

                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } else {


                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                // The only difference from the branch above is the non-personalized extras bundle.
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                adView.loadAd(adRequest);
            }
        }
        // Runs before the spinner is wired, so the permission flag is stored before the first
        // usage query starts.
        initTrafficTracking();

        try {
            this.txt_received = ((TextView) findViewById(R.id.txt_received));
            this.txt_sent = ((TextView) findViewById(R.id.txt_sent));
            this.txt_total = ((TextView) findViewById(R.id.txt_total));
            this.spinner = (Spinner) findViewById(R.id.spinner);
            this.progressbar = ((ProgressBar) findViewById(R.id.dataUsageMProgressBar));
            // The label order sets the period index passed to each task, so reordering these
            // strings changes which period a selection loads.
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_custom_spinner, new String[]{getResources().getString(R.string.last_hour), getResources().getString(R.string.last_tweleve_hours), getResources().getString(R.string.today), getResources().getString(R.string.yesterday), getResources().getString(R.string.week), getResources().getString(R.string.month), getResources().getString(R.string.all_time)});
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spinner.setAdapter(adapter);
            this.spinner.setSelection(0);
            this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the application context rather than the activity, so the task's
                    // context reference stays usable after the screen closes. Every selection
                    // starts a new task.
                    new UsageLoaderTask(getApplicationContext(), txt_received, txt_sent, txt_total, progressbar, position).execute();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


        } catch (Exception exception) {
        }
        // Runs outside the try block. It picks index 2, Today, so the first load the listener
        // starts covers today's usage instead of the last hour set above.
        this.spinner.setSelection(2);

    }

    /**
     * The permission flag is stored through the application object only on API 23 and later,
     * matching the API check inside the loader. Any exception it throws is swallowed.
     */
    private void initTrafficTracking() {
        try {
            if (Build.VERSION.SDK_INT > 22) {
                PermissionHelper.init(getApplication());
            }

        } catch (Exception exception) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Running tasks are not cancelled here. They hold only weak references to the views, and they
     * skip the update when those references have been cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
