// Stand-in for the ad service's AdListener (not rebuilt here): onAdClosed() is called when the ad
// closes.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
