/*
 * Base for the app's tests. One lesson server is started lazily and shared by every test in the
 * JVM, and its failing flag and request log are reset before each test. On first use the class
 * records the current values of every static, non-final field in a fixed list of classes. After
 * each test it drains background AsyncTasks and writes those values back, so singletons built
 * against one test's application are not seen by the next. Subclasses drive the app with launch,
 * idle and waitFor.
 */
package com.obsalio.bbclearningenglish;

import android.os.AsyncTask;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import lessonserver.LessonServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the lesson-server stand-in. The app keeps singletons in static
 * fields, which outlive Robolectric's per-test application, so they get their first values back after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Names are relative to the app's root package, and a leading slash marks a fully qualified
     * name. Every entry must resolve, or Class.forName throws and every test fails in setup.
     */
    private static final String[] STATIC_HOLDERS = {
            "cache.ProgramCatalog", "cache.SongListCache", "cache.YearSettings", "cache.SongNoteStore",
            "prefs.AppPreferences", "manager.UpdateManager", "manager.SongFiles", "manager.HomeAdsManager",
            "manager.AdsManager", "manager.DownloadManager", "manager.PlaylistManager", "manager.RequestQueueHolder",
            "utils.alarm.ReminderManager", "utils.SoundPlayer", "utils.PurchasePrompt", "utils.BitmapCache",
            "utils.FirstRunHelper", "services.DownloadService", "model.Song", "AnalyticsHelper",
            // ButterKnife's click debounce: a click whose re-enable never ran would swallow the next test's first click
            "/butterknife.internal.DebouncingOnClickListener"};

    protected static LessonServer server;
    /**
     * Filled once per JVM, before the first test body runs, so later tests restore those first
     * values and not whatever a previous test left.
     */
    private static Map<Field, Object> initialStatics;

    @Before
    public void startLessonServer() throws Exception {
        if (server == null) {
            server = LessonServer.start(0);
        }
        // On the first test this captures the statics before the test can change them; afterwards
        // it only returns the map.
        initialStatics();
        server.failing = false;
        server.requests.clear();
        // Set again on every test, since the endpoint is read from this JVM-wide property.
        System.setProperty("songs.api.endpoint", server.endpoint());
    }

    @After
    public void restoreSingletons() throws Exception {
        // Tasks are drained first so that a late result can't overwrite a singleton after it has
        // been restored.
        finishBackgroundTasks();
        for (Map.Entry<Field, Object> entry : initialStatics().entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    /** Lets the test's AsyncTasks deliver now, not into the next test, whose application is not there yet. */
    protected static void finishBackgroundTasks() throws InterruptedException {
        // The cast relies on AsyncTask's default pool being a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // A last run delivers what the final task posted after the loop's check.
        idle();
    }

    /** The app's non-final statics with the values their class initializers gave them. */
    private static Map<Field, Object> initialStatics() throws Exception {
        if (initialStatics == null) {
            initialStatics = new HashMap<>();
            for (String name : STATIC_HOLDERS) {
                // A name starting with '/' is used without the slash; any other name gets the
                // package prefix, e.g. "cache.ProgramCatalog" becomes
                // com.obsalio.bbclearningenglish.cache.ProgramCatalog.
                for (Field field : Class.forName(name.startsWith("/") ? name.substring(1) : "com.obsalio.bbclearningenglish." + name).getDeclaredFields()) {
                    // Finals are skipped because Field.set can't write them. setAccessible lets
                    // private statics be read now and written back later.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initialStatics.put(field, field.get(null));
                    }
                }
            }
        }
        return initialStatics;
    }

    /** Starts the launcher activity as the system does and lets its first requests finish. */
    protected MainActivity launch() {
        // setup() runs create, start, post-create, resume and visible in order, as the system
        // would.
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
            // The condition is checked before the deadline, so one that already holds returns
            // without idling. The AssertionError from fail is an Error and passes through the
            // catch; exceptions from the condition or the sleep are wrapped in a new
            // AssertionError.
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
