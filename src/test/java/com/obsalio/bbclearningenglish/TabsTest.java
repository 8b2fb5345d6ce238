/*
 * Follows a lesson into the player's exercise and comment pages, using TranscriptTest's helpers to
 * bind a MusicService, tap the lesson by its title and get each page's view. While server.failing
 * is set, the exercise page shows its error box and hides its WebView. After the flag is cleared,
 * reload puts the exercise HTML into the WebView, with the server's exercise file as the base URL
 * and the error box gone. The comment page is checked only by the URL it loaded.
 */
package com.obsalio.bbclearningenglish;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.CommentFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.CompletedSentenceFragment;

import org.junit.Test;

import static com.obsalio.bbclearningenglish.TranscriptTest.bindableService;
import static com.obsalio.bbclearningenglish.TranscriptTest.find;
import static com.obsalio.bbclearningenglish.TranscriptTest.tab;
import static com.obsalio.bbclearningenglish.TranscriptTest.tapLesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestBase {

    @Test
    public void exerciseShowsItsErrorThenReloadsAndCommentsLoad() {
        bindableService();
        MainActivity activity = launch();
        waitFor(() -> find(activity.getWindow().getDecorView(), "Robots at work") != null);
        // Set only after the list has loaded, so the lesson's own requests are the ones that fail.
        server.failing = true;
        tapLesson(activity, "Robots at work");
        View exercise = tab(activity, CompletedSentenceFragment.class);
        WebView exercisePage = (WebView) exercise.findViewById(R.id.webView);
        View error = exercise.findViewById(R.id.errorBox);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("This lesson has no exercise.", ((TextView) exercise.findViewById(R.id.txtError)).getText().toString());
        assertEquals(View.INVISIBLE, exercisePage.getVisibility());

        server.failing = false;
        exercise.findViewById(R.id.btnReload).performClick();
        waitFor(() -> shadowOf(exercisePage).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, exercisePage.getVisibility());
        // The exercise text has its gaps shown as "____".
        assertTrue(shadowOf(exercisePage).getLastLoadDataWithBaseURL().data.contains("Hello and welcome ____ 6 Minute English."));
        assertEquals(server.baseUrl() + "transcripts.example/exercise/html/e_6min-robots.html",
                shadowOf(exercisePage).getLastLoadDataWithBaseURL().baseUrl);

        WebView comments = (WebView) tab(activity, CommentFragment.class).findViewById(R.id.webView);
        String topic = shadowOf(comments).getLastLoadedUrl();
        // Only the start and end of the comment topic are checked; the text between them is not.
        assertTrue(topic, topic.startsWith("http://comments.example:7005/topic/http127001"));
        assertTrue(topic, topic.endsWith("lessons6minrobots"));
    }
}
