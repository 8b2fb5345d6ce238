/*
 * Plays a lesson's transcript in the player and checks several behaviours: the highlight follows
 * playback, the view switches between the timed line list and the HTML page, and a lesson without
 * timed lines shows its page or an error. That page is cached, and a tapped word is looked up. The
 * static helpers are shared with TabsTest: bindableService() must run before launch() so the
 * player's bind reaches the service, tapLesson() waits for a row and taps it, tab() returns one
 * page of the player fragment, and find() walks the view tree by text. play() advances the main
 * looper's clock, and litLine() reads which line is highlighted.
 */
package com.obsalio.bbclearningenglish;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongInfoFragment;
import com.obsalio.bbclearningenglish.model.Dictionary;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TranscriptTest extends AppTestBase {

    /** Lets the player bind a real MusicService; every lesson's audio lasts 10 s and is ready at once. */
    static MusicService bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service's binder is registered for the MusicService intent, so the player's
        // bindService connects to this same instance, which tests then query for the playback
        // position.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class), service.onBind(null));
        // Every source reports a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        return service;
    }

    /** The first view under root showing exactly this text, or null. */
    static View find(View root, String text) {
        // Searches depth first and checks a view before its children, so an enclosing TextView
        // with the text wins over anything inside it.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the lesson's row in the default program's list once it is listed. */
    static void tapLesson(MainActivity activity, String lesson) {
        View root = activity.getWindow().getDecorView();
        // Finds the view again after the wait, because the lambda's result is not kept.
        waitFor(() -> find(root, lesson) != null);
        View row = find(root, lesson);
        // Climbs from the title up to the direct child of the RecyclerView, which is the row view
        // that takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    /** The player's page (tab) of this type. */
    static View tab(MainActivity activity, Class<?> type) {
        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The pages are child fragments of the player fragment; a missing page fails the test with
        // the type's name.
        for (Fragment page : player.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int litLine(RecyclerView lines) {
        // lay the list out now, as the next frame would, so that changed rows are bound again
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 480, 2000);
        // -1 means no line is lit; the assertion below fails if a second line also has the
        // highlight colour.
        int lit = -1;
        for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) lines.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_data_transcript);
            // Compares the full ARGB colour that the test treats as the lit line's colour.
            if (text.getCurrentTextColor() == 0xFFF7FE2E) {
                assertEquals("one line lit", -1, lit);
                lit = i;
            }
        }
        return lit;
    }

    private static void play(int millis) {
        // Moves the main looper's clock forward, running callbacks due in that time; idle() then
        // runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    @Test
    public void timedLinesFollowPlaybackJumpAndSwitchToThePage() throws Exception {
        MusicService service = bindableService();
        MainActivity activity = launch();
        tapLesson(activity, "Robots at work");
        View info = tab(activity, SongInfoFragment.class);
        waitFor(() -> find(info, "We will all have to keep learning.") != null);
        finishBackgroundTasks(); // the lyric file may be fetched twice; the later copy replaces the list's adapter
        RecyclerView lines = (RecyclerView) info.findViewById(R.id.recycle_transcript);
        WebView page = (WebView) info.findViewById(R.id.webView);
        // The lesson has five timed lines, and the page WebView starts hidden.
        assertEquals(5, lines.getAdapter().getItemCount());
        assertEquals(View.GONE, page.getVisibility());

        // The fourth line's jump icon seeks playback to its time, 1200 ms.
        lines.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_jump).performClick();
        idle();
        int position = service.getCurrentPosition();
        // Playback may have moved on a little after the seek, but it must stay below 1600 ms, the
        // last line's time.
        assertTrue(position + " ms", position >= 1200 && position < 1600);
        // Pausing and playing again makes the player look at the position at once: the fourth line is lit.
        View playPause = activity.findViewById(R.id.play_or_pause);
        playPause.performClick();
        idle();
        playPause.performClick();
        idle();
        assertEquals(3, litLine(lines));
        // It looks every 800 ms: at 2 s the last line (1600 ms) is lit.
        play(800);
        assertEquals(4, litLine(lines));

        // The switch item is on the player fragment's own toolbar inside the container, not on the
        // activity's.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.container).findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.ic_menu_switch, 0);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Robots already work in many factories."));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, lines.getVisibility());
        // After switching to the page, the item's title offers the way back to the scrolling list.
        assertEquals("Auto scroll", toolbar.getMenu().findItem(R.id.ic_menu_switch).getTitle().toString());

        toolbar.getMenu().performIdentifierAction(R.id.ic_menu_switch, 0);
        waitFor(() -> lines.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void lessonWithoutLyricsShowsItsPageOrItsErrorAndReload() {
        LibraryTest.storage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bindableService();
        MainActivity activity = launch();
        waitFor(() -> find(activity.getWindow().getDecorView(), "Why we love music") != null);
        // Set after the list has loaded, so only the transcript request fails.
        server.failing = true;
        tapLesson(activity, "Why we love music");
        View info = tab(activity, SongInfoFragment.class);
        WebView page = (WebView) info.findViewById(R.id.webView);
        waitFor(() -> info.findViewById(R.id.errorBox).getVisibility() == View.VISIBLE);
        assertEquals("Cannot load Transcript! Please check your network connection and try again!",
                ((TextView) info.findViewById(R.id.txtError)).getText().toString());
        assertEquals(View.INVISIBLE, page.getVisibility());

        server.failing = false;
        info.findViewById(R.id.btnReload).performClick();
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Music can change our emotions."));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.recycle_transcript).getVisibility());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.container).findViewById(R.id.toolbar);
        // For this lesson the switch item is hidden, and no lyric file is requested at all.
        assertFalse(toolbar.getMenu().findItem(R.id.ic_menu_switch).isVisible());
        assertFalse(server.requests.toString().contains("/lyric/"));

        // opened again, the page comes from the cache, with the same stylesheet and scripts
        activity.onBackPressed();
        idle();
        // Cleared so that the check below only sees the second opening, which must make no
        // transcript request.
        server.requests.clear();
        tapLesson(activity, "Why we love music");
        WebView cached = (WebView) tab(activity, SongInfoFragment.class).findViewById(R.id.webView);
        // The cached page is wrapped with the same script as a freshly loaded one.
        assertTrue(shadowOf(cached).getLastLoadDataWithBaseURL().data.contains("android.selection.js"));
        assertFalse(server.requests.toString().contains("/transcript/"));
        LibraryTest.storage();
    }

    /** Touches the start of the transcript's third line, "Automation can replace some jobs.". */
    private MainActivity tapWordWithTouchTranslate(boolean on) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Stored before launch, so the player reads the switch and the dictionary when it opens.
        prefs.setTouchTranslate(on);
        Dictionary dictionary = new Dictionary();
        dictionary.name = "Test dictionary";
        dictionary.url = "https://dict.example/look?w=";
        prefs.setDictTranslate(dictionary);
        bindableService();
        MainActivity activity = launch();
        tapLesson(activity, "Robots at work");
        View info = tab(activity, SongInfoFragment.class);
        waitFor(() -> find(info, "Automation can replace some jobs.") != null);
        View line = find(info, "Automation can replace some jobs.");
        long now = SystemClock.uptimeMillis();
        // A down and an up at x 1, y 5 with the same time form a tap on the left edge of the line,
        // where its first word is.
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 5, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 5, 0));
        idle();
        return activity;
    }

    /** The word lookup's WebView, which the first lookup adds over the screen, or null. */
    private static WebView lookup(MainActivity activity) {
        // The lookup WebView is added as a direct child of layout_root.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.layout_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void tappedWordOpensTheChosenDictionary() {
        MainActivity activity = tapWordWithTouchTranslate(true);
        WebView lookup = lookup(activity);
        // The lookup URL is the dictionary's URL with the tapped word appended.
        assertEquals("https://dict.example/look?w=Automation", shadowOf(lookup).getLastLoadedUrl());
        assertEquals(View.VISIBLE, lookup.getVisibility());
        View dictButton = activity.findViewById(R.id.img_cart);
        assertEquals(View.VISIBLE, dictButton.getVisibility());
        assertEquals("Test dictionary", dictButton.getContentDescription());
        dictButton.performClick();
        assertEquals(View.GONE, lookup.getVisibility());
        assertEquals(View.GONE, dictButton.getVisibility()); // it covers no control of the player below
    }

    @Test
    public void tappedWordIsNotLookedUpWithTouchTranslateOff() {
        MainActivity activity = tapWordWithTouchTranslate(false);
        // With touch translate off, no lookup WebView is ever added and the dictionary button
        // stays hidden.
        assertNull(lookup(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.img_cart).getVisibility());
    }
}
