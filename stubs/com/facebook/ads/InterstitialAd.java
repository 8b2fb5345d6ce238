// Stand-in for Facebook Audience Network's InterstitialAd, which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. No ad is ever delivered.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void show() {
    }
}
