/*
 * Keeps the running Application object in a static field, set when the app process starts.
 */
package com.ralnoren.video.status;

import android.app.Application;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
