// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads.l), which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. None is ever delivered.
package com.facebook.ads;

import android.view.View;

/**
 * One native ad: d() title, e() body, f() call to action.
 */
public class l {
    private final String title;
    private final String body;
    private final String callToAction;

    public l(l other) {
        this.title = other.title;
        this.body = other.body;
        this.callToAction = other.callToAction;
    }

    /**
     * Registers the view that reacts to clicks on the ad.
     */
    public void a(View view) {
    }

    public String d() {
        return title;
    }

    public String e() {
        return body;
    }

    public String f() {
        return callToAction;
    }

    /**
     * Which media to cache before the ad is reported loaded.
     */
    public enum b {
        NONE
    }
}
