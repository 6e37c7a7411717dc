/*
 * onCreate builds two values by passing the four string fields through EncryptedConfig. One is
 * kept in the static sharedConfigValue, and the other is the URL for a Volley POST made in
 * loadApps. The JSON reply's success and ad_type fields choose which array fills appList. The
 * inner AppAdapter shows appList in a horizontal grid of three rows, and each cell opens a store
 * page. The interstitial is created and loaded in onCreate, reloaded after every close and shown
 * on back press together with the exit dialog. onDestroy stops the queue that loadApps creates, so
 * loadApps must have run first.
 */
package com.ralnoren.video.status;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnoren.video.status.b.VideoInfo;
import com.ralnoren.video.status.a.ContextHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen with a promoted-app grid, a banner, an interstitial and Start, More and Rate
 * buttons. Start hands over to MainActivity, and back press opens the exit dialog.
 */
public class InterAds extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * Static, so other classes can read it without an instance of this activity; set in onCreate
     * from the first EncryptedConfig.
     */
    public static String sharedConfigValue;
    /**
     * Target of the POST in loadApps; it is null until onCreate sets it, so loadApps must run
     * after that assignment.
     */
    String appsUrl;
    Button startButton;
    Button moreButton;
    Button rateButton;
    ContextHolder helper;
    /**
     * Replaced by a new AppAdapter on each response with success 1 and ad_type 0 or 1; otherwise
     * it stays null.
     */
    AppAdapter adapter;
    /**
     * Reassigned twice in onCreate; afterwards it holds the instance that produced appsUrl.
     */
    EncryptedConfig config;
    InterstitialAd interstitialAd;
    /**
     * Filled by the response handler and handed to AppAdapter by reference, so the adapter shows
     * this same list.
     */
    public ArrayList<VideoInfo> appList;
    /**
     * Assigned only inside loadApps and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * secretA and secretB are the first two arguments of both EncryptedConfig objects built in
     * onCreate; secretC or secretD is the third, and that choice selects which value comes out.
     */
    String secretA  = "Qmxvd2Zpc2g=";
    String secretB  = "Y21kOyqeDY60jXGghz8vpNN1sBR=";
    String secretC  = "362479D4EA2000B792A0A651F39A6A4E1D83F852D77EC6309509BAF1E4E72D989E2C4FB44552B339";
    String secretD  = "904B725983F3D12A86B8ED87893ED611AD3389D6713EBBD11F6A4408FA379F30A10F5F2712AC37E25A2A6835858ECD3546E34ABEDC741D51";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_ads);
        appList = new ArrayList<>();
        helper = new ContextHolder(this);
        // loadInterstitial creates interstitialAd, and onBackPressed calls isLoaded() on it, so
        // this must run during onCreate.
        loadInterstitial();
        // Needs R.id.adView, which setContentView above has inflated; it also initializes the
        // Mobile Ads SDK.
        initBannerAd();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_app);
        startButton = (Button) findViewById(R.id.tStart);
        moreButton = (Button) findViewById(R.id.tMore);
        rateButton = (Button) findViewById(R.id.tRate);
        // Argument order is (secretB, secretA, secretC); the secret field is read right after
        // construction.
        config = new EncryptedConfig(secretB.toString(),secretA.toString(),secretC.toString());
        sharedConfigValue =config.secret;
        // Same first two arguments with secretD as the third; config keeps this second instance.
        config = new EncryptedConfig(secretB.toString(),secretA.toString(),secretD.toString());
        appsUrl =config.secret;
        // Needs appsUrl and recyclerView, both set above; Volley delivers the response later on
        // the main thread.
        loadApps();
        // All three buttons share this activity's onClick, which switches on the view id.
        startButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }


    private void loadApps() {
        // POST to appsUrl with the form fields from getParams; Volley then calls either onResponse
        // or onErrorResponse.
        StringRequest AppsUrlReq = new StringRequest(Request.Method.POST, appsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response::",response);
                        int success;
                        int ad_type;
                        try {
                            // Bad JSON, or any missing key (response, success, ad_type, the array
                            // or an item field), throws JSONException and jumps to the catch
                            // below.
                            JSONObject jObj = new JSONObject(response);
                            Log.e("jObj_AppURL", String.valueOf(jObj));
                            // The response object is read before success is checked, so a reply
                            // without it reaches the catch even when success is 0.
                            JSONObject jObjRespo = jObj.getJSONObject("response");
                            success = jObj.getInt("success");
                            ad_type = jObj.getInt("ad_type");

                            // ad_type 0 reads interad_apps and ad_type 1 reads featured_apps; any
                            // other pair hides the grid. Example: success 1 with ad_type 1 fills
                            // appList from featured_apps.
                            if (success == 1 && ad_type == 0) {
                                JSONArray appsarr = jObjRespo.getJSONArray("interad_apps");
                                for (int i = 0; i < appsarr.length(); i++) {
                                    JSONObject jobj1 = appsarr.getJSONObject(i);
                                    VideoInfo info = new VideoInfo();
                                    // Fields are stored crosswise: img_url goes to title, title to
                                    // url and package to thumbnail. bindHolder reads them back
                                    // with the same mapping.
                                    info.setTitle(jobj1.getString("img_url"));
                                    info.setUrl(jobj1.getString("title"));
                                    info.setThumbnail(jobj1.getString("package"));
                                    appList.add(info);
                                }
                                // The application context is passed, not the activity; the adapter
                                // uses it for Glide and to start the store chooser.
                                adapter = new AppAdapter(getApplicationContext(), appList);

                                // Three rows laid out horizontally, so items fill columns of three
                                // and the grid scrolls sideways; for example, 7 apps take 3
                                // columns.
                                GridLayoutManager mLayoutManager = new GridLayoutManager(InterAds.this, 3, GridLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter);
                            } else if (success == 1 && ad_type == 1) {
                                // Same parsing and grid setup as the ad_type 0 branch, taken from
                                // featured_apps instead.
                                JSONArray appsarr = jObjRespo.getJSONArray("featured_apps");
                                for (int i = 0; i < appsarr.length(); i++) {
                                    JSONObject jobj1 = appsarr.getJSONObject(i);
                                    VideoInfo info = new VideoInfo();
                                    info.setTitle(jobj1.getString("img_url"));
                                    info.setUrl(jobj1.getString("title"));
                                    info.setThumbnail(jobj1.getString("package"));
                                    appList.add(info);
                                }

                                adapter = new AppAdapter(getApplicationContext(), appList);

                                GridLayoutManager mLayoutManager = new GridLayoutManager(InterAds.this, 3, GridLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter);

                            } else {
                                // The grid is hidden rather than emptied; appList stays empty.
                                recyclerView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A parse failure only prints the stack trace; the grid stays visible
                            // with no adapter, so it shows nothing.
                            e.printStackTrace();
                        }

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the grid keeps no adapter.
                Log.e("erorr::",error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map URL-encoded as the POST body: the fixed task name and this
                // app's package name.
                Map<String, String> params = new HashMap<String, String>();
                // Posting parameters to post url
                params.put("task", "get_interad_apps_new");
                params.put("package",getApplicationContext().getPackageName());
                return params;
            }

        };

        // Setting retry policy
        AppsUrlReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Each call builds a new queue and stores it in requestQueue, the field that onDestroy
        // stops.
        requestQueue = Volley.newRequestQueue(InterAds.this);
        // add() starts dispatch; with a 30000 ms timeout, one retry and backoff multiplier 1.0,
        // the request makes at most two attempts.
        requestQueue.add(AppsUrlReq);

    }

    /**
     * Loads a fresh request into interstitialAd, so loadInterstitial must create that object
     * before the first call.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("")
                .build();
        interstitialAd.loadAd(adRequest);
    }
    private void initBannerAd() {
        // Initializes the Mobile Ads SDK with the app id before the banner request goes out.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner uses a plain request with no test devices.
        mAdView.loadAd(adRequest);
    }

    /**
     * Asks first: yes opens the More_Apps_Url string resource with ACTION_VIEW, and no just
     * dismisses.
     */
    public void showMoreAppsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("More Apps")
                .setMessage("Are you sure you want to Open MoreApps?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getResources().getString(R.string.More_Apps_Url)));
                        startActivity(i);
                    }
                })
                .setNegativeButton("no",null)
                .show();
    }

    public void showRateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate Us")
                .setMessage("Are you sure you want to Rate Us?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())), "Share via");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                })
                .setNegativeButton("no",null)
                .show();
    }

    /**
     * Creates interstitialAd, sets its unit id and starts a load. The listener attached afterwards
     * reloads after each close, so one object serves every showing.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Runs after the unit id is set on the line above; the listener is attached only after
        // this first load starts.
        loadAdRequest();

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Each time the ad closes, a fresh request is loaded into the same
                // interstitialAd.
                loadAdRequest();
            }
        });

    }
    /**
     * Inflates alert_dailogbox and wires three text views. mRate and mMore launch their pages
     * without dismissing the dialog, and mYes goes to the home screen and finishes this activity.
     */
    public void showExitDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent; the dialog hosts the view once setView is applied.
        View dialogView = inflater.inflate(R.layout.alert_dailogbox, null);
        builder.setView(dialogView);

        TextView mRate = (TextView) dialogView.findViewById(R.id.mRate);
        TextView mMore = (TextView) dialogView.findViewById(R.id.mMore);
        TextView mYes = (TextView) dialogView.findViewById(R.id.mYes);

        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())), "Share via");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }
        });

        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.More_Apps_Url)));
                startActivity(intent);
            }
        });

        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the CLEAR_TOP added on the line above, so the home intent
                // carries only NEW_TASK and CLEAR_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                // Called after the home intent is started, so this activity closes once the
                // launcher has been requested.
                finish();
            }
        });

        // A new dialog is built on every call, and no reference to it is kept.
        builder.create().show();

    }

    /**
     * Uses the raw RecyclerView.Adapter type, so the two overrides at the end cast to
     * AppViewHolder and delegate to inflateHolder and bindHolder.
     */
    public class AppAdapter extends RecyclerView.Adapter {

        ArrayList<VideoInfo> apps;
        Context context;

        /**
         * Keeps the passed list itself; in this activity that is appList.
         */
        public AppAdapter(Context context, ArrayList<VideoInfo> apps)
        {
            this.context = context;
            this.apps = apps;
        }

        /**
         * Looks up the icon, name and clickable layout once per inflated cell, so binding does not
         * search the view tree again.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView appIcon;
            public TextView appName;
            public LinearLayout appLayout;

            public AppViewHolder(View itemView)
            {
                super(itemView);

                appIcon = (ImageView)itemView.findViewById(R.id.appimg);
                appName = (TextView)itemView.findViewById(R.id.appname);
                appLayout = (LinearLayout)itemView.findViewById(R.id.App);
            }

        }

        /**
         * Inflates app_adpt without a parent; type is not read, because every cell uses this one
         * layout.
         */
        public AppViewHolder inflateHolder(ViewGroup parent, int type)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.app_adpt,null);
            AppViewHolder holder = new AppViewHolder(view);
            return holder;
        }

        public void bindHolder(AppViewHolder holder, final int position)
        {
            // RecyclerView passes positions from 0 to getItemCount()-1, which is apps.size(), so
            // get() stays in range.
            final VideoInfo info = apps.get(position);

            // getUrl holds the JSON title under the mapping in loadApps, so it is the name shown.
            holder.appName.setText(info.getUrl());

            // getTitle holds img_url; Glide loads it at 100x100 pixels and shows the round
            // launcher icon as a placeholder until it arrives.
            Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.ic_launcher_round).override(100, 100)).load(info.getTitle()).into(holder.appIcon);

            // info is final so the listener captures this cell's item; a rebind sets a new
            // listener for the new item.
            holder.appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + info.getThumbnail())), "Share via");
                        // context is the application context, and starting an activity from it
                        // needs NEW_TASK.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);

                    } catch (Exception e) {
                        // The exception's string is built and discarded, so a failed launch makes
                        // the click do nothing.
                        e.toString();
                    }
                }
            });

        }

        @Override
        public int getItemCount()
        {
            // Counts the shared list, so the grid has 0 items until a response fills appList.
            return apps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return inflateHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((AppViewHolder)holder,position);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is assigned only in loadApps, which onCreate calls; stop() halts that
        // queue's dispatchers.
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {

        // Both branches show the exit dialog. When isLoaded() is true, show() is called after it.
        if (interstitialAd.isLoaded()) {
            showExitDialog();
            // After the ad closes, onAdClosed reloads the next one, and the exit dialog is still
            // showing underneath.
            interstitialAd.show();
        }
        else {
            showExitDialog();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in onCreate reach this switch; any other id matches no
        // case and does nothing.
        switch (v.getId()) {

            case R.id.tStart:
                Intent intent = new Intent(InterAds.this, MainActivity.class);
                startActivity(intent);
                // Finishing keeps this screen out of the back stack behind MainActivity.
                finish();
                break;

            case R.id.tMore:
                showMoreAppsDialog();
                break;

            case R.id.tRate:
                showRateDialog();
                break;
        }
    }
}
