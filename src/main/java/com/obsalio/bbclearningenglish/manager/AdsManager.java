/*
 * Decides whether an interstitial ad may be shown. It bases this on a config object assigned to
 * adsSetting and on the last-open time and daily count kept in SharedPreferences. A single
 * instance is shared, and each getInstance call swaps in the newest context, which every
 * preference read and write then uses. Callers check shouldShowInterstitial, and after showing an
 * ad they call recordAdOpen, which updates the time and count that the next check reads.
 * getHomeAdsManager links the shared HomeAdsManager to adsSetting.homeAds, and getAdsProvider maps
 * adsCat to a provider number.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obsalio.bbclearningenglish.model.config.AdsSetting;
import com.obsalio.bbclearningenglish.model.config.HomeAds;

import java.util.Calendar;

public class AdsManager {
    private static final String TAG = AdsManager.class.getSimpleName();

    private static AdsManager instance;
    /**
     * Assigned from outside. shouldShowInterstitial and getAdsProvider treat null as ads off,
     * while getHomeAdsManager reads it directly.
     */
    public AdsSetting adsSetting;
    private HomeAdsManager homeAdsManager;
    private Context context;
    private final String prefsName = "AdsManager_PREFSNAME";

    private AdsManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context creates the instance; later calls replace the stored context
     * so preference access uses the latest one.
     */
    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Built once and cached. homeAds is copied from adsSetting only on this first call, and an
     * existing HomeAdsManager.instance is reused with its homeAds overwritten.
     */
    public final HomeAdsManager getHomeAdsManager() {
        if (homeAdsManager == null) {
            HomeAds homeAds = adsSetting.homeAds;
            if (HomeAdsManager.instance == null) {
                HomeAdsManager.instance = new HomeAdsManager(this.context);
            }
            HomeAdsManager.instance.homeAds = homeAds;
            homeAdsManager = HomeAdsManager.instance;
        }
        return homeAdsManager;
    }

    public final boolean shouldShowInterstitial() {
        if (adsSetting == null || adsSetting.isEnable == 0) {
            return false;
        }

        // recordAdOpen writes this time on every open, so the gap is measured from the last ad.
        long lastOpenTime = getLastOpenTime();
        long intervalMillis = System.currentTimeMillis() - lastOpenTime;

        // The cast to long keeps dsecond*1000 from overflowing int. Example: with dsecond 60 and
        // the last open 90 s ago, 90000 > 60000 passes, and today's count must still be below
        // timeperday, e.g. 2 < 3. A stored time of 0 means no ad was opened yet, so only the daily
        // cap applies.
        if ((lastOpenTime == 0 || intervalMillis > (long) adsSetting.dsecond * 1000)
                && getShownCount() < adsSetting.timeperday) {
            return true;
        }

        return false;
    }

    // Count of ads shown today; resets the stored count when the last open was on another day.
    private int getShownCount() {
        // Reading the count can write: a missing time or one from another day stores 0 before
        // returning it, so the first check on a new day resets the counter.
        long lastOpen = getLastOpenTime();
        if (lastOpen != 0) {
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTimeInMillis(System.currentTimeMillis());
            Calendar lastOpenCal = Calendar.getInstance();
            lastOpenCal.setTimeInMillis(lastOpen);
            if (isSameDay(todayCal, lastOpenCal)) {
                return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("PROPERTY_NSHOWADS", 0);
            }
        }

        setShownCount(0);
        return 0;
    }

    public final int getAdsProvider() {
        // Returns 1 only on API levels above GINGERBREAD_MR1 and when adsCat equals "fb" exactly,
        // matching case. Every other case, including a null adsSetting, returns 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && adsSetting != null && adsSetting.adsCat != null
                && adsSetting.adsCat.equals("fb")) {
            return 1;
        }
        return 0;
    }

    private long getLastOpenTime() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong("PROPERTY_LASTOPENADS", 0L);
    }

    /**
     * Compares year and day-of-year in the default time zone used by Calendar.getInstance, so the
     * day changes at local midnight.
     */
    private static boolean isSameDay(Calendar date1, Calendar date2) {
        return (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) &&
                (date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR));
    }

    private void setShownCount(int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt("PROPERTY_NSHOWADS", count);
        // commit writes synchronously, so the next read of the count already sees the new value.
        editor.commit();
    }

    /**
     * On the same day as the stored open, this bumps the count and stores now as the last open.
     * Otherwise it stores now and sets the count to 1.
     */
    public final void recordAdOpen() {
        // A stored time of 0, or one from an earlier day, falls through to the reset path below,
        // which counts this open as the first of the day.
        long lastOpen = getLastOpenTime();
        if (lastOpen != 0) {
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTimeInMillis(System.currentTimeMillis());
            Calendar lastOpenCal = Calendar.getInstance();
            lastOpenCal.setTimeInMillis(lastOpen);
            if (isSameDay(todayCal, lastOpenCal)) {
                int current = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("PROPERTY_NSHOWADS", 0);
                setShownCount(current + 1);
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                        .putLong("PROPERTY_LASTOPENADS", System.currentTimeMillis()).commit();
                return;
            }
        }

        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong("PROPERTY_LASTOPENADS", now);
        editor.commit();
        setShownCount(1);
    }
}
