// Stand-in for Facebook Audience Network's NativeAd, which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. None is ever delivered.
package com.facebook.ads;

import android.view.View;

/**
 * One native ad: its title, body and call to action.
 */
public class NativeAd {
    private String title;
    private String body;
    private String callToAction;

    /**
     * Registers the view that reacts to clicks on the ad.
     */
    public void registerViewForInteraction(View view) {
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    /**
     * Which media to cache before the ads are reported loaded.
     */
    public enum MediaCacheFlag {
        NONE
    }
}
