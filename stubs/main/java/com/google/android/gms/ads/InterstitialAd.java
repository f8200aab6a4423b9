// Stand-in for Google Mobile Ads' InterstitialAd: no ad network here, so it never loads and never
// shows, and callers take their "no ad" paths.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad event ever happens, so the listener is not kept.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Nothing is requested, so no listener callback follows.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Never loaded, so there is nothing to show.
     */
    public void show() {
    }
}
