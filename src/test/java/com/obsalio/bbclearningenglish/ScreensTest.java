/*
 * Drives MainActivity's drawer screens and checks what each one changes. The pronunciation list
 * fetches its lessons from the test server and plays the tapped one in a VideoView. The setting
 * controls write AppPreferences, and the more-apps, rate and recommended items start ACTION_VIEW
 * intents. The follow toggles change FirebaseMessaging topics, and the FAQ text holds every
 * question. Every screen is reached through open(), which triggers the drawer item and returns the
 * view of the fragment then in R.id.container, as screen() reads it. The last test calls the
 * string and time helpers directly.
 */
package com.obsalio.bbclearningenglish;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.utils.TimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pronunciation videos, the setting, more-apps, follow and FAQ screens, and the store links of the drawer. */
public class ScreensTest extends AppTestBase {

    @Test
    public void pronunciationListPlaysTheTappedVideo() {
        MainActivity a = launch();
        final RecyclerView videos = (RecyclerView) open(a, R.id.menu_pronun).findViewById(R.id.listView);
        // The lessons arrive in the background, so the test polls until both are in the adapter
        // before checking the request path they came from.
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        assertTrue(server.requests.toString().contains("songsfull/8/2015"));
        // Lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition returns null
        // for a position that is not bound yet.
        idle();
        View row = videos.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("The schwa", ((TextView) row.findViewById(R.id.txt_video_title)).getText().toString());

        row.performClick();
        idle();
        ShadowVideoView video = shadowOf((VideoView) screen(a).findViewById(R.id.video_view));
        // The video URI is the test server's base URL followed by the lesson's video path.
        assertEquals(server.baseUrl() + "video/pron-schwa.mp4", video.getVideoURIString());
        // The shadow does not prepare the video by itself, so the test calls the listener; the
        // screen then starts playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // a lesson without a link: the buffering dialog closes and the user is told
        a.playVideo(Song.getSongFromJson("{\"name\":\"No link\"}"));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cannot play this video!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreStoredAndTakeEffect() {
        MainActivity a = launch();
        View screen = open(a, R.id.menu_setting);
        AppPreferences prefs = AppPreferences.getInstance(a);
        Song lesson = Song.getSongFromJson("{\"audio_link\":\"http://main/a.mp3\",\"audio_link_backup\":\"http://backup/a.mp3\"}");
        assertEquals("http://main/a.mp3", lesson.getAudio_link());

        // The same lesson object now returns its backup link, so getAudio_link reads the
        // preference on every call.
        screen.findViewById(R.id.switch_backup_link).performClick();
        assertTrue(prefs.isBanBbc());
        assertEquals("http://backup/a.mp3", lesson.getAudio_link());
        // These switches start on, so one click each turns them off; the large-font radio button
        // stores 2.
        screen.findViewById(R.id.switch_touch_translate).performClick();
        assertFalse(prefs.isTouchTranslate());
        screen.findViewById(R.id.switch_notify).performClick();
        assertFalse(prefs.isNotify());
        screen.findViewById(R.id.switch_headset).performClick();
        assertFalse(prefs.isHeadSetAuto());
        screen.findViewById(R.id.radio_font_large).performClick();
        assertEquals(2, prefs.getFontSize());

        Spinner dict = (Spinner) screen.findViewById(R.id.spinner_dict);
        // Picks whichever of positions 0 and 1 is not selected, so the selection really changes
        // and the listener runs.
        int other = dict.getSelectedItemPosition() == 0 ? 1 : 0;
        dict.setSelection(other);
        // The Spinner reports a new selection after a layout pass, not inside setSelection, so the
        // looper must run before the preference is read.
        idle();
        // The stored dictionary is the config's dictionary at the chosen position.
        assertEquals(prefs.getAppConfig().getListDictionary()[other].url, prefs.getDictTranslate().url);
    }

    @Test
    public void moreAppsFollowUsAndFaqScreensDoTheirJobs() {
        Set<String> topics = FirebaseMessaging.getInstance().topics;
        // Emptied before launch so that "all" appearing proves the launch subscribed to it.
        topics.clear();
        MainActivity a = launch();
        waitFor(() -> topics.contains("all"));

        ListView apps = (ListView) open(a, R.id.menu_more_app).findViewById(R.id.list_more_app);
        // Drops activities started earlier, so getNextStartedActivity returns the one this click
        // starts.
        shadowOf(a).clearNextStartedActivities();
        // Clicks the second row with a view built by the adapter, as a touch on the list would.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the package id of the second recommended app in the config,
        // matching the clicked row.
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + AppPreferences.getInstance(a).getAppConfig().getRcmApp()[1].pid));

