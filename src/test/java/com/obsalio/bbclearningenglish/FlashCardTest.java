/*
 * Drives the flash-card screen through MainActivity. openFlashCards waits until a lesson list has
 * been stored in shared preferences, then opens the screen from the navigation menu and picks a
 * category. Answering know or don't know moves a word between groups, stored per word under
 * Group_<word>, and the status lines count learning, reviewing and mastered words out of the
 * category's 12. turn clicks a button and moves the looper clock one second so delayed card turns
 * run.
 */
package com.obsalio.bbclearningenglish;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FlashCardTest extends AppTestBase {

    @Test
    public void flashCardsFlipSpeakAndKeepTheirGroups() {
        MainActivity activity = openFlashCards();
        // Group numbers per word; getInt returns 0 for a word that has none.
        SharedPreferences groups = activity.getSharedPreferences("BBC_FLASH_VOC", 0);
        assertEquals("You are learning 0 out of 12 words", text(activity, R.id.txt_learning_status));
        assertEquals("NEW WORD", text(activity, R.id.txt_status_level));
        // The first card's word, checked again after the card turns and after the screen is
        // reopened.
        String first = text(activity, R.id.txt_word_game);

        activity.findViewById(R.id.img_play_audio).performClick();
        idle();
        // The play button speaks the current word through TextToSpeech.
        assertEquals(first, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        turn(activity, R.id.txt_see_define_game);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_answer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_question).getVisibility());
        assertEquals(first, text(activity, R.id.txt_word_game2));
        // Don't know on a new word puts it in group 1, which counts as learning.
        turn(activity, R.id.txt_submit_not_know);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_question).getVisibility());
        assertEquals("You are learning 1 out of 12 words", text(activity, R.id.txt_learning_status));
        assertEquals(1, groups.getInt("Group_" + first, 0));

        String second = text(activity, R.id.txt_word_game);
        turn(activity, R.id.txt_see_define_game);
        // Know on a new word puts it straight into group 4, which counts as mastered.
        turn(activity, R.id.txt_submit_know);
        assertEquals("You have mastered 1 out of 12 words", text(activity, R.id.txt_master_status));
        assertEquals(4, groups.getInt("Group_" + second, 0));

        // leave through the quit dialog and open the flash cards again
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Reopening reads the groups back: the counts stay, and the learning word comes first,
        // marked LEARNING.
        pickCategory(activity);
        assertEquals("You are learning 1 out of 12 words", text(activity, R.id.txt_learning_status));
        assertEquals("You have mastered 1 out of 12 words", text(activity, R.id.txt_master_status));
        assertEquals(first, text(activity, R.id.txt_word_game));
        assertEquals("LEARNING", text(activity, R.id.txt_status_level));
    }

    @Test
    public void knowMovesAWordUpAGroupAndDontKnowBackToLearning() {
        // One word in group 1 (learning) and two in group 2 (reviewing).
        RuntimeEnvironment.getApplication().getSharedPreferences("BBC_FLASH_VOC", 0).edit()
                .putInt("Group_caffeine", 1).putInt("Group_nap", 2).putInt("Group_urban", 2).commit();
        MainActivity activity = openFlashCards();
        SharedPreferences groups = activity.getSharedPreferences("BBC_FLASH_VOC", 0);
        assertEquals("You are reviewing 2 out of 12 words", text(activity, R.id.txt_review_status));
        // learning cards come first, then reviewing ones
        assertEquals("caffeine", text(activity, R.id.txt_word_game));
        assertEquals("LEARNING", text(activity, R.id.txt_status_level));
        turn(activity, R.id.txt_see_define_game);
        // Know moves a learning word up one group, 1 to 2, so learning drops to 0 and reviewing
        // rises to 3.
        turn(activity, R.id.txt_submit_know);
        assertEquals(2, groups.getInt("Group_caffeine", 0));
        assertEquals("You are learning 0 out of 12 words", text(activity, R.id.txt_learning_status));
        assertEquals("You are reviewing 3 out of 12 words", text(activity, R.id.txt_review_status));

        String word = text(activity, R.id.txt_word_game);
        assertEquals("REVIEWING", text(activity, R.id.txt_status_level));
        turn(activity, R.id.txt_see_define_game);
        // Know on a reviewing word moves it from 2 to 3, which counts as mastered.
        turn(activity, R.id.txt_submit_know);
        assertEquals(3, groups.getInt("Group_" + word, 0));
        assertEquals("You have mastered 1 out of 12 words", text(activity, R.id.txt_master_status));

        word = text(activity, R.id.txt_word_game);
        assertEquals("REVIEWING", text(activity, R.id.txt_status_level));
        turn(activity, R.id.txt_see_define_game);
        // Don't know sends a reviewing word back to group 1: learning goes to 1, and reviewing
        // falls from 2 to 1.
        turn(activity, R.id.txt_submit_not_know);
        assertEquals(1, groups.getInt("Group_" + word, 0));
        assertEquals("You are learning 1 out of 12 words", text(activity, R.id.txt_learning_status));
        assertEquals("You are reviewing 1 out of 12 words", text(activity, R.id.txt_review_status));
    }

    private MainActivity openFlashCards() {
        MainActivity activity = launch();
        final SharedPreferences lists = activity.getSharedPreferences("LIST_SONG_PREF_SV3", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the stored lesson list under this key before the screen is opened.
                return lists.contains("0___2016");
            }
        });
        pickCategory(activity);
        return activity;
    }

    private static void pickCategory(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_flash_card, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
    }

    /** Taps a button that turns the card and lets the turn run. */
    private static void turn(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Moves the looper clock one second ahead, which also runs messages posted with delays up
        // to that time; a plain idle() would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
