/*
 * Robolectric tests of MainActivity's three video tabs, its header, its dialogs and its back
 * handling. The video test starts InterAds against StandInServer and builds MainActivity from the
 * intent that its Start button launches, so the tabs' requests reach that server. The other tests
 * build MainActivity on its own. The helpers and the server field come from InterAdsTest.
 */
package com.ralnoren.video.status;

import static com.ralnoren.video.status.InterAdsTest.replaceInterstitial;
import static com.ralnoren.video.status.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tab titles in pager order, matching the categories of the three fragments.
     */
    static final String[] TITLES = {"Ram", "Shiva", "Krishna"};

    @After
    public void stopServer() {
        // The instance exists only to call the instance method; the server field is static, so
        // this stops whatever server InterAdsTest's helpers started.
        new InterAdsTest().stopServer();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void tabsAreTitledAndTheHeaderFollowsThePager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], text((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)));
        }
        // The first tab's custom view starts out selected.
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        // The action bar has no title; the tab_title header shows the current tab instead.
        assertNull(main.getSupportActionBar().getTitle());

        TextView header = main.findViewById(R.id.tab_title);
        assertEquals("Ram", text(header));
        ((ViewPager) main.findViewById(R.id.view_pager1)).setCurrentItem(2, false);
        assertEquals("Krishna", text(header));
    }

    @Test
    public void eachVideoTabListsItsCategoryAndATapOpensTheVideo() throws Exception {
        // InterAds is started first against StandInServer, as the app starts, before
        // MainActivity's fragments read InterAds.sharedConfigValue.
        InterAds entry = InterAdsTest.start(InterAdsTest.standInServer());
        entry.findViewById(R.id.tStart).performClick();
        // Built from the intent that Start launched, so MainActivity starts as it does in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager1);
        String[][] videos = {{"Ram Aarti", "Ram Bhajan"}, {"Shiva Stuti"}, {"Krishna Leela"}};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; each
            // fragment's view is its RecyclerView.
            final RecyclerView list = (RecyclerView) main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager1 + ":" + page).getView();
            final int count = videos[page].length;
            // Each page's fragment sends its own request, so this waits until that page's rows
            // exist.
            idleUntil(() -> list.getChildCount() == count);
            for (int i = 0; i < count; i++) {
                assertEquals(videos[page][i], text((TextView) list.getChildAt(i).findViewById(R.id.appname)));
            }
            list.getChildAt(0).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("video/*", open.getType());
            assertEquals("http://127.0.0.1:8089/videos/" + videos[page][0].toLowerCase().replace(' ', '-') + ".mp4",
                    open.getDataString());
        }
    }

    @Test
    public void moreAppsAndRateUsDialogsOpenOnYesAndCloseOnNo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InterAdsTest.assertMoreAppsAndRateUsDialogs(main, R.id.more, R.id.rate);
    }

    @Test
    public void backOpensInterAdsAndShowsTheInterstitialOnlyWhenLoaded() {
        for (boolean loaded : new boolean[]{true, false}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            InterstitialAd own = ReflectionHelpers.getField(main, "interstitialAd");
            // Show clears the loaded state, so finding it loaded again means MainActivity's close
            // listener requested another ad.
            own.show();
            assertTrue(own.isLoaded());

            boolean[] shown = replaceInterstitial(main, loaded);
            if (loaded) {
                // The loaded case presses the on-screen back button and the other case uses system
                // back; both open InterAds and finish.
                main.findViewById(R.id.btnBack).performClick();
            } else {
                main.onBackPressed();
            }
            assertEquals(loaded, shown[0]);
            assertEquals(InterAds.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }
}
