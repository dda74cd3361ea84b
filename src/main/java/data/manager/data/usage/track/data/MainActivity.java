/*
 * Main dashboard screen: it asks for the phone-state and usage permissions, records SIM details
 * once, and lists per-app data usage for a chosen time range and network. The network spinner and
 * the range spinner both funnel into loadAppUsage, which starts a fresh AppUsageTask that fills
 * the RecyclerView, progress bar and empty-state view. Four tiles open the data-usage, hotspot,
 * speed-test and app-usage screens, and an interstitial ad may be shown first. In that case the
 * tile's ad_code is saved, and the ad listener's onAdClosed opens the matching screen later. A
 * banner ad is built at the end of onCreate, and a preference decides whether both ad requests ask
 * for non-personalized ads.
 */
package data.manager.data.usage.track.data;

import android.app.Activity;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.materialspinner.MaterialSpinner;

import data.manager.data.usage.track.data.stats.DataSizeFormatter;
import data.manager.data.usage.track.data.stats.AppUsageTask;
import data.manager.data.usage.track.data.stats.SizeText;
import data.manager.data.usage.track.data.stats.SimInfoStore;
import data.manager.data.usage.track.data.stats.LocaleContextHelper;
import data.manager.data.usage.track.data.stats.UsageAccessChecker;
import data.manager.data.usage.track.data.stats.DataUsageQuery;
import data.manager.data.usage.track.data.stats.PermissionHelper;
import data.manager.data.usage.track.data.model.UsagePeriod;
import data.manager.data.usage.track.data.model.UsageTotals;
import data.manager.data.usage.track.data.radiants.ChangeConsent_Activity;
import data.manager.data.usage.track.data.radiants.Privacy_Policy_activity;
import data.manager.data.usage.track.data.radiants.TheRadiantAppsLLC_Const;
import data.manager.data.usage.track.data.speedtest.SpeedTest_Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    /**
     * Request code passed to requestPermissions for READ_PHONE_STATE; onRequestPermissionsResult
     * only reacts to results carrying this same value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    Animation animation;
    Context context;
    Toolbar animtoolbar;
    LinearLayout li_datausage, li_hotspotusage, li_speedtest, li_appusage_viewall,li_NoDataUsage;
    RecyclerView recyclerView_appusage;

    ProgressBar progressBar;
    Spinner spinner;
    SharedPreferences spref;
    private SharedPreferences permissionPrefs, multipleSimPrefs;
    private SharedPreferences.Editor editor;
    private AppUsageTask usageTask;
    TextView txtDataUnit;
    TextView txtDataUsed;
    private LoadUsageTask pendingTask;
    TextView txt_totaldatause;
    Boolean isDualSim;

    String imsiSimOne;
    String imsiSimTwo;


    /**
     * Index of the last range the user picked other than "custom" (0..6). The range listener uses
     * it to put the spinner back when position 7 is rejected.
     */
    public int selectedRange = 6;
    MaterialSpinner rangeSpinner;


    /**
     * Copied from the "FirstTimeForMService" preference in onCreate, before
     * startServiceIfFirstTime reads it; it stays true until usage permission has been granted
     * once.
     */
    boolean  firstTimeForService;

    public Activity activity;
    /**
     * Ad consent mode read from the "pref_ads" preference: 0 sends ordinary ad requests, and any
     * other value adds the non-personalized extras bundle.
     */
    int ads_const;


    /*Ads*/
    InterstitialAd mInterstitialAd;
    RelativeLayout layout;
    /**
     * Tile that was tapped most recently (1 data usage, 2 hotspot, 3 speed test, 4 app usage).
     * Each click handler sets it before showing the interstitial, so onAdClosed knows which screen
     * to open once the ad is dismissed.
     */
    int ad_code;
    /**
     * Runtime check against the stored context field, so it must run after onCreate assigns
     * context; before API 23 the permission is granted at install time.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);

        return result == PackageManager.PERMISSION_GRANTED;

    }
    /**
     * Shows the system dialog on the activity field; the answer arrives asynchronously in
     * onRequestPermissionsResult, tagged with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {

        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE},PERMISSION_REQUEST_CODE);

    }

    /**
     * Receives the READ_PHONE_STATE dialog result. An empty grantResults array means the request
     * was interrupted, so element 0 is read only when the array has entries.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    /**
     * Loads the next interstitial into mInterstitialAd; it runs once at start-up and again after
     * each ad closes, so one ad is always being prepared. When ads_const is 0 the request is
     * plain; otherwise it carries the non-personalized bundle.
     */
    private void requestNewInterstitial() {
        if (ads_const==0) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            mInterstitialAd.loadAd(adRequest);
        }else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
    //Non PersionalizeAds
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob network extra for non-personalized ads. It is attached
        // through AdMobAdapter to both the interstitial and banner requests whenever ads_const is
        // not 0.
        extras.putString("npa", "1");

        return extras;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units, because the adaptive banner API takes its
        // width in dp; for example 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated overflow menu visible; its items are handled in
        // onOptionsItemSelected.
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling so the activity is closed even when the
        // default handling does not close it.
        finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

            case R.id.change_consent:


                Intent mainIntent = new Intent(getApplicationContext(),
                        ChangeConsent_Activity.class);
                // CLEAR_TOP reuses an existing ChangeConsent_Activity in the back stack and
                // removes the activities above it instead of stacking a second copy.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                return true;






            case R.id.contact:

                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);

                // The "message/rfc822" type narrows the chooser to email-capable apps; subject and
                // body start empty for the user to fill in.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // With no app able to handle ACTION_SEND, startActivity throws
                // ActivityNotFoundException; catching it means the tap does nothing instead of
                // crashing the screen.
                try {
                    startActivity(Intent.createChooser(emailIntent,
                            "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {

                }


                return true;

            case R.id.privacy:


                Intent mainIntent1 = new Intent(getApplicationContext(),
                        Privacy_Policy_activity.class);
                mainIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent1);
                return true;

            case R.id.rate:

                // The store page needs the network, so without a connection only a toast is shown;
                // the link is built from this app's own package name.
                if (isOnline()) {
                    final Intent myIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getApplicationContext().getPackageName()));

                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is added because the intent is sent to another app (the store or a
                    // browser), which then runs in its own task.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }


                return true;

            case R.id.share:

                // Share is offered only while online, matching the rate item; the shared text
                // embeds the store link for this package.
                if (isOnline()) {
                    final Intent webintent = new Intent(Intent.ACTION_SEND);
                    webintent.setType("text/plain");
                    webintent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a Data Manager & Data Usage Application. Check it out:http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

                    webintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(Intent.createChooser(webintent,
                            "Share with Friends"));
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                return true;

            default:
                // Items not listed above fall through to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Online means there is an active network that is connected or still connecting.
     * getActiveNetworkInfo returns null when no network is available, so that counts as offline.
     */
    public boolean isOnline() {
        boolean isnet = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            isnet = true;


        }
        return isnet;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21. The window must draw the system bar
        // backgrounds and must not be translucent for the color to appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            window.setStatusBarColor(getResources().getColor(R.color.statusbar1));
        }

        setContentView(R.layout.activity_main);


        // Both fields are needed by checkPermission and requestPermission, so they are assigned
        // before those calls below.
        context = this;
        activity = this;
        // Usage access is requested first, then READ_PHONE_STATE separately;
        // the runtime dialog applies only from API 23 (Marshmallow).
        if (!PermissionHelper.hasPermission(this.getApplicationContext()))
        {
            PermissionHelper.requestUsageAccess(activity);
        }
        if(Build.VERSION.SDK_INT >= 23) {
            if (!checkPermission()) {


                requestPermission(); // Code for permission
            }
        }


        animtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(animtoolbar);
        // Shows the Up arrow that onOptionsItemSelected handles as android.R.id.home; the title is
        // hidden so the toolbar shows only the layout's own content.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Shared Preference To Check is First Time or Not
        permissionPrefs = getSharedPreferences("AllPermissions", Context.MODE_PRIVATE);


        // Both flags default to true, so a fresh install takes the first-run branches. Each flag
        // is cleared only after its own work succeeds.
        boolean hasPermissionAndFirstTime = permissionPrefs.getBoolean("hasPermissionAndFirstTime", true);
        firstTimeForService = permissionPrefs.getBoolean("FirstTimeForMService", true);

        // On API 23+ the SIM info is stored and the flag cleared at once. Below 23 the flag stays
        // true, so this branch is entered on every launch, but the inner IsFirstTime check still
        // limits runFirstTimeSetup to one run.
        if (hasPermissionAndFirstTime) {
            if (Build.VERSION.SDK_INT >= 23) {
                SimInfoStore.updateSimInfo(getApplicationContext());
                editor = permissionPrefs.edit();
                editor.putBoolean("hasPermissionAndFirstTime", false);
                editor.apply();
            }
            // IsFirstTime lives in the default preferences, not in "AllPermissions". It is cleared
            // right after setup, so the default alert preferences are written only once per
            // install.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("IsFirstTime", true)) {

                runFirstTimeSetup();

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean("IsFirstTime", false);
                editor.apply();
            }

        }

        li_datausage = (LinearLayout) findViewById(R.id.li_datausage);
        li_hotspotusage = (LinearLayout) findViewById(R.id.li_hotspotusage);
        li_speedtest = (LinearLayout) findViewById(R.id.li_speedtest);
        li_appusage_viewall = (LinearLayout) findViewById(R.id.li_appusage_viewall);

        txt_totaldatause = (TextView) findViewById(R.id.txt_totaldatause);
        txtDataUsed = (TextView) findViewById(R.id.txtDataUsed);
        txtDataUnit = (TextView) findViewById(R.id.txtDataUnit);
        recyclerView_appusage = (RecyclerView) findViewById(R.id.recyclerView_appusage);
        progressBar = (ProgressBar) findViewById(R.id.dataUsageMProgressBar);
        li_NoDataUsage = (LinearLayout) findViewById(R.id.li_NoDataUsage);
        rangeSpinner=(MaterialSpinner)findViewById(R.id.ms);

        spinner = (Spinner) findViewById(R.id.spinner);

        // The same bounce animation object is attached to all three text views, so they animate
        // together.
        animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        txt_totaldatause.setAnimation(animation);
        txtDataUsed.startAnimation(animation);
        txtDataUnit.startAnimation(animation);

        // Shows total bytes received since boot in whole MiB through integer division; 5,242,880
        // bytes gives "5". When the device cannot report it, TrafficStats returns -1, and -1 /
        // 1048576 rounds toward zero, showing "0".
        txtDataUsed.setText("" + (TrafficStats.getTotalRxBytes() / (1024 * 1024)));

        // Both calls need the preference fields loaded above; startServiceIfFirstTime reads
        // firstTimeForService and writes through permissionPrefs.
        checkUsageAccess();
        startServiceIfFirstTime();


        multipleSimPrefs = getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);


        // Reads the SIM layout stored by SimInfoStore in the "MultipleSim" preferences; on a fresh
        // install it defaults to single SIM with null IMSIs.
        isDualSim = multipleSimPrefs.getBoolean("IsDualSim", false);
        multipleSimPrefs.getString("SimOneName", null);
        multipleSimPrefs.getString("SimTwoName", null);
        imsiSimOne = multipleSimPrefs.getString("ImsiSimOne", null);
        imsiSimTwo = multipleSimPrefs.getString("ImsiSimTwo", null);
        // The network spinner lists SIM 1, then SIM 2 on dual-SIM devices, then Wi-Fi; the
        // listeners below translate these indexes into simType values.
        List<String> networkTypes = new ArrayList<>();
        networkTypes.add(getResources().getString(R.string.sim_1));
        if (isDualSim) networkTypes.add(getResources().getString(R.string.sim_2));
        networkTypes.add(getResources().getString(R.string.wifi));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, networkTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // The order here fixes the meaning of each index: 0 last hour, 1 last twelve hours, 2
        // today, 3 yesterday, 4 week, 5 month, 6 all time, 7 custom. Index 7 is rejected by the
        // listener.
        rangeSpinner.setItems(new String[]{getResources().getString(R.string.last_hour),
                getResources().getString(R.string.last_tweleve_hours),
                getResources().getString(R.string.today),
                getResources().getString(R.string.yesterday),
                getResources().getString(R.string.week),
                getResources().getString(R.string.month),
                getResources().getString(R.string.all_time),
                getResources().getString(R.string.custom)});

        //Default StartUp Values
        spinner.setSelection(0);
        // Starts on index 6, the all-time range, as selectedRange does.
        rangeSpinner.setSelectedIndex(6);

        rangeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Index 7 (custom) is not supported on this screen: it shows a centered toast and
                // the spinner goes back to the last accepted range.
                if (position != 7) {

                    selectedRange = position;
                    // On dual-SIM devices the spinner position is passed through unchanged. On
                    // single-SIM devices position 1 (the Wi-Fi entry) is sent as simType 2, so a
                    // single-SIM user choosing Wi-Fi calls loadAppUsage(range, 2).
                    if (isDualSim) {
                        loadAppUsage(position, spinner.getSelectedItemPosition());
                    } else {

                        if (spinner.getSelectedItemPosition() == 1) {
                            loadAppUsage(position, 2);
                        } else {
                            loadAppUsage(position, spinner.getSelectedItemPosition());
                        }

                    }
                } else {
                    Toast toast = Toast.makeText(MainActivity.this, R.string.custom_app_usage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    rangeSpinner.setSelectedIndex(selectedRange);
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same position-to-simType mapping as the range listener, combined with the range
                // spinner's current index, so either control reloads the list with both current
                // choices.
                if (isDualSim) {

                    loadAppUsage(rangeSpinner.getSelectedIndex(), position);
                } else {

                    if (position == 1) {
                        loadAppUsage(rangeSpinner.getSelectedIndex(), 2);
                    } else {
                        loadAppUsage(rangeSpinner.getSelectedIndex(), position);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        li_datausage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ad_code is recorded before the ad is shown, because the screen is opened later
                // from onAdClosed, not here, when an ad is displayed.
                ad_code=1;
                // mInterstitialAd is created at the end of onCreate, after these listeners are
                // set; the null branch covers a tap made before that point.
                if (mInterstitialAd == null) {
                    // The data-usage screen is opened only on API 23 or higher, the level at which
                    // NetworkStatsManager usage queries are available; older phones get a toast
                    // instead.
                    if (Build.VERSION.SDK_INT < 23) {
                        Toast toast = Toast.makeText(MainActivity.this,"Your Phone Have a Lower Version", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {

                        final Intent myintent = new Intent(MainActivity.this, DataUsageActivity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                } else {
                    // If an ad is ready it is shown and navigation waits for onAdClosed; if not,
                    // the screen opens at once, so taps are never blocked by ad loading.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        if (Build.VERSION.SDK_INT < 23) {
                            Toast toast = Toast.makeText(MainActivity.this,"Your Phone Have a Lower Version", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else {

                            final Intent myintent = new Intent(MainActivity.this, DataUsageActivity.class);
                            myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(myintent);
                        }
                    }
                }

            }
        });

        li_hotspotusage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                ad_code=2;
                // Same flow as the data-usage tile but with no version check, so the hotspot
                // screen opens directly whenever no loaded ad is shown.
                if (mInterstitialAd == null) {
                    final Intent myintent = new Intent(MainActivity.this, HotSpotUsageActivity.class);
                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myintent);
                } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {

                        final Intent myintent = new Intent(MainActivity.this, HotSpotUsageActivity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                }
            }
        });


        li_speedtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                ad_code=3;
                // Speed-test tile: opens at once unless a loaded interstitial is shown first, in
                // which case onAdClosed opens it using ad_code 3.
                if (mInterstitialAd == null) {

                    final Intent myintent = new Intent(MainActivity.this, SpeedTest_Activity.class);
                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myintent);
                } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {

                        final Intent myintent = new Intent(MainActivity.this, SpeedTest_Activity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                }

            }
        });


        li_appusage_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                ad_code=4;
                // App-usage list tile: same ad-or-navigate flow, with onAdClosed opening
                // AppusageActivity for ad_code 4.
                if (mInterstitialAd == null) {

                    Intent myintent = new Intent(MainActivity.this, AppusageActivity.class);
                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myintent);
                } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {

                        Intent myintent = new Intent(MainActivity.this, AppusageActivity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                }
            }
        });

        //Add Ads Constant
        spref = getSharedPreferences("pref_ads",Context.MODE_PRIVATE);
        // The current field value, 0 by default, serves as the fallback, so a missing "ads_const"
        // preference means ordinary ad requests.
        ads_const = spref.getInt("ads_const",ads_const);
        // The interstitial object always exists after onCreate. When isActive_adMob is false no ad
        // unit is set and loadAd is never called, so isLoaded stays false and the tiles always
        // navigate directly.
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        layout=(RelativeLayout) findViewById(R.id.adView);
        if (TheRadiantAppsLLC_Const.isActive_adMob) {
            mInterstitialAd.setAdUnitId(TheRadiantAppsLLC_Const.INTRESTITIAL_AD_PUB_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The next ad is requested before navigating, so one may be ready for the next
                    // tile tap; ad_code then decides which screen to open.
                    requestNewInterstitial();

                    // These branches repeat the tile handlers' direct navigation, including the
                    // API 23 check for the data-usage screen, so a tap leads to the same screen
                    // whether or not an ad was shown.
                    if (ad_code==1) {

                        //Data Usage
                        if (Build.VERSION.SDK_INT < 23) {
                            Toast toast = Toast.makeText(MainActivity.this,"Your Phone Have a Lower Version", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else {

                            final Intent myintent = new Intent(MainActivity.this, DataUsageActivity.class);
                            myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(myintent);
                        }
                    }

                    if (ad_code==2) {


                        final Intent myintent = new Intent(MainActivity.this, HotSpotUsageActivity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                    if (ad_code==3) {


                        final Intent myintent = new Intent(MainActivity.this, SpeedTest_Activity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                    if (ad_code==4) {


                        Intent myintent = new Intent(MainActivity.this, AppusageActivity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);
                    }
                }
            });
            // First interstitial load; until it completes, isLoaded is false and tile taps
            // navigate without an ad.
            requestNewInterstitial();
            // The banner is created in code and added to the adView RelativeLayout, sized to the
            // full screen width by getAdSize; only the request differs between the consent modes.
            if (ads_const==0) {
                AdView mAdView = new AdView(this);

                mAdView.setAdSize(getAdSize());
                mAdView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }else {
                AdView mAdView = new AdView(this);

                mAdView.setAdSize(getAdSize());
                mAdView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                        .build();
                mAdView.loadAd(adRequest);
            }
        }



    }


    /**
     * Perform necessary setup on the first run of you application.
     */
    private void runFirstTimeSetup() {

        // Writes default alert preferences through SimInfoStore; onCreate calls this once, guarded
        // by the IsFirstTime flag.
        SimInfoStore.setDefaultAlertPreferences(this);


    }

    private void handleUsageAccessGranted() {



    }

    /**
     * handleUsageAccessGranted is called only when UsageAccessChecker reports that the app already
     * has usage access; nothing happens otherwise.
     */
    private void checkUsageAccess() {
        if (UsageAccessChecker.hasUsageAccess(getApplicationContext())) {
            handleUsageAccessGranted();
        }
    }





    private void startServiceIfFirstTime() {

        try {
            // The flag is cleared only after PermissionHelper reports the permission as granted,
            // so until then every onCreate tries again. SIM info is refreshed only from API 22,
            // and any exception is ignored so start-up continues.
            if (firstTimeForService) {
                boolean usageAccessGrantedForService = PermissionHelper.hasPermission(MainActivity.this);
                if (usageAccessGrantedForService) {
                    if (Build.VERSION.SDK_INT >= 22) {
                        SimInfoStore.updateSimInfo(getApplicationContext());
                    }
                    editor = permissionPrefs.edit();
                    editor.putBoolean("FirstTimeForMService", false);
                    editor.apply();

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Background loader that totals one network's usage over a list of time windows and writes the
     * result into a total and a unit text view. Views and context are held weakly so a finished or
     * rotated activity can still be collected while the query runs.
     */
    public static class LoadUsageTask extends AsyncTask<Integer, Integer, UsageTotals> {

        private int simSelection;


        private final WeakReference<Context> contextRef;
        private final WeakReference<SwipeRefreshLayout> layoutRef;
        private final WeakReference<TextView> totalTextRef;
        private final WeakReference<TextView> unitTextRef;

        private List<UsagePeriod> usageItems;
        private SharedPreferences sharedPreferences;
        NetworkStatsManager networkStatsManager;

        /**
         * simSelection picks the network in doInBackground: 0 queries SIM one, 1 SIM two, 2 Wi-Fi,
         * and any other value falls back to SIM one.
         */
        LoadUsageTask(Context context, SwipeRefreshLayout layout, TextView totalText, TextView unitText, List<UsagePeriod> usageItems, int simSelection) {
            this.contextRef = new WeakReference<>(context);
            this.layoutRef = new WeakReference<>(layout);
            this.totalTextRef = new WeakReference<>(totalText);
            this.unitTextRef = new WeakReference<>(unitText);
            this.usageItems = usageItems;
            this.simSelection = simSelection;


        }

        @Override
        public UsageTotals doInBackground(Integer... params) {

            UsageTotals mItem = null;
            String imsiOne = null;
            int usageItemsCount = 0;

            try {
                String imsiTwo;

                // sharedPreferences is set in onPreExecute, which AsyncTask always runs on the
                // main thread before doInBackground. If the context was already collected, the
                // null dereference is caught below and the task returns null.
                boolean isDualSim = sharedPreferences.getBoolean("IsDualSim", false);
                imsiOne = sharedPreferences.getString("ImsiSimOne", null);
                imsiTwo = sharedPreferences.getString("ImsiSimTwo", null);
                // NetworkStatsManager usage queries need API 23, so older devices get null and
                // onPostExecute leaves the views unchanged.
                if (Build.VERSION.SDK_INT < 23) {
                    return null;
                }

                networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);

                // Every loop below overwrites its result on each pass, so the value returned is
                // the last window's usage. For three windows it is the third one, and an empty
                // list returns null.
                usageItemsCount = usageItems.size();

                // On single-SIM devices the selected network is queried once before the switch below
                if (!isDualSim) {
                    if (simSelection == 0) {
                        for (int i = 0; i < usageItemsCount; i++) {
                            if (isCancelled())
                                return null;
                            DataUsageQuery.getMobileUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), imsiOne, networkStatsManager);
                        }
                    } else if (simSelection != 1) {
                        UsageTotals firstItem = null;
                        for (int i = 0; i < usageItemsCount; i++) {
                            if (isCancelled())
                                return firstItem;
                            firstItem = DataUsageQuery.getMobileUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), imsiOne, networkStatsManager);
                        }
                    } else {
                        for (int i = 0; i < usageItemsCount; i++) {
                            if (isCancelled())
                                return null;
                            DataUsageQuery.getWifiUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), networkStatsManager);
                        }
                    }
                }

                // isCancelled is checked before each window, so cancel(true) from onDestroy stops
                // the loop early and returns the last completed window, or null if none finished.
                switch (simSelection) {
                    case 0:
                        for (int i = 0; i < usageItemsCount; i++) {
                            if (isCancelled())
                                return mItem;
                            mItem = DataUsageQuery.getMobileUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), imsiOne, networkStatsManager);
                        }
                        return mItem;
                    case 1:
                        for (int i = 0; i < usageItemsCount; i++) {
                            if (isCancelled())
                                return mItem;
                            mItem = DataUsageQuery.getMobileUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), imsiTwo, networkStatsManager);
                        }
                        return mItem;
                    case 2:
                        for (int i = 0; i < usageItemsCount; i++) {
                            if (isCancelled())
                                return mItem;
                            mItem = DataUsageQuery.getWifiUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), networkStatsManager);
                        }
                        return mItem;
                }


            } catch (Exception e) {
                // Any failure in the lookups or the queries ends the task with null, which
                // onPostExecute treats as nothing to display.
                return null;
            }

            // Any other selection uses the first SIM
            for (int i = 0; i < usageItemsCount; i++) {
                // Each window here has its own try, so a failure partway returns the last
                // successful window instead of discarding it.
                try {
                    if (isCancelled())
                        return mItem;
                    mItem = DataUsageQuery.getMobileUsage(usageItems.get(i).getStartTime(), usageItems.get(i).getEndTime(), imsiOne, networkStatsManager);
                } catch (Exception e) {
                    return mItem;
                }
            }

            return mItem;
        }


        @Override
        public void onPostExecute(UsageTotals result) {

            // A null result, from an error, a cancel before the first window or API below 23,
            // skips the update; the refresh indicator is stopped either way.
            boolean success = result != null;

            try {
                boolean layoutAvailable = layoutRef.get() != null;

                if (layoutAvailable) {
                    layoutRef.get().setRefreshing(false);
                }

                // The text views are read through their weak references without their own null
                // check; a collected view throws, and the catch below logs it.
                if (layoutAvailable && success) {

                    // Received and transmitted bytes are added, so the display shows total
                    // traffic; for example 700 received plus 300 sent is formatted from 1000
                    // bytes, split into a value and a unit.
                    SizeText mobileSize = DataSizeFormatter.formatBytesParts(result.getRxBytes() + result.getTxBytes());


                    totalTextRef.get().setText(mobileSize.getValue());
                    unitTextRef.get().setText(mobileSize.getUnit());


                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                super.onPostExecute(result);
            }
        }

        @Override
        public void onPreExecute() {
            // Reads the same "MultipleSim" preferences that the activity reads, so the task sees
            // the dual-SIM flag and IMSIs written by SimInfoStore.
            this.sharedPreferences = contextRef.get().getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
            super.onPreExecute();
        }
    }

    public void loadAppUsage(int timeRange, int simType) {

        try {
            // A new AppUsageTask is made on every spinner change. AsyncTask.execute runs tasks one
            // after another on a shared serial executor, so rapid changes queue up instead of
            // running in parallel. Construction or start errors are ignored.
            this.usageTask = new AppUsageTask(getApplicationContext(), progressBar, recyclerView_appusage, timeRange, simType, li_NoDataUsage);
            usageTask.execute();
        } catch (Exception e) {
        }


    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resource is loaded, so every string lookup on
        // this screen uses the locale chosen by LocaleContextHelper.
        super.attachBaseContext(LocaleContextHelper.wrap(newBase));
    }

    @Override
    public void onDestroy() {

        // cancel(true) may interrupt the worker thread, and the isCancelled checks in
        // doInBackground end its loops early; the reference is cleared so the destroyed activity
        // is not used again. A cancelled app usage task no longer updates this screen's views.
        if (this.pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (this.usageTask != null) {
            usageTask.cancel(true);
            usageTask = null;
        }

        super.onDestroy();
    }


}
