/*
 * Runs the start screen. On create it decrypts the server base URL, loads an AdMob banner and an
 * interstitial, wires the Start and privacy policy taps, and registers a receiver that finishes
 * the screen on ACTION_CLOSE. The ad requests are non-personalized when the stored ads_const value
 * is non-zero. Two AsyncTasks post the package name to the server for the start and exit promotion
 * lists, parse the JSON replies into AdData lists, and each then calls showAd on the main thread,
 * which builds a four-column grid from the start list. Tapping a grid item reports the click in
 * the background and opens the store page, and the first launch also reports an install. Back
 * shows the loaded interstitial, and ExitActivity opens either when that ad closes or straight
 * away.
 */
package data.manager.data.usage.track.data.radiants;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import data.manager.data.usage.track.data.MainActivity;
import data.manager.data.usage.track.data.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TapToStartActivity extends AppCompatActivity {
    /**
     * Key in the preferences file named after the package; it records that the first launch has
     * already been seen.
     */
    private static String INSTALL_PREF = "install_pref";

    /**
     * Server base URL that every request path is appended to; it stays empty if decryption in
     * onCreate throws.
     */
    String adurl = "";
    InterstitialAd mInterstitialAd;
    RelativeLayout layout;
    LinearLayout btn_start, lin_see_all;
    LinearLayout ll_start;
    RecyclerView ad_recycle_view;
    TextView txt_privacyPolicy;
    private Context mContext;
    /**
     * Key built by generateKey, held statically and also returned to the caller.
     */
    private static SecretKeySpec secret;
    SharedPreferences spref;
    /**
     * Read from pref_ads in onCreate: 0 sends plain ad requests, and any other value adds the
     * non-personalized extras bundle.
     */
    int ads_const;
    private FirstReceiver firstReceiver;
    public final static String ACTION_CLOSE = "ACTION_CLOSE";

    /**
     * Filled on the fetch task's background thread and read on the main thread by showAd and by
     * the grid's click handler.
     */
    ArrayList<AdData> arrAdData = new ArrayList<>();
    ArrayList<AdData> arrAdDataExit = new ArrayList<>();

    /**
     * The start fetch's reply flag, written from its background thread.
     */
    int success = 0;
    /**
     * Last reply body from the click or install report; it is only logged.
     */
    String result = "";

    /**
     * Base64-decodes the text without line wrapping, decrypts it with AES in ECB mode with PKCS5
     * padding, and reads the plain bytes as UTF-8. A wrong key or corrupted input throws, and
     * onCreate catches that and leaves adurl empty.
     */
    public String decryptMsg(String cipherText, SecretKey secret) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        String decryptString = null;
        byte[] cipherTextArray = Base64.decode(cipherText, Base64.NO_WRAP);
        decryptString = new String(cipher.doFinal(cipherTextArray), "UTF-8");
        return decryptString;
    }

    /**
     * Uses the UTF-8 bytes of ItemClickSupport.password directly as the AES key, with no
     * derivation step. AES accepts only 16, 24 or 32 byte keys, so any other length makes
     * cipher.init throw InvalidKeyException.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        secret = new SecretKeySpec(ItemClickSupport.password.getBytes("UTF-8"), "AES");
        return secret;
    }

    /**
     * Called once at start and again after each close, so a fresh interstitial can be ready for
     * the next back press. Both branches mark a test device, and the else branch also adds the
     * non-personalized extras.
     */
    private void requestNewInterstitial() {

        if (ads_const == 0) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);


        } else {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
            AdRequest request = builder
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())

                    .build();
            mInterstitialAd.loadAd(request);
        }

    }


    /**
     * An npa value of "1" in the AdMob adapter extras asks for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.start_color));
        }
        setContentView(R.layout.taptostart_activity);
        mContext = this;
        try {
            // This has to run before any fetch task starts, because each request URL is built from
            // adurl.
            adurl = decryptMsg(PrefManager.host_url, generateKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        spref = getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
        // Defaults to 0, which means personalized requests, when the value was never stored.
        ads_const = spref.getInt("ads_const", 0);

        layout = findViewById(R.id.adView);

        mInterstitialAd = new InterstitialAd(this);

        // When the flag is off, the interstitial has no unit id and is never loaded, so isLoaded
        // stays false and back goes straight to ExitActivity.
        if (TheRadiantAppsLLC_Const.isActive_adMob) {

            mInterstitialAd.setAdUnitId(TheRadiantAppsLLC_Const.INTRESTITIAL_AD_PUB_ID);

            // Closing the ad loads the next one first and then opens the exit screen. Back
            // therefore leads to ExitActivity whether or not an ad was shown.
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    requestNewInterstitial();
                    Intent i = new Intent(TapToStartActivity.this, ExitActivity.class);
                    startActivity(i);
                }
            });

            requestNewInterstitial();


            // The banner is a medium rectangle placed in the adView container and follows the same
            // ads_const split, but without the test device mark.
            if (ads_const == 0) {

                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            } else {

                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);

                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest request = builder
                        .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                        .build();
                adView.loadAd(request);
            }
        }


        btn_start = (LinearLayout) findViewById(R.id.btn_start);
        txt_privacyPolicy = (TextView) findViewById(R.id.txt_privacy);
        Spanned spanned_privacy = Html.fromHtml("<a href='https://privacy-policy.example/policy'>Privacy Policy</a>");
        txt_privacyPolicy.setText(spanned_privacy);

        // Opens the in-app privacy screen; CLEAR_TOP reuses an existing instance of it in the task
        // instead of stacking another copy.
        txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                Intent i = new Intent(mContext, Privacy_Policy_activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        // Start only launches MainActivity and does not finish this screen; an ACTION_CLOSE
        // broadcast is what finishes it.
        btn_start.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent i = new Intent(TapToStartActivity.this, MainActivity.class);
                startActivity(i);

            }
        });

        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        firstReceiver = new FirstReceiver();
        registerReceiver(firstReceiver, filter);


        // Report the install only on the first launch
        if (!checkNewInstall()) {
            // checkNewInstall returns false only on the first run, and by then it has already
            // saved true, so the install report is posted once for the life of the app's stored
            // data.
            new UpdateDownloadCounter().execute();
        }

        // Both tasks call showAd when they finish; the grid is added only once.
        new AdDataFetch().execute();
        new AdDataExitFetch().execute();


    }


    /**
     * Returns true when there is an active network that is connected or connecting, and false when
     * there is no active network at all.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the flag's previous value and sets it to true when it was false. commit writes
     * synchronously, so the flag is already saved before the install report task starts.
     */
    private boolean checkNewInstall() {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), 0);
        boolean installedBefore = prefs.getBoolean(INSTALL_PREF, false);
        if (!installedBefore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(INSTALL_PREF, true);
            editor.commit();
        }

        return installedBefore;
    }

    private void showAd() {
        // The grid shows arrAdData, the start list, once: a second call finds it in place.
        boolean adAvail = success == 1 && arrAdData.size() > 0 && ad_recycle_view == null;

        // The grid is built only when the start fetch reported success 1, returned at least one
        // app, and no grid exists yet; every other call goes to callWhenAdNotVisible.
        if (adAvail) {
            RelativeLayout adView1 = (RelativeLayout) findViewById(R.id.adView1);
            LayoutInflater layoutinflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            // The inflated layout supplies the see-all link and the recycler view, and it is added
            // to the adView1 container.
            View adView = layoutinflater.inflate(R.layout.adview_layout, null);
            adView1.addView(adView);

            lin_see_all = (LinearLayout) adView.findViewById(R.id.lin_see_all);
            lin_see_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the developer's store page in any app that handles the https link.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                }
            });
            // Fixed size and a frozen layout keep the grid static. With 4 columns, 10 apps give 3
            // rows of 4, 4 and 2.
            ad_recycle_view = (RecyclerView) adView.findViewById(R.id.ad_recycle_view);
            ad_recycle_view.setHasFixedSize(true);
            ad_recycle_view.setLayoutFrozen(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
            mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            ad_recycle_view.setLayoutManager(mLayoutManager);
            AdViewAdapter adapter = new AdViewAdapter(mContext, arrAdData);
            ad_recycle_view.setAdapter(adapter);


            ItemClickSupport.addTo(ad_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The tap position indexes arrAdData, the same list instance the adapter
                    // shows, so the position and the entry match.
                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                }
            });


        } else {
            callWhenAdNotVisible();
        }
    }

    /* Ad Visibility false then below method is executed */
    private void callWhenAdNotVisible() {

    }


    /**
     * Runs on the background thread and posts the package name as the packagename form field. It
     * stores the reply's success value in the shared field for showAd and appends one AdData per
     * entry of data. A reply with success 1 and three data entries adds three items. Any network
     * or JSON exception is swallowed, which can leave the list partly filled.
     */
    private void getAdData() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(adurl + "getad.php");

        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String txt = EntityUtils.toString(entity);
            Log.i("Response : ", txt + "");

            JSONObject json = new JSONObject(txt);
            // If the reply has no success key, getInt throws, success keeps its last value (0 at
            // start), and showAd builds no grid.
            success = json.getInt("success");

            if (success == 1) {
                JSONArray resultArray = json.getJSONArray("data");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject eachResultJson = resultArray.getJSONObject(i);
                    String app_name = eachResultJson.getString("app_name");
                    String package_name = eachResultJson.getString("package_name");
                    String app_icon = eachResultJson.getString("app_icon");

                    AdData obj = new AdData();
                    obj.setApp_name(app_name);
                    obj.setPackage_name(package_name);
                    obj.setApp_icon(app_icon);

                    arrAdData.add(obj);
                    // Sets the static AdData list to this same instance on every pass, so it ends
                    // up referring to the filled list.
                    AdData.setArrAdData(arrAdData);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works like getAdData for the exit list and also reads app_desc. Its success value stays
     * local, so it never changes the flag that showAd checks.
     */
    private void getAdDataExit() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(adurl + "getadexit.php");

        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String txt = EntityUtils.toString(entity);
            Log.i("Response : ", txt + "");

            JSONObject json = new JSONObject(txt);
            int exitSuccess = json.getInt("success");

            if (exitSuccess == 1) {
                JSONArray resultArray = json.getJSONArray("data");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject eachResultJson = resultArray.getJSONObject(i);
                    String app_name = eachResultJson.getString("app_name");
                    String app_desc = eachResultJson.getString("app_desc");

                    String package_name = eachResultJson.getString("package_name");
                    String app_icon = eachResultJson.getString("app_icon");

                    AdData obj = new AdData();
                    obj.setApp_name(app_name);
                    obj.setApp_desc(app_desc);
                    obj.setPackage_name(package_name);
                    obj.setApp_icon(app_icon);

                    arrAdDataExit.add(obj);
                    AdData.setArrAdDataExit(arrAdDataExit);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Reports a tapped promotion by posting this package, the clicked package and adtype 1. It
     * runs only on the UpdateCounter background task, and failures are ignored.
     */
    private void updateCounter(String clickpackagename) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(adurl + "updatecount.php");


        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePair.add(new BasicNameValuePair("clickedpackagename", clickpackagename));
            nameValuePair.add(new BasicNameValuePair("adtype", "1"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);
            Log.i("Response : ", result + "");


        } catch (Exception e) {

        }
    }

    /**
     * Posts this package name as the install report; it runs only from UpdateDownloadCounter on
     * the first launch.
     */
    private void updateDownloadCounter() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(adurl + "updatedownloadcount.php");


        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);
            Log.i("Response : ", result + "");


        } catch (Exception e) {

        }
    }


    /**
     * The click report starts before the store opens, so it is sent even if opening the store
     * fails. The market scheme needs a store app, and ActivityNotFoundException falls back to the
     * web details page.
     */
    private void gotoAppStore(String nm, String pkg) {
        new UpdateCounter().execute(pkg);
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }

    }


    @Override
    public void onBackPressed() {
        // A null interstitial or one that is not yet loaded opens ExitActivity directly. A loaded
        // one is shown, and its onAdClosed opens ExitActivity.
        if (mInterstitialAd == null) {
            Intent intent = new Intent(TapToStartActivity.this, ExitActivity.class);
            startActivity(intent);
        } else if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(TapToStartActivity.this, ExitActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(firstReceiver);
    }

    /**
     * Plain holder for one promoted app. The static lists point to whichever list the fetch
     * methods last set, so other classes can read the results through the static getters.
     */
    public static class AdData {

        String app_name = "";
        String package_name = "";
        String app_icon = "";
        String app_desc = "";
        String app_banner = "";
        public static ArrayList<AdData> arrAdData = new ArrayList<>();
        public static ArrayList<AdData> arrAdDataExit = new ArrayList<>();

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_desc() {
            return app_desc;
        }

        public void setApp_desc(String app_desc) {
            this.app_desc = app_desc;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public String getApp_Banner() {
            return app_banner;
        }

        public void setApp_Banner(String app_banner) {
            this.app_banner = app_banner;
        }


        public static ArrayList<AdData> getArrAdData() {
            return arrAdData;
        }

        public static void setArrAdData(ArrayList<AdData> arrAdData) {
            AdData.arrAdData = arrAdData;
        }

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }
    }

    /**
     * Inner adapter for the start grid, showing one icon and name per AdData. It uses the
     * enclosing activity's mContext for Picasso.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        Context context;

        ArrayList<AdData> data = new ArrayList<>();

        int layoutResourceId;

        public AdViewAdapter() {
            super();

        }

        public AdViewAdapter(Context context, ArrayList<AdData> data) {
            super();
            this.data = data;
            this.context = context;
        }

        @NonNull
        @Override
        public AdViewHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adview_listitem, parent, false);
            return new AdViewHolderView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdViewHolderView holder, int position) {
            // Picasso loads the icon URL asynchronously into the holder's image. setTextSize takes
            // sp, so names are drawn at 10sp.
            final AdData objBean = data.get(position);
            Picasso.with(mContext)
                    .load(objBean.getApp_icon())
                    .into(holder.appicon);
            holder.appname.setText(objBean.getApp_name());
            holder.appname.setTextSize(10);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class FirstReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("FirstReceiver", "FirstReceiver");
            // Finishes this screen on ACTION_CLOSE, which the filter registered in onCreate is
            // limited to.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }

        }
    }


    /**
     * Runs getAdData off the main thread, then calls showAd on the main thread, where the grid can
     * be added safely.
     */
    private class AdDataFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAdData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAd();

        }
    }

    /**
     * Runs getAdDataExit in the background and also calls showAd when done. If the start list is
     * already in place, this call adds nothing.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAd();
        }
    }

    /**
     * Takes the clicked package as params[0] and posts the click report off the main thread.
     */
    private class UpdateCounter extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            updateCounter(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Posts the install report off the main thread; it is started only from onCreate on the first
     * launch.
     */
    private class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateDownloadCounter();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
