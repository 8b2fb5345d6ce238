/*
 * Boots the app's launcher activity under Robolectric with native graphics against a locally
 * started lesson server, drains the main looper for a set number of seconds and renders the
 * activity's window into a PNG. The server endpoint goes into the songs.api.endpoint system
 * property before the activity is built. The window is drawn only after the looper loop, so work
 * posted during those seconds shows in the image.
 */
package com.obsalio.bbclearningenglish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import lessonserver.LessonServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. It starts the lesson-server stand-in, launches the activity that the
 * manifest declares as launcher, lets it run for a few seconds and saves its window to target/screenshot.png.
 * Run with {@code mvn test -Dtest=AppHost}; the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        // The port comes from -Dlessonserver.port and is 0 when the property is unset.
        LessonServer server = LessonServer.start(Integer.getInteger("lessonserver.port", 0));
        System.setProperty("songs.api.endpoint", server.endpoint());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent's component names the launcher class from the manifest; the cast is
        // unchecked because Class.forName returns Class<?>.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // -Dhost.seconds sets the run time, 5 by default. For example, 5 puts the deadline 5000 ms
        // ahead, and the looper is drained about every 50 ms until then so replies from other
        // threads are delivered.
        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View window = activity.getWindow().getDecorView();
        // Sized from the decor view, which has its width and height only because setup() already
        // laid it out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which must hold a target folder or the
        // stream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screenshot.png; lesson server at " + server.endpoint());
        server.stop();
    }
}
