/*
 * Drives the vocabulary quiz in MainActivity under Robolectric. launchWithList starts the app and
 * waits until a program's song list is stored in preferences, and startQuiz opens the quiz from
 * the drawer and picks a category from its list dialog. answer then taps a button by whether it
 * carries a tag, because the one right answer is the only tagged button. The tests follow score,
 * lives and the high score kept in BBC_QUIZ_VOC, plus the view-lesson detour and the quit prompt.
 * They also cover the refusals for a category whose list was never loaded or that has fewer than
 * ten words.
 */
package com.obsalio.bbclearningenglish;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.VocabularyFragment;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.MusicService;
import com.obsalio.bbclearningenglish.utils.SoundPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends AppTestBase {

    /**
     * The four answer buttons; in each question exactly one is tagged, and that one is the right
     * answer.
     */
    private static final int[] ANSWERS = {R.id.btn_answer_1, R.id.btn_answer_2, R.id.btn_answer_3, R.id.btn_answer_4};

    @Test
    public void quizScoresAnswersShowsTheLessonAndAsksBeforeQuitting() {
        MainActivity activity = launchWithList(0);
        startQuiz(activity, 1);
        // A game starts with 3 lives and a score of 0.
        assertEquals("3", text(activity, R.id.tv_life));
        assertEquals("0", text(activity, R.id.tv_score));

        String word = answer(activity, true);
        assertEquals("Correct!", text(activity, R.id.tv_result_title));
        // The first line of the result detail is the asked word, upper-cased to match the button
        // text.
        assertEquals(word, text(activity, R.id.tv_result_detail).split("\n")[0].toUpperCase());
        next(activity);
        // A right answer adds 10, and the new score is shown after moving on with next.
        assertEquals("10", text(activity, R.id.tv_score));
        answer(activity, false);
        assertEquals("Wrong!", text(activity, R.id.tv_result_title));
        assertEquals("2", text(activity, R.id.tv_life));
        // A wrong answer costs one life, and the face image follows the count, so 2 lives shows
        // quiz_l2.
        assertEquals(R.drawable.quiz_l2, lifeImage(activity));

        // "view lesson" plays the lesson of the asked word; Back redraws the question with that word as the right answer
        word = text(activity, R.id.tv_result_detail).split("\n")[0];
        // Finds the lesson whose vocabulary lists the word in single quotes, ignoring case; the
        // last match wins, and lesson stays null if none matches.
        String lesson = null;
        for (Song song : SongListCache.loadSongs(0, 2016, activity)) {
            if (song.getVoc().toLowerCase().contains("'" + word.toLowerCase() + "'")) {
                lesson = song.getName();
            }
        }
        // Every data source reports a 60-second length and no preparation delay, so the lesson can
        // be prepared for playing.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Binding MusicService returns the binder of a really created service, so the player
        // screen gets a working connection.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity, MusicService.class), new ComponentName(activity, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        tap(activity, R.id.tv_view_lesson);
        assertEquals("PlaySongFragment", shown(activity).getClass().getSimpleName());
        // The toolbar shows the name of the lesson found above, proving the detour opened the
        // lesson of the asked word.
        assertEquals(lesson, text(activity, R.id.toolbar_title));
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof VocabularyFragment);
        // Coming back keeps the score of 10 from before the detour.
        assertEquals("10", text(activity, R.id.tv_score));
        int tagged = 0;
        for (int id : ANSWERS) {
            View button = activity.findViewById(id);
            // For each button, having a tag must match showing the word, so the redrawn question
            // has that word as its only right answer.
            assertEquals(button.getTag() != null, ((TextView) button).getText().toString().equals(word.toUpperCase()));
            tagged += button.getTag() != null ? 1 : 0;
        }
        assertEquals(1, tagged);
        next(activity);
        answer(activity, true);
        next(activity);
        // Two right answers after the detour bring the score to 20.
        assertEquals("20", text(activity, R.id.tv_score));

        // Back asks first: Cancel stays in the game, OK leaves it
        activity.onBackPressed();
        // Back while playing does not leave at once but shows this confirmation; Cancel keeps
        // VocabularyFragment, and OK replaces it.
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to quit the game?", ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof VocabularyFragment);
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(activity) instanceof VocabularyFragment);
    }

    @Test
    public void livesRiseEveryFifthRightAnswerAndTheHighScoreOnlyRises() {
        MainActivity activity = launchWithList(0);
        startQuiz(activity, 1);
        for (int i = 1; i <= 15; i++) {
            answer(activity, true);
            next(activity);
            // Lives start at 3 and rise after the 5th and 10th right answers; after the 15th they
            // stay at 5, and the score ends at 150, 15 answers at 10 each.
            assertEquals(i < 5 ? "3" : i < 10 ? "4" : "5", text(activity, R.id.tv_life));
        }
        for (int i = 4; i >= 0; i--) {
            answer(activity, false);
            next(activity);
            // Five wrong answers take lives from 5 down to 0, and the game keeps running at zero.
            assertEquals("" + i, text(activity, R.id.tv_life));
        }
        assertEquals(R.drawable.quiz_l0, lifeImage(activity));
        SharedPreferences prefs = activity.getSharedPreferences("BBC_QUIZ_VOC", 0);
        // A wrong answer at zero lives ends the game; 150 beats the stored value, which reads as 0
        // when absent, so the dialog says HIGH SCORE, the score is saved, and the highscore sound
        // plays.
        answer(activity, false);
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("HIGH SCORE", ((TextView) over.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("150", ((TextView) over.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(150, prefs.getInt("HIGH_SCORE0", 0));
        assertTrue(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.highscore));

        over.findViewById(R.id.tv_try_again).performClick();
        idle();
        assertFalse(over.isShowing());
        // Try again closes the dialog and restarts at 3 lives and a score of 0.
        assertEquals("3", text(activity, R.id.tv_life));
        assertEquals("0", text(activity, R.id.tv_score));
        // Clearing the played sounds lets the checks below see only sounds from the second game.
        shadowOf(SoundPlayer.soundPool).clearPlayed();
        answer(activity, true);
        next(activity);
        // After one right answer, four wrong ones take 3 lives to 0 and then end the game with 10
        // points. That does not beat 150, so the stored value stays, and wrong_3 plays instead of
        // highscore.
        for (int i = 0; i < 4; i++) {
            answer(activity, false);
            next(activity);
        }
        over = ShadowDialog.getLatestDialog();
        assertEquals("Game Over", ((TextView) over.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Your high score is 150", ((TextView) over.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals(150, prefs.getInt("HIGH_SCORE0", 0));
        assertFalse(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.highscore));
        assertTrue(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.wrong_3));
    }

    @Test
    public void aCategoryNeedsItsListAndTenWords() {
        // Category 12 is reached through the drawer's News Review entry, so only that list is
        // waited for before the category checks.
        MainActivity activity = launchWithList(12);
        // Drama's list was never loaded
        startQuiz(activity, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please load lesson in this feature from server first",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK on the refusal leaves the user outside the quiz.
        assertFalse(shown(activity) instanceof VocabularyFragment);
        // News Review has three words
        startQuiz(activity, 5);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You should add at least 10 words to play the game!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(activity) instanceof VocabularyFragment);

        // left while the words load: the loader only closes its progress dialog
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Picking the first category and switching to the play list while the words load should
        // leave the loader only closing its progress dialog. The final checks wait for the dialog
        // to close and then confirm that no newer dialog appeared after it.
        drawer.getMenu().performIdentifierAction(R.id.menu_quiz_game, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        drawer.getMenu().performIdentifierAction(R.id.menu_play_list, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    /** Starts the app and opens the program whose list the quiz will read, waiting until that list is stored. */
    private MainActivity launchWithList(final int category) {
        MainActivity activity = launch();
        // Only category 12 needs the drawer; any other category is expected to be stored by the
        // plain launch.
        if (category == 12) {
            ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_news_review, 0);
        }
        final SharedPreferences lists = activity.getSharedPreferences("LIST_SONG_PREF_SV3", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The stored list key joins the category number and a fixed suffix with three
                // underscores.
                return lists.contains(category + "___2016");
            }
        });
        return activity;
    }

    /** Opens the quiz from the drawer and picks the category at this position of its list. */
    private static void startQuiz(final MainActivity activity, int position) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_quiz_game, 0);
        // Idling lets the category list dialog appear so it can be taken as the latest dialog.
        idle();
        final Dialog categories = ShadowDialog.getLatestDialog();
        ((AlertDialog) categories).getListView().performItemClick(null, position, position);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once a new dialog has replaced the category list and no progress
                // dialog is still showing, so the quiz or a refusal alert is ready.
                return ShadowDialog.getLatestDialog() != categories && !(ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            }
        });
    }

    /** Taps the right (tagged) or a wrong answer and returns its text. */
    private static String answer(MainActivity activity, boolean right) {
        for (int id : ANSWERS) {
            View button = activity.findViewById(id);
            // A tagged button is the right answer, so this picks the first button whose tag state
            // matches the request.
            if ((button.getTag() != null) == right) {
                button.performClick();
                idle();
                return ((TextView) button).getText().toString();
            }
        }
        // Reaching here means no button had the wanted tag state, for example no tagged button
        // when a right answer was asked for.
        throw new AssertionError("no such answer");
    }

    private static void next(MainActivity activity) {
        tap(activity, R.id.btn_next_quiz);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int lifeImage(MainActivity activity) {
        // The drawable's source resource id is what the tests compare against the quiz_l
        // drawables.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_emo)).getDrawable()).getCreatedFromResId();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
