/*
 * Static helpers with no shared state, apart from fixed request codes and store URL prefixes.
 * openStore is the single path for store links: it turns a bare package name into a market link,
 * logs the event, adds the referrer and falls back to the web store page when nothing handles the
 * market link. The permission helpers pair with the activity's onRequestPermissionsResult through
 * the request codes.
 */
package com.obsalio.bbclearningenglish.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

/**
 * Store links, sharing, storage permissions and connectivity. Store pages open with a
 * market:// link, or the web page when no store app handles it; the tag passed with each store
 * link is its referrer (utm_source) and is logged as an event.
 */
public final class AppUtils {
    /**
     * Request codes come back in onRequestPermissionsResult, so they must differ from every other
     * request code the activity uses.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    /**
     * Store link of this app.
     */
    public static String getStoreLink(Context context) {
        return MARKET_DETAILS + getCurrentPackage(context);
    }

    public static String getCurrentPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * Opens a store link, or the store page of a package name, with tag as its referrer.
     */
    public static void openStore(Context context, String url, String tag) {
        String link = url.contains("://") ? url : MARKET_DETAILS + url;
        AnalyticsHelper.sendEvent("OpenStore", tag, link);
        // The referrer is added with "&", since the details link already carries a query. A tag of
        // "drawer" adds "&referrer=utm_source%3Ddrawer", where %3D is an encoded "=".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link + "&referrer=utm_source%3D" + tag));
        // The fallback is used only for market links that no installed app can open; any other
        // link is started as it is.
        if (intent.resolveActivity(context.getPackageManager()) == null && link.startsWith(MARKET_DETAILS)) {
            // Swaps the market prefix for the web prefix, keeping the package name and adding the
            // referrer again.
            intent.setData(Uri.parse(WEB_DETAILS + link.substring(MARKET_DETAILS.length())
                    + "&referrer=utm_source%3D" + tag));
        }
        context.startActivity(intent);
    }

    /**
     * Opens the store page of packageName (drawer entries, recommended apps and ads).
     */
    public static void openMarketApp(Context context, String packageName, String tag) {
        openStore(context, MARKET_DETAILS + packageName, tag);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package means not installed.
            return false;
        }
    }

    public static float dpToPx(int dp, Context context) {
        // Multiplies by the screen density, so 16 dp at density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * True when the app may write to external storage.
     */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for external storage write access; the answer goes to the activity's
     * onRequestPermissionsResult.
     */
    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadPermission(Context context) {
        // Checks read access only; hasStoragePermission is the check for write access.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when external storage is mounted and the app may write to it.
     */
    public static boolean isStorageReady(Context context) {
        // Both checks must pass; a mounted card without permission counts as not ready.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasStoragePermission(context);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shares a lesson title with a link to this app's store page.
     */
    public static void share(Context context, String title) {
        // The link is the web store page, not the market link, so it opens on devices without the
        // store app.
        shareText(context, title + "\n" + WEB_DETAILS + getCurrentPackage(context));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Always shows the chooser, even when only one app can share.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
