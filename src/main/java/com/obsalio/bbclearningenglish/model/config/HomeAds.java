/*
 * Holds the home-screen ad settings: one flag for interstitial ads, one for native ads, and the
 * list of entries for each kind.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class HomeAds {
    @Expose
    public boolean isEnableInterAds;
    @Expose
    public boolean isEnableNativeAds;
    @Expose
    public HomeAdsInterstitial[] intersAds;
    @Expose
    public HomeAdsNative[] nativeAds;
}
