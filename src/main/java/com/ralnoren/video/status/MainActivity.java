/*
 * Shows three video fragments in a ViewPager with a TabLayout of custom tab views, and keeps a
 * header text in step with the page being scrolled. onCreate wires the toolbar buttons first.
 * setupViewPager then attaches TabPagerAdapter, the tabs and the page listener, and
 * loadInterstitial creates the ad that onBackPressed may show. Back, from the system key or from
 * btnBack, returns to InterAds and finishes this activity.
 */
package com.ralnoren.video.status;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnoren.video.status.c.FirstVideoFragment;
import com.ralnoren.video.status.c.SecondVideoFragment;
import com.ralnoren.video.status.c.ThirdVideoFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Header text, rewritten from titles on every scroll callback.
     */
    TextView titleText;
    /**
     * Reassigned for each tab built in createTabView, so after setup it points at the last tab's
     * title view.
     */
    TextView customTitle;
    TextView rateView;
    TextView moreView;
    ViewPager viewPager;
    TabLayout tabLayout;
    private Toolbar toolbar;
    ImageView backButton;
    /**
     * This array, the count 3 returned by TabPagerAdapter.getCount() and the switch in
     * getItem(pos) must stay in step. titles is indexed by page position.
     */
    private final String[] titles = new String[]{"Ram", "Shiva", "Krishna"};
    /**
     * Created in loadInterstitial at the end of onCreate; onBackPressed reads it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Relies on viewPager, toolbar, tabLayout and titleText already being found, which onCreate
     * does before calling it.
     */
    private void setupViewPager() {

        TabPagerAdapter adapter = new TabPagerAdapter(MainActivity.this, getSupportFragmentManager());
        // viewPager is null-checked here, but addOnPageChangeListener below uses it unguarded, so
        // R.id.view_pager1 must exist in the layout.
        if (viewPager != null)
            viewPager.setAdapter(adapter);


        if (toolbar != null) {

            setSupportActionBar(toolbar);
            // Get a support ActionBar corresponding to this toolbar
            ActionBar ab = getSupportActionBar();
            // The title is set to null so the action bar shows no text of its own.
            ab.setTitle(null);


        }

        if (tabLayout != null) {

            // setupWithViewPager makes one tab per adapter page, so getTabCount() is 3 here.
            tabLayout.setupWithViewPager(viewPager);

            // Each tab gets a custom view built from titles[i], with i running 0 to 2.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(adapter.createTabView(i));
            }

            // Marks the first custom view as selected; this assumes at least one tab exists.
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("$onPageScrollState", "" + state);
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                // pos is the leftmost visible page. Swiping from page 0 to 1 keeps "Ram" until
                // page 1 settles, while swiping back from 1 to 0 shows "Ram" at once.
                titleText.setText(titles[pos]);
            }

            @Override
            public void onPageSelected(int i) {
                Log.e("$onPageSelected", "" + i);
            }
        });
    }

    /**
     * Loads a fresh request into interstitialAd, so loadInterstitial must create the object first.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Called once from onCreate; the listener below reuses this single object for every reload.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // loadAdRequest loads interstitialAd, so it must run after the object is created above.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        backButton = (ImageView) findViewById(R.id.btnBack);
        // Routes the image through onBackPressed, so it takes the same path to InterAds as the
        // system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        rateView = (TextView) findViewById(R.id.rate);
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRateDialog();
            }
        });
        moreView = (TextView) findViewById(R.id.more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreAppsDialog();
            }
        });

        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must be found before setupViewPager, whose scroll listener writes to titleText.
        titleText = (TextView) findViewById(R.id.tab_title);
        viewPager = (ViewPager) findViewById(R.id.view_pager1);

        // Runs after all the lookups above, because setupViewPager reads those fields.
        setupViewPager();

        // Until this load completes, isLoaded() is false and back press skips the ad.
        loadInterstitial();


    }

    /**
     * Asks first: yes opens the More_Apps_Url resource, and no dismisses.
     */
    public void showMoreAppsDialog() {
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
                .setNegativeButton("no", null)
                .show();
    }

    public void showRateDialog() {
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
                .setNegativeButton("no", null)
                .show();
    }

    @Override
    public void onBackPressed() {

        // Both branches open InterAds and finish. If the ad is loaded, show() is also called, after
        // finish().
        if (interstitialAd.isLoaded()) {
            startActivity(new Intent(MainActivity.this, InterAds.class));
            finish();
            interstitialAd.show();
        } else {
            startActivity(new Intent(MainActivity.this, InterAds.class));
            finish();
        }

    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when a page's fragment is not already there.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        MainActivity activity;

        public TabPagerAdapter(MainActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return new FirstVideoFragment();

                case 1:
                    return new SecondVideoFragment();

                case 2:
                    return new ThirdVideoFragment();
            }

            // Positions outside 0..2 return null. getCount() returning 3 keeps the pager within
            // that range.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Inflates custom_tab without a parent and titles it with titles[pos], so pos must be 0 to
         * 2; it also overwrites the outer customTitle field.
         */
        public View createTabView(final int pos) {
            View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab, null);
            customTitle = (TextView) tabView.findViewById(R.id.title);
            customTitle.setText(titles[pos]);

            return tabView;
        }
    }
}