        ViewGroup follow = (ViewGroup) open(a, R.id.menu_follow).findViewById(R.id.layout_follow);
        CompoundButton sixMinute = null;
        // The follow screen's children are labelled buttons, so the feature is found by its label
        // text.
        for (int i = 0; i < follow.getChildCount(); i++) {
            if ("6 Minute English".equals(((TextView) follow.getChildAt(i)).getText().toString())) {
                sixMinute = (CompoundButton) follow.getChildAt(i);
            }
        }
        // It starts followed; one click unfollows feature 0 and drops its topic, while the "tews"
        // topic stays.
        assertTrue(sixMinute.isChecked());
        sixMinute.performClick();
        assertFalse(AppPreferences.getInstance(a).isFollowFeature(0));
        waitFor(() -> !topics.contains("6minE"));
        assertTrue(topics.contains("tews"));

        TextView faq = (TextView) open(a, R.id.menu_faq).findViewById(R.id.txt_faq);
        String text = faq.getText().toString();
        // Every question in R.array.faq_questions must appear somewhere in the single FAQ text
        // view.
        for (String question : a.getResources().getStringArray(R.array.faq_questions)) {
            assertTrue(question, text.contains(question));
        }
    }

    @Test
    public void rateAndRecommendedAppsOpenTheStore() {
        MainActivity a = launch();
        // Drawer items and expected packages are paired by index; rating opens the app's own
        // package.
        int[] items = {R.id.menu_rate, R.id.menu_rcm_lle_voa, R.id.menu_rcm_enspeak, R.id.menu_rcm_enchat};
        String[] packages = {a.getPackageName(), "com.obsalio.voaletlearnenglish.englishgrammar.englishspeak",
                "com.scdgroup.app.englishspeakvocal", "com.obsalio.chatenglish"};
        shadowOf(a).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            open(a, items[i]);
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The "&" after the id makes sure the package matches in full and is not just the
            // start of a longer id.
            assertTrue(store.getDataString(), store.getDataString().contains("details?id=" + packages[i] + "&"));
        }
    }

    @Test
    public void textAndTimeFormats() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t\n"));
        assertFalse(StringUtils.isBlank(" a "));
        String json = "[{\"name\":\"Caf\u00e9 \u2615\"}]";
        // A round trip keeps non-ASCII characters intact, and bytes that were never deflated
        // decode to an empty string.
        assertEquals(json, StringUtils.decompress(StringUtils.compress(json)));
        assertEquals("", StringUtils.decompress("not deflated".getBytes()));

        // Durations are in milliseconds and cut down to whole seconds: 59999 gives "0:59", 605000
        // is 10 min 5 s and gives "10:05", and 3609000 is 1 h 0 min 9 s and gives "1:0:09", where
        // the minutes are not padded.
        assertEquals("0:00", TimeFormatter.formatDuration(0));
        assertEquals("0:59", TimeFormatter.formatDuration(59999));
        assertEquals("10:05", TimeFormatter.formatDuration(605000));
        assertEquals("1:0:09", TimeFormatter.formatDuration(3609000));
    }

    /** Picks the drawer item from the main menu or the one pinned under it, and returns the screen shown. */
    private static View open(MainActivity a, int item) {
        NavigationView nav = (NavigationView) a.findViewById(R.id.navigation_view);
        if (nav.getMenu().findItem(item) == null) {
            nav = (NavigationView) a.findViewById(R.id.navigation_bottom);
        }
        // Triggers the item as a tap would; idle() lets the fragment change happen before screen()
        // reads the container.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
        return screen(a);
    }

    private static View screen(MainActivity a) {
        // The player and every drawer screen are shown as the fragment in R.id.container.
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }
}
