/*
 * Holds the home-screen promotion ads from the HomeAds config and picks which one to show.
 * loadInterstitial chooses an interstitial whose app is not installed. Two Volley image listeners
 * then fill featureImage and iconImage and set imagesLoaded. After that, showInterstitialDialog
 * builds the dialog and wires confirm and cancel listeners that report to a Callback. Native ads
 * are rotated by remembering the last shown id in SharedPreferences. AdsManager creates the shared
 * instance and sets homeAds.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalio.bbclearningenglish.model.config.HomeAds;
import com.obsalio.bbclearningenglish.model.config.HomeAdsInterstitial;
import com.obsalio.bbclearningenglish.model.config.HomeAdsNative;
import com.obsalio.bbclearningenglish.utils.AppUtils;

public final class HomeAdsManager {

    public interface Callback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Package-private shared instance, created and given its homeAds by AdsManager.
     */
    static HomeAdsManager instance;

    public HomeAds homeAds;
    public HomeAdsInterstitial interstitialAd;
    /**
     * Set to true by the image listeners only once both bitmaps are non-null, and reset to false
     * after the dialog is shown.
     */
    public boolean imagesLoaded = false;
    public Bitmap featureImage = null;
    public Bitmap iconImage = null;

    private final String prefsName = "HomeAdsManager_PREFSNAME";
    private final String keyRecentNativeAds = "PROPERTY_RECENT_OPEN_NATIVE_ADS";
    private final String keyInterShowCount = "PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS";

    private final int maxInterBeforeNative = 3;
    public final SharedPreferences prefs;

    HomeAdsManager(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Scans every interstitial and keeps the last one whose pid is not installed. Example: with A
     * installed and B and C not installed, C wins. If every app is installed, interstitialAd stays
     * null.
     */
    public final void loadInterstitial(Context context) {
        interstitialAd = null;
        for (HomeAdsInterstitial ad : homeAds.intersAds) {
            if (!AppUtils.isAppInstalled(ad.pid, context)) {
                interstitialAd = ad;
            }
        }
    }

    /**
     * Shows interstitialAd with featureImage and iconImage. Confirm opens its store page; the cancel
     * button or a back press reports onCancel. Call it only once imagesLoaded is true. Showing it
     * restarts the count of opens since the last interstitial and drops the loaded images.
     */
    public final void showInterstitialDialog(Context context, String tag, Callback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView featureView = new ImageView(context);
        featureView.setAdjustViewBounds(true);
        featureView.setImageBitmap(featureImage);
        layout.addView(featureView);
        ImageView iconView = new ImageView(context);
        iconView.setImageBitmap(iconImage);
        layout.addView(iconView);
        Button confirmButton = new Button(context);
        confirmButton.setText(interstitialAd.actionTitle);
        layout.addView(confirmButton);
        Button cancelButton = new Button(context);
        cancelButton.setText(interstitialAd.noTitle);
        layout.addView(cancelButton);

        // The dialog is created before the button listeners because both listeners dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(interstitialAd.title)
                .setMessage(interstitialAd.desc).setView(layout)
                .setOnCancelListener(new DialogCancelListener(this, callback)).create();
        confirmButton.setOnClickListener(new InterstitialConfirmListener(this, context, tag, dialog, callback));
        cancelButton.setOnClickListener(new InterstitialCancelListener(this, dialog, callback));
        dialog.show();
        saveInterShowCount(0);
        imagesLoaded = false;
    }

    // Picks the next native ad after the last shown id, wrapping around to the first one not installed.
    public final HomeAdsNative getNextNativeAd(Context context) {
        if (homeAds != null && homeAds.nativeAds != null && homeAds.nativeAds.length > 0) {
            // Defaults to -1 when nothing is stored, so on the first run the first pass can take
            // any non-negative id.
            int lastId = prefs.getInt(keyRecentNativeAds, -1);

            // Takes the first entry in array order whose id is above lastId and whose app is not
            // installed. Example: ids 1, 2, 3 with lastId 2 and app 3 installed find nothing here,
            // so the second pass returns id 1 if its app is missing.
            for (HomeAdsNative ad : homeAds.nativeAds) {
                if (ad.id > lastId && !AppUtils.isAppInstalled(ad.pid, context)) {
                    saveRecentNativeAdId(ad.id);
                    return ad;
                }
            }

            // Wrap-around pass that ignores lastId. The method returns null only when every listed
            // app is installed or there is no config.
            for (HomeAdsNative ad : homeAds.nativeAds) {
                if (!AppUtils.isAppInstalled(ad.pid, context)) {
                    saveRecentNativeAdId(ad.id);
                    return ad;
                }
            }
        }

        return null;
    }

    public final boolean isNativeAdsExhausted(Context context) {
        // Returns true, meaning nothing to show, when the config or list is missing or empty, when
        // native ads are disabled, or when every non-null entry's app is installed.
        if (homeAds != null && homeAds.nativeAds != null && homeAds.nativeAds.length > 0 && homeAds.isEnableNativeAds) {
            for (HomeAdsNative ad : homeAds.nativeAds) {
                if (ad != null && !AppUtils.isAppInstalled(ad.pid, context)) {
                    return false;
                }
            }
        }

        return true;
    }

    private void saveRecentNativeAdId(int id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyRecentNativeAds, id);
        // apply writes in the background; prefs already returns the new value in memory.
        editor.apply();
    }

    public final void saveInterShowCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyInterShowCount, count);
        editor.apply();
    }
}
