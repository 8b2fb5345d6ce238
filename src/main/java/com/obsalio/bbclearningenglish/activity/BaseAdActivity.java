/*
 * Gives subclasses three ad helpers that read unit ids from adConfig.adsSetting. Two of them build
 * a banner, attach it to a container the caller supplies and load it. The third shows an
 * interstitial only after checking premium status and AdsManager. Both fields must be set before
 * any helper runs, because each one dereferences them without a null check.
 */
package com.obsalio.bbclearningenglish.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.obsalio.bbclearningenglish.manager.AdsManager;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

/**
 * Base activity that shows banner and interstitial ads. The subclass sets premium and adConfig
 * (with its adsSetting) in onCreate before calling any show method.
 */
public class BaseAdActivity extends AppCompatActivity {
    /**
     * Checked first in showInterstitial. When isPurchasedAds() is true, no interstitial is shown.
     */
    public AppPreferences premium;
    public AdsManager adConfig;

    /**
     * Adds an AdMob banner for adsSetting.bannerId to container and loads it.
     */
    public final void showAdMobBanner(ViewGroup container) {
        // A new view is created on each call, so calling this twice adds two banners to the
        // container.
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(adConfig.adsSetting.bannerId);
        container.addView(adView);
        adView.loadAd();
    }

    /**
     * Adds a Facebook banner for adsSetting.bannerIdFb to container and loads it.
     */
    public final void showFacebookBanner(ViewGroup container) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, adConfig.adsSetting.bannerIdFb);
        container.addView(adView);
        adView.loadAd();
    }

    /**
     * Shows the interstitial of the configured provider when ads are not bought and AdsManager's
     * daily cap and gap allow it; the shown ad is recorded with recordAdOpen.
     */
    public final void showInterstitial() {
        // The check short-circuits: when ads are purchased, shouldShowInterstitial is never
        // called.
        if (premium.isPurchasedAds() || !adConfig.shouldShowInterstitial()) {
            return;
        }
        // Provider 0 selects AdMob with intersId. Any other value selects Facebook with
        // intersIdFb.
        if (adConfig.getAdsProvider() == 0) {
            com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
            interstitial.setAdUnitId(adConfig.adsSetting.intersId);
            interstitial.loadAd();
            interstitial.show();
        } else {
            com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(this, adConfig.adsSetting.intersIdFb);
            interstitial.loadAd();
            interstitial.show();
        }
        // Reached only when the gate at the top passed, so the early return leaves AdsManager's
        // record untouched.
        adConfig.recordAdOpen();
    }
}
