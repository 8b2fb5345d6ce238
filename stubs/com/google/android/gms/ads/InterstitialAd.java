// Stand-in for Google Mobile Ads' (AdMob) InterstitialAd, which can't be had here:
// the Mobile Ads SDK needs Play services and Google's ad servers. No ad is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
    }

    public void show() {
    }
}
