/*
 * Checks two behaviours of MainActivity. The first is the drawer's level choice, tried in the
 * order 1, 2, 0 and then relaunched to confirm the chosen level is kept and opens its program's
 * list. The second is the double back-press exit, timed by advancing the main looper clock past
 * the window that follows the first press.
 */
package com.obsalio.bbclearningenglish;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {

    @Test
    public void chosenLevelShowsItsProgramsAndIsKept() {
        MainActivity activity = launch();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        int[] choices = {R.id.menu_level_beginner, R.id.menu_level_intermediate, R.id.menu_level_advanced};
        int[] programs = {R.id.menu_conversation, R.id.menu_tews, R.id.menu_6_min};
        // The level indexes both arrays: choosing level i must show only programs[i]. For example,
        // level 2 shows menu_6_min and hides the other two.
        for (int level : new int[]{1, 2, 0}) {
            menu.performIdentifierAction(R.id.menu_select_level, 0);
            // Opening menu_select_level swaps the drawer's content, so a missing menu_feature is
            // how the test sees that the level list is showing.
            assertNull(menu.findItem(R.id.menu_feature)); // the level choice is shown
            menu.performIdentifierAction(choices[level], 0);
            assertEquals(level, AppPreferences.getInstance(activity).getLevelSelect());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == level, menu.findItem(programs[i]).isVisible());
            }
        }

        // The new launch reads level 0, the last one chosen. It opens English Conversation and
        // fetches its 2015 list of two rows.
        final MainActivity again = launch();
        final View page = again.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("English Conversation", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.listView)).getAdapter().getItemCount() == 2);
        assertTrue(server.requests.toString().contains("songsfull/10/2015"));
    }

    @Test
    public void twoBackPressesExit() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Two seconds of looper time let the first press's window lapse. The next press then
        // starts over with a toast, and only the press after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
