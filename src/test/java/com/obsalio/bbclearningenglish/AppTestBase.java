package com.obsalio.bbclearningenglish;

import android.os.Looper;

import com.obsalio.bbclearningenglish.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import lessonserver.LessonServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the lesson-server stand-in. The app keeps singletons in static
 * fields, which outlive Robolectric's per-test application, so they are cleared after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String[] STATIC_HOLDERS = {
            "cache.ProgramCatalog", "cache.SongListCache", "cache.YearSettings", "cache.SongNoteStore",
            "prefs.AppPreferences", "manager.UpdateManager", "manager.SongFiles", "manager.HomeAdsManager",
            "manager.AdsManager", "manager.DownloadManager", "manager.PlaylistManager", "manager.RequestQueueHolder",
            "utils.alarm.ReminderManager", "utils.SoundPlayer", "utils.PurchasePrompt", "utils.BitmapCache",
            "utils.FirstRunHelper", "services.DownloadService", "model.Song", "AnalyticsHelper"};

    protected static LessonServer server;

    @Before
    public void startLessonServer() throws Exception {
        if (server == null) {
            server = LessonServer.start(0);
        }
        server.failing = false;
        server.requests.clear();
        System.setProperty("songs.api.endpoint", server.endpoint());
    }

    @After
    public void clearSingletons() throws Exception {
        for (String name : STATIC_HOLDERS) {
            for (Field field : Class.forName("com.obsalio.bbclearningenglish." + name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                            : type == long.class ? (Object) 0L : null);
                }
            }
        }
    }

    /** Starts the launcher activity as the system does and lets its first requests finish. */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
