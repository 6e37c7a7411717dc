/*
 * A runnable test that starts InterAds under Robolectric with whatever server.url the JVM was
 * given. It waits for the grid's request, then prints the button texts, whether the grid is
 * visible and each grid item's url field. Its two static helpers are shared by InterAdsTest and
 * MainActivityTest: answered reads the app's log tags, and idleUntil drives the main looper until
 * a condition holds.
 */
package com.ralnoren.video.status;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.ralnoren.video.status.b.VideoInfo;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Robolectric creates AppController from the manifest and starts InterAds;
 * this prints what the screen shows once the grid's request is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        InterAds screen = Robolectric.buildActivity(InterAds.class).setup().get();
        idleUntil(Start::answered);
        for (int id : new int[]{R.id.tStart, R.id.tMore, R.id.tRate}) {
            System.out.println("Button: " + ((Button) screen.findViewById(id)).getText());
        }
        System.out.println("Grid shown: " + (screen.recyclerView.getVisibility() == View.VISIBLE));
        for (VideoInfo app : screen.appList) {
            System.out.println("Grid item: " + app.getUrl());
        }
    }

    /** Whether a request of the app's was answered or failed, as the app logs it. */
    static boolean answered() {
        // Any earlier entry under either tag counts, which is why callers clear ShadowLog before
        // starting.
        return !ShadowLog.getLogsForTag("Response::").isEmpty() || !ShadowLog.getLogsForTag("erorr::").isEmpty();
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds with a 25 ms sleep each give the 10 s. The condition is checked first, so one
        // that already holds returns without idling, and a timeout returns without failing.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives Volley's background threads time to post their results to the main
            // looper, which the next idle then runs.
            Thread.sleep(25);
        }
    }
}
