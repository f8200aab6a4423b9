// Stand-in for Google Mobile Ads' AdListener: ad event callbacks, which the stand-in ads never fire.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
