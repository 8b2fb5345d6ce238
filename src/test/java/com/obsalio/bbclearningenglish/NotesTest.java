/*
 * Covers a lesson's notes tabs: marking vocabulary words, bulk add and remove, the all-vocabulary
 * dialog, the grammar web page and its cache, and the parser for vocabulary strings. The tests
 * reuse TranscriptTest's helpers to make the music service bindable, tap a lesson and find a
 * player tab's view. What each tap saved is read back as the JSON stored under "NOTE" in the
 * "BBCLE_SONGNOTE" preferences.
 */
package com.obsalio.bbclearningenglish;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongGrammarNoteFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongNoteFragment;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static com.obsalio.bbclearningenglish.TranscriptTest.bindableService;
import static com.obsalio.bbclearningenglish.TranscriptTest.find;
import static com.obsalio.bbclearningenglish.TranscriptTest.tab;
import static com.obsalio.bbclearningenglish.TranscriptTest.tapLesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotesTest extends AppTestBase {

    /**
     * Returns an empty string while nothing has been saved.
     */
    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BBCLE_SONGNOTE", Context.MODE_PRIVATE)
                .getString("NOTE", "");
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so row must be
     * on screen.
     */
    private static CheckBox mark(RecyclerView words, int row) {
        return (CheckBox) words.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.chk_note);
    }

    @Test
    public void markWordsAddRemoveAllAndListAllVocs() {
        bindableService();
        MainActivity activity = launch();
        tapLesson(activity, "Robots at work");
        View notes = tab(activity, SongNoteFragment.class);
        RecyclerView words = (RecyclerView) notes.findViewById(R.id.recycle_note);
        Button addRemove = (Button) notes.findViewById(R.id.btn_add_remove_vocs);
        assertNotNull(find(words, "to take the place of something"));
        assertEquals("Add all vocs", addRemove.getText().toString());

        // Before any word is marked, this button shows a toast instead of the dialog.
        notes.findViewById(R.id.btn_all_vocs).performClick();
        idle();
        assertEquals("You have not add any vocabulary. Please try to add one!", ShadowToast.getTextOfLatestToast());

        // Marking row 1 stores the whole lesson's word list, with isNote true only for the marked
        // word and false for the rest.
        mark(words, 1).performClick();
        assertTrue(stored().contains("{\"word\":\"replace\",\"definition\":\"to take the place of something\",\"isNote\":true}"));
        assertTrue(stored().contains("\"word\":\"skill\",\"definition\":\"the ability to do something well\",\"isNote\":false"));

        // The first tap marks every row and flips the label to "Remove all vocs". The second
        // clears them all and leaves "{}", so removing all drops the lesson's entry entirely.
        addRemove.performClick();
        idle();
        assertEquals("Remove all vocs", addRemove.getText().toString());
        assertTrue(mark(words, 0).isChecked() && mark(words, 2).isChecked());
        assertFalse(stored().contains("\"isNote\":false"));

        addRemove.performClick();
        idle();
        assertEquals("Add all vocs", addRemove.getText().toString());
        assertFalse(mark(words, 1).isChecked());
        assertEquals("{}", stored());

        // With only row 2 marked, the dialog opens. Its groups are lessons and its children the
        // marked words, so the unmarked "replace" is absent.
        mark(words, 2).performClick();
        notes.findViewById(R.id.btn_all_vocs).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ExpandableListView list = (ExpandableListView) ofType(dialog.getWindow().getDecorView(), ExpandableListView.class);
        list.expandGroup(0);
        idle();
        assertNotNull(find(list, "Robots at work"));
        assertNotNull(find(list, "skill"));
        assertNull(find(list, "replace"));
        dialog.dismiss();

        // the next lesson's words stay in the tab when its view is built again
        activity.findViewById(R.id.play_next).performClick();
        // Advancing the looper a second lets the player fragment catch up with the service's move
        // to the next lesson.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player follows the service
        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment tab = null;
        for (Fragment page : player.getChildFragmentManager().getFragments()) {
            tab = page instanceof SongNoteFragment ? page : tab;
        }
        // Detaching and then attaching destroys and rebuilds the notes tab's view. The check below
        // requires the rebuilt view to show the new lesson's words, not the first lesson's.
        player.getChildFragmentManager().beginTransaction().detach(tab).commitNow();
        player.getChildFragmentManager().beginTransaction().attach(tab).commitNow();
        idle();
        assertNotNull(find(tab.getView(), "a tune"));
    }

    /**
     * Searches depth-first and returns the first view, in child order, that is an instance of
     * type, or null if there is none.
     */
    private static View ofType(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = ofType(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void grammarLessonShowsItsGrammarPage() {
        LibraryTest.storage();
        bindableService();
        MainActivity activity = launch();
        tapLesson(activity, "How much sleep do we need?");
        WebView page = (WebView) tab(activity, SongGrammarNoteFragment.class).findViewById(R.id.webView);
        // The page arrives asynchronously, so the test polls the WebView shadow until a
        // loadDataWithBaseURL call has been recorded.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Grammar: Present perfect for experience"));
        assertEquals(View.VISIBLE, page.getVisibility());
        // The request path ends in g_6min-sleep.html for this lesson.
        assertTrue(server.requests.contains("/transcripts.example/grammar/html/g_6min-sleep.html"));

        // opened again, the page comes from the cache, with the same stylesheet and scripts
        activity.onBackPressed();
        idle();
        // Clearing the recorded requests means the absence of g_6min-sleep after reopening proves
        // the cache served the page.
        server.requests.clear();
        tapLesson(activity, "How much sleep do we need?");
        WebView cached = (WebView) tab(activity, SongGrammarNoteFragment.class).findViewById(R.id.webView);
        assertTrue(shadowOf(cached).getLastLoadDataWithBaseURL().data.contains("android.selection.js"));
        assertFalse(server.requests.toString().contains("g_6min-sleep"));
        LibraryTest.storage();
    }

    @Test
    public void vocabularyParsing() {
        // Entries are ('word','definition') tuples. The one-field entry is skipped, so three
        // entries give two words, each with isNote false. Both "[('')]" and null give an empty
        // list.
        ArrayList<SongNote.Vocabulary> words = Song.vocStringToObject("[('a piece of cake','something very easy'),('exam','a test'),('odd entry')]");
        assertEquals(2, words.size());
        assertEquals("a piece of cake", words.get(0).word);
        assertEquals("something very easy", words.get(0).definition);
        assertEquals("exam", words.get(1).word);
        assertEquals("a test", words.get(1).definition);
        assertFalse(words.get(0).isNote);
        assertTrue(Song.vocStringToObject("[('')]").isEmpty());
        assertTrue(Song.vocStringToObject(null).isEmpty());
    }
}
