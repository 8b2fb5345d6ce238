/*
 * Exercises the lesson lists end to end under Robolectric by launching MainActivity, opening
 * programs from the navigation drawer and watching the RecyclerView adapter of the fragment in
 * R.id.container. The tests cover the year tabs, caching and pull-to-refresh, the error box and
 * retry, search, follow toggles and year settings. The helpers force a layout so the first row's
 * label can be read, and they count the request paths the test server recorded. Several tests
 * write keys into the "LIST_SONG_PREF_SV3" preferences before launch so that the app reads them at
 * startup. Each test relies on the launch, idle and waitFor of AppTestBase.
 */
package com.obsalio.bbclearningenglish;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.cache.YearSettings;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestBase {

    /**
     * Returns the page the drawer last opened. Callers call getView on it, so its view must
     * already have been created.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the drawer item's action as a tap would. The idle lets the fragment transaction and its
     * first load start before the caller reads shown().
     */
    private static void open(MainActivity activity, int menuId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    private static RecyclerView.Adapter<?> rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.listView)).getAdapter();
    }

    /**
     * The test compares with exact equality, so a list that loads more rows than expected keeps
     * the condition false.
     */
    private static void waitForRows(final View page, final int count) {
        waitFor(() -> rows(page).getItemCount() == count);
    }

    private static String firstName(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.listView);
        // Measuring and laying the list out at a fixed 480 by 2000 pixels makes it bind its
        // visible rows, so child 0 is the first shown row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(0);
        // Returns null when layout produced no child, for example when the adapter is empty.
        return row == null ? null : ((TextView) row.findViewById(R.id.label)).getText().toString();
    }

    /**
     * Each started Volley RequestQueue runs its own NetworkDispatcher threads, so building a
     * second queue would raise this count.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Uses endsWith so the path matches whatever prefix the recorded request carries, such as
     * "songsfull/12/2016".
     */
    private static long fetches(String path) {
        return server.requests.stream().filter(p -> p.endsWith(path)).count();
    }

    @Test
    public void programsListTheirLessonsByYearCacheThemAndRefresh() throws Exception {
        MainActivity activity = launch();
        // The default page has nine year tabs, newest first, starting with 2016.
        TabLayout tabs = (TabLayout) shown(activity).getView().findViewById(R.id.tabs);
        assertEquals(9, tabs.getTabCount());
        assertEquals("2016", tabs.getTabAt(0).getText());
        assertEquals("2015", tabs.getTabAt(1).getText());

        open(activity, R.id.menu_news_review);
        View page = shown(activity).getView();
        waitForRows(page, 1);
        assertEquals("Europe swelters in heatwave", firstName(page));
        // The same row also reaches the cache keyed by program 12 and year 2016, not just the
        // screen.
        assertEquals("Europe swelters in heatwave", SongListCache.loadSongs(12, 2016, activity)[0].getName());
        assertEquals(1, fetches("songsfull/12/2016"));

        long dispatchers = volleyThreads();
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter.
        // Reflection reaches it and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe))).onRefresh();
        waitFor(() -> "Updated!".equals(ShadowToast.getTextOfLatestToast()));
        // A second fetch shows that the refresh bypassed the still-fresh cache.
        assertEquals(2, fetches("songsfull/12/2016"));
        assertEquals("the refresh reuses the request queue", dispatchers, volleyThreads());
    }

    @Test
    public void failedLoadShowsTheErrorBoxAndRetryLoads() {
        // Setting this before launch makes the first News Review load fail.
        server.failing = true;
        MainActivity activity = launch();
        open(activity, R.id.menu_news_review);
        final View page = shown(activity).getView();
        waitFor(() -> page.findViewById(R.id.box_error_load_data).getVisibility() == View.VISIBLE);
        // On failure the error box shows and the list stays empty.
        assertEquals(0, rows(page).getItemCount());

        // Turning the failure off before tapping retry lets the same page load. Loading then hides
        // the error box again.
        server.failing = false;
        page.findViewById(R.id.btn_refresh).performClick();
        waitForRows(page, 1);
        assertEquals(View.GONE, page.findViewById(R.id.box_error_load_data).getVisibility());
        assertEquals("Europe swelters in heatwave", firstName(page));
    }

    @Test
    public void searchFiltersTheShownList() {
        MainActivity activity = launch();
        // several years: the search filters the shown year's page
        View sub = shown(activity).getView();
        // The first child fragment of the tabbed page holds the 2016 list. The query is typed into
        // the outer page's toolbar (sub), yet it must narrow this child's rows.
        final View page2016 = shown(activity).getChildFragmentManager().getFragments().get(0).getView();
        waitFor(() -> rows(page2016).getItemCount() >= 3);
        search(sub, "coffee");
        assertEquals(1, rows(page2016).getItemCount());
        assertEquals("Is coffee good for you?", firstName(page2016));

        // one year
        AppPreferences.getInstance(activity).setLevelSelect(0);
        MainActivity beginner = launch();
        View page = shown(beginner).getView();
        waitForRows(page, 2);
        search(page, "CAFE");
        assertEquals(1, rows(page).getItemCount());
        assertEquals("At the cafe", firstName(page));
    }

    /**
     * Expands the toolbar's search action and sets the query without submitting it, so any
     * filtering must come from the text change. The idle lets the filter post its results.
     */
    private static void search(View screen, String query) {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        idle();
    }

    @Test
    public void followAndUnfollowAProgram() {
        // Clearing the topics set means the contains checks see only what this test's launch
        // subscribes.
        FirebaseMessaging.getInstance().topics.clear();
        // English University in two years, so that it opens with year tabs
        RuntimeEnvironment.getApplication().getSharedPreferences("LIST_SONG_PREF_SV3", 0).edit()
                .putString("list_year_setting", "[{\"id\":13,\"year\":\"2016,2015\"}]").apply();
        MainActivity activity = launch();
        // the launch subscribes the followed programs' topics, "all" last
        waitFor(() -> FirebaseMessaging.getInstance().topics.contains("all"));
        open(activity, R.id.menu_english_university);
        toggleFollow(activity, 13, "enatuni"); // several years
        open(activity, R.id.menu_en_at_work);
        toggleFollow(activity, 1, "enatwork"); // one year
    }

    /**
     * Expects the program to start out followed. Each tap shows a dialog while the choice is
     * applied, and waiting for the dialog to close orders the checks after the preference and
     * topic updates. The second tap restores following, so the program ends as it began.
     */
    private static void toggleFollow(MainActivity activity, int program, String topic) {
        Toolbar toolbar = (Toolbar) shown(activity).getView().findViewById(R.id.toolbar);
        final AppPreferences prefs = AppPreferences.getInstance(activity);
        assertTrue(FirebaseMessaging.getInstance().topics.contains(topic));
        assertFollowing(toolbar, true);
        toolbar.getMenu().performIdentifierAction(R.id.action_menu_follow, 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.isFollowFeature(program));
        assertFalse(FirebaseMessaging.getInstance().topics.contains(topic));
        assertFollowing(toolbar, false);

        toolbar.getMenu().performIdentifierAction(R.id.action_menu_follow, 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.isFollowFeature(program));
        assertTrue(FirebaseMessaging.getInstance().topics.contains(topic));
        assertFollowing(toolbar, true);
    }

    /**
     * Both the title and the icon encode the state. The icon is compared by the resource id
     * Robolectric recorded when the drawable was created.
     */
    private static void assertFollowing(Toolbar toolbar, boolean following) {
        MenuItem item = toolbar.getMenu().findItem(R.id.action_menu_follow);
        assertEquals(following ? "Following feature" : "Un-follow feature", item.getTitle().toString());
        assertEquals(following ? R.drawable.ic_following : R.drawable.ic_unfollow,
                shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void cachedListServesForAWeek() {
        Context context = RuntimeEnvironment.getApplication();
        // Saves a one-song list for program 12 and year 2016, then backdates its timestamp by 6
        // days. That is within a week, so opening the page shows "Cached" with no fetch.
        SongListCache.saveSongs(12, 2016, Song.getListSongFromJson("[{\"name\":\"Cached\",\"desc\":\"\"}]"), context);
        SharedPreferences prefs = context.getSharedPreferences("LIST_SONG_PREF_SV3", 0);
        long day = 86400000L;
        // commit rather than apply, so the write is finished before launch reads it.
        prefs.edit().putLong("latest_update_list_song_12_2016", System.currentTimeMillis() - 6 * day).commit();
        MainActivity activity = launch();
        open(activity, R.id.menu_news_review);
        assertEquals("Cached", firstName(shown(activity).getView()));
        assertEquals(0, fetches("songsfull/12/2016"));

        // Backdated 8 days, the cache is past a week. Reopening the page fetches once and replaces
        // the cached row.
        prefs.edit().putLong("latest_update_list_song_12_2016", System.currentTimeMillis() - 8 * day).commit();
        open(activity, R.id.menu_news_review);
        final View page = shown(activity).getView();
        waitFor(() -> "Europe swelters in heatwave".equals(firstName(page)));
        assertEquals(1, fetches("songsfull/12/2016"));
    }

    @Test
    public void yearSettingsParseTheStoredYearsOrTheDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no stored setting, program 3 gets [2015, 2014] and any other id, such as 99, gets
        // [2015].
        assertEquals(Arrays.asList(2015, 2014), YearSettings.getInstance(context).getYears(3));
        assertEquals(Arrays.asList(2015), YearSettings.getInstance(context).getYears(99));

        // Restoring the singletons lets the getInstance below reflect the newly stored setting,
        // which the following asserts require.
        restoreSingletons();
        SharedPreferences prefs = context.getSharedPreferences("LIST_SONG_PREF_SV3", 0);
        prefs.edit().putString("list_year_setting", "[{\"id\":3,\"year\":\"2016,x\"},{\"id\":4,\"year\":\"\"}]").commit();
        YearSettings stored = YearSettings.getInstance(context);
        // Program 3's "2016,x" yields [2016, 2015]. Id 4's empty years and the absent id 0 both
        // get [2015].
        assertEquals(Arrays.asList(2016, 2015), stored.getYears(3));
        assertEquals(Arrays.asList(2015), stored.getYears(4));
        assertEquals(Arrays.asList(2015), stored.getYears(0));

        restoreSingletons();
        // Text that is not JSON makes getYears fall back to the default instead of throwing.
        prefs.edit().putString("list_year_setting", "not json").commit();
        assertEquals(Arrays.asList(2015), YearSettings.getInstance(context).getYears(0));
    }
}
