/*
 * Robolectric tests of the InterAds entry screen, run against either StandInServer or a local
 * HttpServer that answers with whatever body holds. start points the app at a server through the
 * server.url system property and clears the log. It then builds the activity and loops until
 * Start.answered sees the app's response or error log. The helpers open dialogs and press their
 * buttons, check store chooser intents, and swap in an interstitial whose close callback records
 * whether it was shown; MainActivityTest reuses them. The server sits in a static field so the
 * @After method stops whichever one a test started.
 */
package com.ralnoren.video.status;

import static com.ralnoren.video.status.Start.answered;
import static com.ralnoren.video.status.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InterAdsTest {
    /**
     * The developer page that the More Apps yes button opens, checked for both InterAds and
     * MainActivity.
     */
    static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Ralnoren";
    /**
     * Static so the static helpers and MainActivityTest can reach it; it holds only the most
     * recently started server.
     */
    static HttpServer server;
    /**
     * Read on every request, so a test can change the answer between starts without restarting the
     * server.
     */
    String body;

    @After
    public void stopServer() {
        // Tests that start no server leave this null; resetting it lets the next test start clean.
        if (server != null) {
            // A delay of 0 stops at once, without waiting for exchanges still in progress.
            server.stop(0);
            server = null;
        }
    }

    /** Starts InterAds against the server at url, and waits until its grid's request ends. */
    static InterAds start(String url) throws InterruptedException {
        // Must be set before the activity is built, because EncryptedConfig reads the property
        // when it is constructed.
        System.setProperty("server.url", url);
        // Clearing the log makes answered wait for this start's request rather than an earlier
        // one's log entry.
        ShadowLog.clear();
        InterAds screen = Robolectric.buildActivity(InterAds.class).setup().get();
        // Gives up silently after about 10 s, so a server that never answers shows up as a failed
        // assertion later.
        idleUntil(Start::answered);
        return screen;
    }

    static String standInServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the url.
        server = StandInServer.start(0);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers every request with the current body. */
    String fixedServer() throws Exception {
        // Bound to loopback on a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the body goes out with a fixed Content-Length; an
            // empty body would give 0, which sends it chunked instead.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing ends the exchange, so the app's request completes.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Opens the dialog of the view with the given id, checks its title and presses a button. */
    static AlertDialog pressDialogButton(Activity activity, int viewId, String title, int button) {
        activity.findViewById(viewId).performClick();
        // The cast assumes the click opened a support AlertDialog at once; the latest dialog is
        // the one just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // alertTitle is the support AlertDialog's own title view.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs the work the button press posted, such as the dismissal or the started activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The More Apps and Rate Us dialogs that the two views open: yes opens the page, no closes. */
    static void assertMoreAppsAndRateUsDialogs(Activity activity, int moreId, int rateId) {
        pressDialogButton(activity, moreId, "More Apps", DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity consumes the intent it returns, so each check sees only the next
        // start.
        assertEquals(MORE_APPS_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        pressDialogButton(activity, rateId, "Rate Us", DialogInterface.BUTTON_POSITIVE);
        assertStoreChooser(shadowOf(activity).getNextStartedActivity(), activity.getPackageName());

        // The no button dismisses each dialog.
        assertFalse(pressDialogButton(activity, moreId, "More Apps", DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertFalse(pressDialogButton(activity, rateId, "Rate Us", DialogInterface.BUTTON_NEGATIVE).isShowing());
        // Both yes intents were already consumed, so null proves that neither no button started
        // anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static void assertStoreChooser(Intent chooser, String packageName) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Checked with a mask, so other flags may also be set.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=" + packageName, view.getDataString());
    }

    /** Puts an interstitial in place of the activity's own; the result says whether it was shown. */
    static boolean[] replaceInterstitial(Activity activity, boolean loaded) {
        // A one-element array, so the anonymous listener can set a value that the caller reads
        // afterwards.
        final boolean[] shown = {false};
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // InterstitialAd's show calls onAdClosed at once, so true means show ran.
                shown[0] = true;
            }
        });
        if (loaded) {
            // loadAd marks the ad loaded; without it isLoaded stays false and the activity should
            // not show it.
            ad.loadAd(null);
        }
        // Set by reflection, so one helper serves both InterAds and MainActivity.
        ReflectionHelpers.setField(activity, "interstitialAd", ad);
        return shown;
    }

    @Test
    public void startShowsButtonsBannerAndGridAndRequestsAnInterstitial() throws Exception {
        InterAds screen = start(standInServer());
        // Robolectric creates the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertEquals("Start", ((Button) screen.findViewById(R.id.tStart)).getText().toString());
        assertEquals("More Apps", ((Button) screen.findViewById(R.id.tMore)).getText().toString());
        assertEquals("Rate Us", ((Button) screen.findViewById(R.id.tRate)).getText().toString());
        assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, screen.recyclerView.getVisibility());
        // InterAds requests an interstitial on start, and InterstitialAd's loadAd marks it loaded
        // at once.
        assertTrue(screen.interstitialAd.isLoaded());
    }

    @Test
    public void gridListsTheServersAppsAndATapOpensTheirStorePage() throws Exception {
        InterAds screen = start(standInServer());
        // The start wait only covers the response log, so this waits again until the three rows
        // are laid out.
        idleUntil(() -> screen.recyclerView.getChildCount() == 3);
        // The titles and their order come from the rows in stubs/server/data.tsv.
        String[] titles = {"Photo Frames", "Ringtones", "Wallpapers"};
        for (int i = 0; i < titles.length; i++) {
            View item = screen.recyclerView.getChildAt(i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.appname)).getText().toString());
        }
        // Row 1 is Ringtones, so its store chooser targets com.example.ringtones.
        screen.recyclerView.getChildAt(1).findViewById(R.id.App).performClick();
        // This start is read from the application's shadow, while the button starts elsewhere are
        // read from the activity's.
        assertStoreChooser(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "com.example.ringtones");
    }

    @Test
    public void gridFollowsSuccessAndAdTypeAndStaysEmptyOnErrors() throws Exception {
        String url = fixedServer();
        // With ad_type 1 and both lists present, only featured_apps is used, which gives one item.
        body = "{\"success\":1,\"ad_type\":1,\"response\":{\"interad_apps\":[{\"img_url\":\"a\",\"title\":\"Inter\","
                + "\"package\":\"a\"}],\"featured_apps\":[{\"img_url\":\"f\",\"title\":\"Featured\",\"package\":\"f\"}]}}";
        InterAds screen = start(url);
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        // The first item's url field holds the featured app's title, Featured.
        assertEquals("Featured", screen.appList.get(0).getUrl());

        // Both ad_type 2 and success 0 hide the grid.
        for (String hidden : new String[]{"{\"success\":1,\"ad_type\":2,\"response\":{}}",
                "{\"success\":0,\"ad_type\":0,\"response\":{}}"}) {
            body = hidden;
            assertEquals(View.GONE, start(url).recyclerView.getVisibility());
        }

        // A body that is not JSON leaves the grid visible but without an adapter.
        body = "<html>not JSON</html>";
        screen = start(url);
        assertEquals(View.VISIBLE, screen.recyclerView.getVisibility());
        assertNull(screen.recyclerView.getAdapter());

        // With the server stopped, the request fails and the error listener logs under erorr::.
        server.stop(0);
        screen = start(url);
        // Exactly one entry, because start cleared the log before this run.
        assertEquals(1, ShadowLog.getLogsForTag("erorr::").size());
        assertNull(screen.recyclerView.getAdapter());
    }

    @Test
    public void startOpensMainActivityAndFinishes() throws Exception {
        InterAds screen = start(standInServer());
        screen.findViewById(R.id.tStart).performClick();
        // Start launches MainActivity by its explicit component and then finishes InterAds.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moreAppsAndRateUsDialogsOpenOnYesAndCloseOnNo() throws Exception {
        assertMoreAppsAndRateUsDialogs(start(standInServer()), R.id.tMore, R.id.tRate);
    }

    @Test
    public void backOpensTheExitDialogWithRateMoreAndYes() throws Exception {
        InterAds screen = start(standInServer());
        // Each back press opens a new exit dialog, which getLatestDialog returns.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.mRate).performClick();
        assertStoreChooser(shadowOf(screen).getNextStartedActivity(), screen.getPackageName());

        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.mMore).performClick();
        assertEquals(MORE_APPS_URL, shadowOf(screen).getNextStartedActivity().getDataString());

        screen.onBackPressed();
        // The exit dialog is showing but the activity is not finishing until yes is pressed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.mYes).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Exact equality: the home intent carries these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backShowsTheInterstitialOnlyWhenLoadedAndAClosedAdLoadsAnother() throws Exception {
        InterAds screen = start(standInServer());
        // Showing the activity's own ad clears its loaded state, so finding it loaded again means
        // the listener InterAds set loads another ad when one closes.
        InterstitialAd own = screen.interstitialAd;
        own.show();
        assertTrue(own.isLoaded());

        // With a loaded ad, back shows it and shown becomes true; with an unloaded ad, back skips
        // it. Either way the exit dialog opens.
        for (boolean loaded : new boolean[]{true, false}) {
            boolean[] shown = replaceInterstitial(screen, loaded);
            screen.onBackPressed();
            assertEquals(loaded, shown[0]);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissed before the next round, so that round's dialog is a new one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
