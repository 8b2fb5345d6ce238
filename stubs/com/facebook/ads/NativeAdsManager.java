// Stand-in for Facebook Audience Network's NativeAdsManager, which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. No ad is ever delivered.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * Loads a set of native ads and hands them out one by one.
 */
public class NativeAdsManager {

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
    }

    /**
     * Asks for the ads; none ever arrives, so the listener is never told.
     */
    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags) {
    }

    /**
     * The next ad to show, or null while none has loaded.
     */
    public NativeAd nextNativeAd() {
        return null;
    }

    /**
     * Told when the ads have loaded.
     */
    public interface Listener {
        void onAdsLoaded();
    }
}
