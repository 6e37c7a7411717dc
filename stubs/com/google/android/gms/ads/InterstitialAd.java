// Stand-in for the ad service's interstitial (not rebuilt here): loadAd marks it loaded, a() says
// whether it is loaded, and b() shows it, which clears that and closes it at once.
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

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
