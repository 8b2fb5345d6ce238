/*
 * Robolectric tests of the ad behaviour, built on the inherited helpers launch, idle, waitFor and
 * server. They cover the banner provider chosen by the stored config, interstitial counting in the
 * AdsManager preferences, cross-promotion rows in the lesson list, and the exit interstitial with
 * its HomeAdsManager counter. They also cover the network receiver hiding and showing the banner,
 * the daily cap and gap, and ad-slot positions in ListSongAdapter. Several tests change the stored
 * AppPreferences config before launching, so the change is read at launch.
 */
package com.obsalio.bbclearningenglish;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.adapter.ListSongAdapter;
import com.obsalio.bbclearningenglish.manager.AdsManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.config.AppConfigData;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.receiver.NetworkReceiver;
import com.obsalio.bbclearningenglish.services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    /**
     * The first child of this container is the current provider's ad view.
     */
    private static ViewGroup banner(MainActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.adsContainer);
    }

    /** The shown year's lesson list of the start screen (several years), once loaded. */
    private static RecyclerView startList(MainActivity activity) {
        // The screen's fragment holds one child fragment per year, and the first of them supplies
        // the list.
        Fragment sub = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        final RecyclerView list = (RecyclerView) sub.getChildFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.listView);
        // Blocks until four rows are loaded, so later getChildAt calls find real rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Measuring and laying out by hand at 480x3000 makes the RecyclerView create its row
        // views; without a layout, getChildAt has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private static SharedPreferences adPrefs(MainActivity activity) {
        // Mode 0 is private mode; AdsManager keeps its show count and last-show time here.
        return activity.getSharedPreferences("AdsManager_PREFSNAME", 0);
    }

    @Test
    public void bannerOfTheChosenProvider() {
        MainActivity activity = launch();
        // The stored config as it comes gives the com.google.android.gms.ads banner.
        assertTrue(banner(activity).getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        AppPreferences prefs = AppPreferences.getInstance(activity);
        AppConfigData config = prefs.getAppConfig();
        config.getAdsSetting().adsCat = "fb";
        prefs.setAppConfig(config);
        // The changed config takes effect only on a new launch, where the banner becomes a
        // com.facebook.ads AdView.
        assertTrue(banner(launch()).getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void openingALessonShowsTheInterstitialOncePerGap() {
        MainActivity activity = launch();
        // Every media source reports a 60000 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Binding to MusicService returns the binder of this service instance, so the lesson
        // screen gets a working service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity, MusicService.class), new ComponentName(activity, MusicService.class),
                service.onBind(null));
        startList(activity).getChildAt(0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaySongFragment);
        // Opening the first lesson shows one interstitial and stamps its time within the last
        // minute.
        assertEquals(1, adPrefs(activity).getInt("PROPERTY_NSHOWADS", 0));
        long shownAt = adPrefs(activity).getLong("PROPERTY_LASTOPENADS", 0);
        assertTrue(System.currentTimeMillis() - shownAt < 60000);

        activity.onBackPressed();
        idle();
        startList(activity).getChildAt(1).performClick();
        idle();
        // A second lesson opened at once falls inside the gap, so the count stays at 1.
        assertEquals(1, adPrefs(activity).getInt("PROPERTY_NSHOWADS", 0));
    }

    @Test
    public void lessonListCarriesCrossPromotionRows() {
        MainActivity activity = launch();
        // Row 3 is a cross-promotion row. Clicking it starts a store page whose link carries the
        // promoted app's id and the in-list referrer.
        View row = startList(activity).getChildAt(3);
        assertEquals("English Speaking Practice", ((TextView) row.findViewById(R.id.native_ad_title)).getText().toString());
        row.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().contains("id=com.scdgroup.app.englishspeakvocal&referrer=utm_source%3Dbbcv3_in_list"));
    }

    @Test
    public void exitInterstitialWhenItsImagesAreLoaded() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        AppConfigData config = prefs.getAppConfig();
        // Points both promotion images at the test server; the config is stored before launch so
        // the home ads read it.
        config.getAdsSetting().homeAds.intersAds[0].imgFeature = server.baseUrl() + "promo/feature.png";
        config.getAdsSetting().homeAds.intersAds[0].imgIcon = server.baseUrl() + "promo/icon.png";
        prefs.setAppConfig(config);
        final MainActivity activity = launch();
        Callable<Boolean> imagesLoaded = () -> { // the image loader hands out its replies after 100 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AdsManager.getInstance(activity).getHomeAdsManager().imagesLoaded;
        };
        // Each poll advances the main looper clock by 100 ms, so the delayed image replies arrive.
        waitFor(imagesLoaded);

        // Two back presses reach the exit. With the images loaded, a dialog opens and the activity
        // is not finishing yet.
        activity.onBackPressed();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        Button cancel = findButton(dialog.getWindow().getDecorView(), "No, thanks");
        // Declining the dialog finishes the activity and resets the count of opens since the
        // interstitial to 0.
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.getSharedPreferences("HomeAdsManager_PREFSNAME", 0)
                .getInt("PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS", -1));

        // the next exit shows no ad; the third open after it loads the images again
        MainActivity next = launch();
        next.onBackPressed();
        next.onBackPressed();
        assertTrue(next.isFinishing());
        launch();
        launch();
        waitFor(imagesLoaded);
    }

    /**
     * A depth-first search by exact button text; returns null when no button matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void networkStatusShowsTheAdsContainer() {
        MainActivity activity = launch();
        banner(activity).setVisibility(View.GONE); // as after a lost connection
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A null active network means offline, and the receiver leaves the banner hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new NetworkReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the work the receiver posted run before the check.
        idle();
        assertEquals(View.GONE, banner(activity).getVisibility());

        // A connected Wi-Fi network makes the receiver show the banner again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    @Test
    public void interstitialKeepsTheDailyCapAndTheGap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdsManager ads = AdsManager.getInstance(context);
        ads.adsSetting = AppPreferences.getInstance(context).getAppConfig().getAdsSetting(); // 180 s, 4 a day
        SharedPreferences prefs = context.getSharedPreferences("AdsManager_PREFSNAME", 0);
        // With nothing recorded yet, an interstitial is allowed.
        assertTrue(ads.shouldShowInterstitial());
        ads.recordAdOpen();
        assertFalse(ads.shouldShowInterstitial()); // within the gap

        ads.adsSetting.dsecond = 0;
        Thread.sleep(5); // the gap must be passed, not just reached
        assertTrue(ads.shouldShowInterstitial());
        ads.recordAdOpen();
        ads.recordAdOpen();
        ads.recordAdOpen();
        // Four recorded opens reach the daily cap of four.
        assertEquals(4, prefs.getInt("PROPERTY_NSHOWADS", 0));
        assertFalse(ads.shouldShowInterstitial()); // the day's cap

        // Moving the last open back two days counts as a new day: showing is allowed again, and
        // the next record restarts the count at 1 with a fresh time.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        prefs.edit().putLong("PROPERTY_LASTOPENADS", twoDaysAgo).commit();
        assertTrue(ads.shouldShowInterstitial()); // a new day
        ads.recordAdOpen();
        assertEquals(1, prefs.getInt("PROPERTY_NSHOWADS", 0));
        assertTrue(prefs.getLong("PROPERTY_LASTOPENADS", 0) > twoDaysAgo);

        // An isEnable of 0 turns interstitials off whatever the counts.
        ads.adsSetting.isEnable = 0;
        assertFalse(ads.shouldShowInterstitial());
    }

    @Test
    public void listAdSlotsSitFromTheStartEveryDistance() {
        MainActivity activity = launch();
        // Builds 25 songs named s0 to s24, each with an empty desc.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 25; i++) {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"s").append(i).append("\",\"desc\":\"\"}");
        }
        // The slots checked below fall at 3, 13 and 23: a first slot at position 3, then one every
        // 10 positions.
        ListSongAdapter adapter = new ListSongAdapter(activity, 10, 3);
        adapter.songs = Song.getListSongFromJson(json.append("]").toString());
        // With no ad source, the adapter adds no slots and position 3 is a song row.
        assertEquals(25, adapter.getItemCount()); // no ad source, no slots
        assertEquals(1, adapter.getItemViewType(3));

        adapter.homeAdsProvider = AdsManager.getInstance(activity).getHomeAdsManager();
        // 25 songs plus 3 slots gives 28 rows.
        assertEquals(28, adapter.getItemCount());
        for (int position = 0; position < 28; position++) {
            boolean slot = position == 3 || position == 13 || position == 23;
            assertEquals(slot ? 0 : 1, adapter.getItemViewType(position));
        }
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        adapter.onBindViewHolder(row, 14);
        // Two slots (3 and 13) come before position 14, so it shows song 14 - 2 = s12.
        assertEquals("s12", ((TextView) row.itemView.findViewById(R.id.label)).getText().toString());
        adapter.songs = Arrays.copyOf(adapter.songs, 22); // an ad at 23 is followed by the last lesson
        // With 22 songs the slots at 3, 13 and 23 still fit, giving 25 rows, and position 24 shows
        // song 24 - 3 = s21.
        assertEquals(25, adapter.getItemCount());
        adapter.onBindViewHolder(row, 24);
        assertEquals("s21", ((TextView) row.itemView.findViewById(R.id.label)).getText().toString());

        // native ads reported loaded, but none in the list yet: the slot stays empty
        adapter.nativeAdsManager = new com.facebook.ads.NativeAdsManager(activity, "placement", 5);
        RecyclerView.ViewHolder ad = adapter.onCreateViewHolder(new FrameLayout(activity), 2);
        adapter.onBindViewHolder(ad, 3);
        assertEquals("", ((TextView) ad.itemView.findViewById(R.id.native_ad_title)).getText().toString());

        // With 2 songs the list ends before the first slot position, so no slot is added.
        adapter.songs = Arrays.copyOf(adapter.songs, 2); // fewer songs than the start: no slot
        assertEquals(2, adapter.getItemCount());
    }
}
