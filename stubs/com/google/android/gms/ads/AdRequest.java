// Stand-in for the ad service's AdRequest (not rebuilt here): its Builder takes test device ids.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The id is ignored here, while the real Builder records it as a test device.
         */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
