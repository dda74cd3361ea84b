/*
 * Runs the exit screen. onCreate decrypts the ad server base address into adurl and reads
 * ads_const to choose personalized or non-personalized AdMob requests. It then places a
 * medium-rectangle banner, shows a rate dialog with its own banner, and wires the exit buttons.
 * The grid of promoted apps comes from the exit list cached on TapToStartActivity.AdData; when
 * that list is empty, AdDataExitFetch posts to getadexit.php, fills the cache and then calls
 * showAd. Tapping a grid item records the click through updatecount.php on a background task and
 * opens the app's store page.
 */
package data.manager.data.usage.track.data.radiants;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import data.manager.data.usage.track.data.R;

import java.io.IOException;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    LinearLayout btnYes, btnNo;
    RelativeLayout layout;
    TextView txt_privacy;
    static class RecordHolder {
        TextView appName, appDescription;

        ImageView appIcon;
    }
    //Ad
    SharedPreferences spref;
    /**
     * Read from the pref_ads file in onCreate: 0 sends plain ad requests, and any other value adds
     * the non-personalized extras bundle.
     */
    int ads_const;
    /**
     * Endpoint file names are concatenated directly onto this value. If decryption fails it stays
     * empty and requests go to the bare file name.
     */
    String adurl = "";
    /**
     * Replaced by the shared cached list in setupViews and showAd. getAdDataExit appends fetched
     * entries to whatever list this field holds at that moment.
     */
    ArrayList<TapToStartActivity.AdData> arrAdData = new ArrayList<TapToStartActivity.AdData>();
    RecyclerView ad_recycle_view;
    LinearLayout lin_see_all;
    /**
     * Holds the last success flag returned by getadexit.php; only the value 1 leads to parsing the
     * data array.
     */
    int success = 0;
    ListView listView;
    /**
     * Static and rewritten on every generateKey call, so all instances share the most recently
     * built key.
     */
    private static SecretKeySpec secret;

    /**
     * Not calling super means Back does nothing, so the screen closes only through the Yes or No
     * buttons.
     */
    @Override
    public void onBackPressed(){

    }
    /**
     * Base64-decodes the input without line wrapping, then AES-decrypts it with PKCS5 padding and
     * reads the bytes as UTF-8. A wrong key or corrupted input throws one of the declared
     * exceptions, which onCreate catches.
     */
    public String decryptMsg(final String cipherText, final SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        byte[] decryptedTextBytes = Base64.decode(cipherText, Base64.NO_WRAP);
        return new String(cipher.doFinal(decryptedTextBytes), "UTF-8");
    }


    /**
     * Builds an AES key from the UTF-8 bytes of ItemClickSupport.password. AES accepts only 16, 24
     * or 32 key bytes, so any other length makes cipher.init fail.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException, UnsupportedEncodingException {
        secret = new SecretKeySpec(ItemClickSupport.password.getBytes("UTF-8"), "AES");
        return secret;
    }

    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // An "npa" value of "1" in the AdMob network extras marks the request as non-personalized.
        extras.putString("npa", "1");
        return extras;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21. The system-bar drawing flag must be set and
        // translucent status cleared, or the color has no effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.exit_color));
        }
        setContentView(R.layout.adview_layout_exit1);
        try {
            // Runs before setupViews so adurl is already set when AdDataExitFetch or UpdateCounter
            // build their URLs.
            adurl = decryptMsg(PrefManager.host_url,generateKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        spref=getSharedPreferences("pref_ads",MODE_PRIVATE);
        // A missing key defaults to 0, so a fresh install gets plain, personalized ad requests.
        ads_const=spref.getInt("ads_const",0);
        // ads
        layout=(RelativeLayout)findViewById(R.id.adView);
        // Both branches build the same banner and differ only in whether the non-personalized
        // bundle is attached.
        if (TheRadiantAppsLLC_Const.isActive_adMob) {
            if (ads_const == 0){
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
            layout.addView(adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest); }
            else{
                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                final AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                adView.loadAd(adRequest); }
        }
        // ads
        mContext = this;
        // Must come after ads_const is read, because the dialog's banner uses it to pick the
        // request type. The dialog appears on every creation of this activity.
        RateDailog();
        // Must run after setContentView and after mContext is set, because it looks up views and
        // the click handlers use mContext.
        setupViews();
    }

    /**
     * Shows a dialog whose transparent window background lets the layout's own shape show. Later
     * only dismisses it. Rate opens the store page for this package when a network is available,
     * otherwise shows a toast, and dismisses in both cases.
     */
    void RateDailog(){
        final Dialog dialog = new Dialog(ExitActivity.this);
        dialog.setContentView(R.layout.rate_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout adcontainer = (RelativeLayout) dialog.findViewById(R.id.adView);
        if (TheRadiantAppsLLC_Const.isActive_adMob) {
            if (ads_const == 0) {
                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                adcontainer.addView(adView);
                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(TheRadiantAppsLLC_Const.BANNER_AD_PUB_ID);
                adcontainer.addView(adView);
                final AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                adView.loadAd(adRequest);
            }
        }
        LinearLayout btnLater = (LinearLayout) dialog.findViewById(R.id.lin_rate_no);
        LinearLayout btnRate = (LinearLayout) dialog.findViewById(R.id.lin_rate_yes);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes first so an offline tap gives a toast instead of
                // opening a store page that cannot load.
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupViews() {
        txt_privacy=(TextView)findViewById(R.id.txt_privacy);
        // The HTML only styles the text as a link. Without a link movement method the href is not
        // followed, and the click listener below opens Privacy_Policy_activity instead.
        Spanned text = Html.fromHtml("<a href='https://apps-publisher.example/privacy'>Privacy Policy</a>");
        txt_privacy.setText(text);
        txt_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,Privacy_Policy_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnYes = (LinearLayout) findViewById(R.id.btnyes);
        btnNo = (LinearLayout) findViewById(R.id.btnno);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        // Reusing the cached list means the network fetch runs only when the cache is empty; a
        // later visit in the same process shows the grid immediately.
        arrAdData = TapToStartActivity.AdData.getArrAdDataExit();
        if(arrAdData.size() > 0){
            showAd();
        } else {
            new AdDataExitFetch().execute();
        }
    }
    @Override
    public void onClick(View v) {
        // Yes sends an implicit ACTION_CLOSE broadcast before finishing, so any receiver
        // registered for that action can close too. No only finishes this screen.
        switch (v.getId()) {
            case R.id.btnyes:
                Intent i = new Intent("ACTION_CLOSE");
                sendBroadcast(i);
                finish();
                break;
            case R.id.btnno:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * The HTTP fetch runs in doInBackground off the main thread. showAd runs in onPostExecute on
     * the main thread because it inflates and adds views.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void>
    {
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showAd();
        }
    }

    /**
     * Takes the clicked package name as params[0] and reports it; there is no result to handle.
     */
    private class UpdateCounter extends AsyncTask<String, Void, Void>
    {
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Rereads the cache and, if it has entries, inflates a fresh grid into adView1, so each call
     * adds another view. With 4 columns, 6 apps fill two rows of 4 and 2.
     */
    private void showAd() {
        arrAdData = TapToStartActivity.AdData.getArrAdDataExit();
        if(arrAdData.size() > 0) {
            RelativeLayout adContainer=(RelativeLayout) findViewById(R.id.adView1);
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View appAdView = layoutInflater.inflate(R.layout.adview_listitem_exit, null);
            adContainer.addView(appAdView);
            ad_recycle_view = (RecyclerView) appAdView.findViewById(R.id.ad_recycle_view);
            ad_recycle_view.setHasFixedSize(true);
            // Freezing the RecyclerView suppresses layout requests and scrolling, so the grid
            // stays as first laid out.
            ad_recycle_view.setLayoutFrozen(true);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            ad_recycle_view.setLayoutManager(layoutManager);
           AdViewAdapter  adapter = new AdViewAdapter(mContext, arrAdData);
            ad_recycle_view.setAdapter(adapter);
            ItemClickSupport.addTo(ad_recycle_view)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView,
                                                  int position, View v) {
                            // The position indexes arrAdData, the same list the adapter was built
                            // with, so the clicked cell and the looked-up entry match.
                            gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                        }
                    });
        } else {
            // Reached when the fetch produced nothing, for example when the server did not return
            // success 1; the handler does nothing.
            callWhenAdNotVisible();
        }
    }
    private void callWhenAdNotVisible() {}

    /**
     * Binds each cached entry to a cell: Picasso loads the icon from its URL and the name is shown
     * at 12sp.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        ArrayList<TapToStartActivity.AdData> data = new ArrayList<TapToStartActivity.AdData>();
        int layoutResourceId;
        Context context;
        public AdViewAdapter(){
        }
        public AdViewAdapter(Context context, ArrayList<TapToStartActivity.AdData> data) {
            this.data = data;
            this.context = context;
        }
        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_exit_listitem, parent, false);
            return new AdViewHolderView(layoutView);
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            TapToStartActivity.AdData dt = data.get(position);
            Picasso.with(mContext).load(dt.getApp_icon()).into(holder.appicon);
            holder.appname.setText(dt.getApp_name());
            holder.appname.setTextSize(12);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Posts this app's package, the clicked package and adtype "2" to updatecount.php; the
     * response is only logged. Network and runtime failures are caught and dropped, so a failed
     * count never stops navigation.
     */
    private void updateCounter(String packagename){
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(adurl+"updatecount.php");
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", packagename));
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);
            Log.i("Response : ", "" + response);
        } catch (ClientProtocolException e) {

        } catch (IOException | RuntimeException e) { }
    }
    /**
     * Starts the click counter in the background first, then opens a market: URI. If no app
     * handles that scheme, it opens the http store page instead.
     */
    private void gotoAppStore(String app_name, String packagename){
        new UpdateCounter().execute(packagename);
        try {
            mContext.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packagename)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packagename)));
        }
    }

    /**
     * Posts this app's package name to getadexit.php and expects JSON with a success field and a
     * data array. Each item needs app_name, app_desc, package_name and app_icon strings; a missing
     * field throws JSONException and stops parsing at that item.
     */
    private void getAdDataExit(){
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(adurl+"getadexit.php");
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);
            Log.i("Response : ", ""+response);
            JSONObject json = new JSONObject(response);
            success = json.getInt("success");
            if( success == 1){
                JSONArray data_array = json.getJSONArray("data");
                for(int i=0; i < data_array.length(); i++){
                    JSONObject user = data_array.getJSONObject(i);
                    String app_name = user.getString("app_name");
                    String app_desc = user.getString("app_desc");
                    String package_name = user.getString("package_name");
                    String app_icon = user.getString("app_icon");
                    TapToStartActivity.AdData adData = new TapToStartActivity.AdData();
                    adData.setApp_name(app_name);
                    adData.setApp_desc(app_desc);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdData.add(adData);
                    // Saving the list inside the loop means entries parsed before a failing item
                    // stay cached and are shown.
                    TapToStartActivity.AdData.setArrAdDataExit(arrAdData);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException | RuntimeException e) {
        }
    }
    /**
     * Returns true when the active network is connected or still connecting; returns false when
     * there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
