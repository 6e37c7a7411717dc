// Stand-in for the ad service's interstitial (not rebuilt here): loadAd marks it loaded, isLoaded()
// says whether it is loaded, and show() shows it, which clears that and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    boolean loaded;
    AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded at once, with no request, while the real ad loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
