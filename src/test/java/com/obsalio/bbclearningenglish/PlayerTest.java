/*
 * Drives the audio player from launch: tap a lesson, then check MusicService's fields, the
 * player's views, the notification buttons, the playlist tab, the sleep timer, share and bookmark,
 * the premium speed gate, end-of-lesson behaviour, audio focus and failed loads. openPlayer
 * registers durations for the three lessons' audio URLs with ShadowMediaPlayer, then creates the
 * service itself. It registers that service as the one the activity binds to and taps a row. Tests
 * then read the service's fields directly and advance the main looper clock to let playback move
 * on. The three title constants are the list's rows in order, index 0 to 2.
 */
package com.obsalio.bbclearningenglish;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaylistInfoFragment;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    private static final String COFFEE = "Is coffee good for you?";
    private static final String SLEEP = "How much sleep do we need?";
    private static final String CITIES = "Are cities getting greener?";

    /**
     * Set by openPlayer, which each test calls first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MusicService service;

    /** Launches the app, readies the lessons' audio and the service, and taps the lesson at index in the list. */
    private void openPlayer(int index) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until the list exists and has rows, so that the row at index can be found and
        // tapped.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        String[] ids = {"6min-coffee", "6min-sleep", "6min-cities"};
        // Durations are in milliseconds. 200000 shows as 3:20, 65000 as 1:05 and 3725000 as
        // "1:2:05".
        int[] durations = {200000, 65000, 3725000};
        for (int i = 0; i < ids.length; i++) {
            // The shadow player knows a duration only for the exact data source registered. The
            // key is therefore built as server.baseUrl + "audio/" + id + ".mp3".
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "audio/" + ids[i] + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(durations[i], 0));
        }
        // Registering this instance's binder for the bind intent makes the activity's bindService
        // receive this very service, so tests can inspect its fields.
        service = Robolectric.buildService(MusicService.class).create().get();
        Intent bind = new Intent(activity, MusicService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(activity, MusicService.class), service.onBind(bind));
        ((RecyclerView) activity.findViewById(R.id.listView)).findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /**
     * Advances the main looper clock so that posted player updates and timers run. click uses one
     * second after each tap.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idleFor(1);
    }

    /**
     * Re-finds the item after the action, since its handler may change the item's title or icon.
     */
    private MenuItem menu(int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
        return toolbar.getMenu().findItem(id);
    }

    /**
     * Returns the resource id the drawable was created from, so icon changes compare against
     * R.drawable constants.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int resId(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Drags a seek bar to percent as a finger would. */
    private static void drag(SeekBar bar, int percent) {
        // Calls the listener's start and stop tracking around setProgress, matching the sequence
        // of a touch drag. Progress is a percent of the lesson: 50 of 3:20 gives 1:40.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void playsALessonWithItsControls() {
        openPlayer(0);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        assertEquals(COFFEE, service.getCurrentSong().getName());
        idleFor(5);
        assertEquals(COFFEE, text(R.id.toolbar_title));
        // 200000 ms is 3 minutes 20 seconds.
        assertEquals("3:20", text(R.id.txt_total_time));

        click(R.id.play_or_pause);
        assertEquals(MusicService.PlayerState.PAUSED, service.playerState);
        assertEquals(R.drawable.btn_playing_play, resId((ImageView) activity.findViewById(R.id.play_or_pause)));
        click(R.id.play_or_pause);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);

        // 50 percent of 200 seconds is 100 seconds, shown as "1:40".
        drag((SeekBar) activity.findViewById(R.id.seek_bar_progress), 50);
        idle();
        assertEquals("1:40", text(R.id.txt_current_time));

        // Next goes to index 1, whose 65000 ms shows as 1:05. Previous returns to index 0.
        click(R.id.play_next);
        assertEquals(SLEEP, text(R.id.toolbar_title));
        assertEquals("1:05", text(R.id.txt_total_time));
        click(R.id.play_pre);
        assertEquals(COFFEE, text(R.id.toolbar_title));
        assertEquals(0, service.currentIndex);

        ImageView mode = (ImageView) activity.findViewById(R.id.play_mode);
        // Each tap advances the mode. From the starting mode the first tap gives REPEAT_ALL and
        // the second REPEAT_ONE, each with its own icon.
        click(R.id.play_mode);
        assertEquals(MusicService.PlayMode.REPEAT_ALL, service.playMode);
        assertEquals(R.drawable.btn_playing_mode_repeat_all, resId(mode));
        click(R.id.play_mode);
        assertEquals(MusicService.PlayMode.REPEAT_ONE, service.playMode);
        assertEquals(R.drawable.btn_playing_mode_repeat_single, resId(mode));

        // Stop resets the current time to "00:00", a different format from the "1:40" shown while
        // playing. Play then starts again.
        click(R.id.btnStop);
        assertEquals(MusicService.PlayerState.STOPPED, service.playerState);
        assertEquals("00:00", text(R.id.txt_current_time));
        click(R.id.play_or_pause);
        idleFor(1);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
    }

    @Test
    public void notificationButtonsActOnTheServiceAndItsTapReopensThePlayer() {
        openPlayer(0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Both RemoteViews layouts are applied into throwaway FrameLayouts so their buttons can be
        // clicked. The test taps buttons from each.
        View small = notification.contentView.apply(activity.getApplication(), new FrameLayout(activity.getApplication()));
        View big = notification.bigContentView.apply(activity.getApplication(), new FrameLayout(activity.getApplication()));
        assertEquals(COFFEE, ((TextView) small.findViewById(R.id.txt_not_title_book)).getText().toString());

        tapNotification(small, R.id.ic_not_play_pause);
        assertEquals(MusicService.PlayerState.PAUSED, service.playerState);
        // Next from a paused lesson moves to index 1 and plays it.
        tapNotification(big, R.id.ic_not_next);
        assertEquals(1, service.currentIndex);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        tapNotification(big, R.id.ic_not_prev);
        assertEquals(0, service.currentIndex);
        tapNotification(big, R.id.ic_not_next);
        // The content intent is captured after the second next, while SLEEP at index 1 is current.
        // It is delivered later to check that the tap reopens the player there.
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        tapNotification(small, R.id.ic_not_stop);
        assertEquals(MusicService.PlayerState.STOPPED, service.playerState);
        // Stop also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The back press leaves the player first, so showing SLEEP afterwards proves the new
        // intent reopened it.
        activity.onBackPressed();
        idle();
        controller.newIntent(open);
        idleFor(1);
        assertEquals(SLEEP, text(R.id.toolbar_title));
    }

    /** Taps a notification button: its PendingIntent starts the service with its action, which the running service handles. */
    private void tapNotification(View notification, int id) {
        shadowOf(activity.getApplication()).clearStartedServices();
        notification.findViewById(id).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        service.onStartCommand(started, 0, 1);
        idleFor(1);
    }

    @Test
    public void playlistTabPlaysTheTappedLesson() {
        openPlayer(0);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pagerInfo)).setCurrentItem(4);
        idle();
        PlaylistInfoFragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof PlaylistInfoFragment) {
                tab = (PlaylistInfoFragment) f;
            }
        }
        ListView rows = (ListView) tab.getView().findViewById(R.id.listView);
        // The playlist lists the three lessons. Tapping row 2 plays CITIES and moves the adapter's
        // selectedIndex to 2.
        assertEquals(3, rows.getCount());
        rows.getChildAt(2).performClick();
        idleFor(1);
        assertEquals(2, service.currentIndex);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        assertEquals(CITIES, text(R.id.toolbar_title));
        assertEquals(2, tab.adapter.selectedIndex);
    }

    @Test
    public void sleepTimerArmsAndCancelsTheServiceStopAlarm() {
        openPlayer(0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        menu(R.id.ic_menu_alarm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar minutes = (SeekBar) dialog.findViewById(R.id.seek_bar_alarm);
        // Progress counts minutes: 15 arms the stop alarm at now plus 15 × 60000 = 900000 ms,
        // checked within 1000 ms. Reopening the dialog shows 15 kept, and 0 cancels the alarm and
        // clears isAlarm.
        minutes.setProgress(15);
        assertEquals("Stop playing after 15 minutes", ((TextView) dialog.findViewById(R.id.txt_alarm)).getText().toString());
        assertEquals(System.currentTimeMillis() + 15 * 60000, stopAlarm(alarms).triggerAtTime, 1000);
        assertTrue(AppPreferences.getInstance(activity).isAlarm());
        dialog.dismiss();

        menu(R.id.ic_menu_alarm);
        dialog = ShadowDialog.getLatestDialog();
        minutes = (SeekBar) dialog.findViewById(R.id.seek_bar_alarm);
        assertEquals(15, minutes.getProgress());
        minutes.setProgress(0);
        assertNull(stopAlarm(alarms));
        assertFalse(AppPreferences.getInstance(activity).isAlarm());
    }

    /** The one scheduled alarm that sends the service its Stop action, or null. */
    private static ShadowAlarmManager.ScheduledAlarm stopAlarm(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("Stop".equals(intent.getAction()) && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                assertNull(found);
                found = alarm;
            }
        }
        return found;
    }

    @Test
    public void sharesAndBookmarksTheLesson() {
        openPlayer(0);
        // Share starts a chooser wrapping an ACTION_SEND whose text begins with the lesson title.
        menu(R.id.ic_menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(COFFEE));

        // The first tap adds the lesson to PlaylistManager and persists its id in
        // "PlaylistManagerData". The second tap removes it and swaps the icon back.
        MenuItem bookmark = menu(R.id.ic_menu_bookmark);
        assertEquals(R.drawable.ic_action_bookmark_normal, resId(bookmark));
        assertEquals(COFFEE, PlaylistManager.getInstance(activity).getSongs()[0].getName());
        assertTrue(activity.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE)
                .getString("PlaylistManagerData_ListSong2", "").contains("6min-coffee"));
        bookmark = menu(R.id.ic_menu_bookmark);
        assertEquals(R.drawable.ic_action_not_bookmark_normal, resId(bookmark));
        assertEquals(0, PlaylistManager.getInstance(activity).getSongs().length);
    }

    @Test
    public void speedWithoutPurchaseShowsTheUpgradeDialog() {
        openPlayer(0);
        // Without a purchase, tapping speed shows the premium dialog. Declining leaves the speed
        // at 1.0 and the label at "1.00x".
        click(R.id.txt_speed);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This function only available in premium account. Please upgrade to using it ?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(1);
        assertEquals(1.0f, service.getSpeed(), 0);
        assertEquals("1.00x", text(R.id.txt_speed));
        assertFalse(AppPreferences.getInstance(activity).isPurchasedAds());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndTheEndOfALessonFollowsTheRepeatMode() {
        // Index 2 is the last lesson. Its 3725000 ms is 62 minutes 5 seconds, shown as "1:2:05".
        // Next at the last index stays at 2.
        openPlayer(2);
        idleFor(1);
        assertEquals("1:2:05", text(R.id.txt_total_time));
        click(R.id.play_next);
        assertEquals(2, service.currentIndex);

        SeekBar progress = (SeekBar) activity.findViewById(R.id.seek_bar_progress);
        // At 99 percent about 37 seconds remain, so 40 idle seconds pass the end. In the starting
        // mode the same lesson starts over and its position is below 40000 ms.
        drag(progress, 99);
        idleFor(40);
        assertEquals(2, service.currentIndex);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        assertTrue(service.getCurrentPosition() < 40000);

        // One mode tap gives REPEAT_ALL, so the last lesson's end wraps to index 0. Previous at
        // index 0 then stays at 0 and keeps playing.
        click(R.id.play_mode);
        drag(progress, 99);
        idleFor(40);
        assertEquals(0, service.currentIndex);
        assertEquals(COFFEE, text(R.id.toolbar_title));
        click(R.id.play_pre);
        assertEquals(0, service.currentIndex);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
    }

    @Test
    public void focusLossPausesTheLessonAndItsRegainResumesOnlyWhatTheLossPaused() throws Exception {
        // A one-element array lets the lambda keep the shadow of the player the service creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        openPlayer(0);
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the last focus request is the one the service registered, so calling it
        // simulates the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // a call takes the focus: the lesson fades out and pauses; play then sounds at full volume
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> service.playerState == MusicService.PlayerState.PAUSED);
        click(R.id.play_or_pause);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        assertEquals(1.0f, player[0].getLeftVolume(), 0);

        // paused by the user, the lesson stays paused when the focus comes back
        click(R.id.play_or_pause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(MusicService.PlayerState.PAUSED, service.playerState);

        // paused by the loss, it plays again
        click(R.id.play_or_pause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> service.playerState == MusicService.PlayerState.PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        waitFor(() -> player[0].getLeftVolume() == 1.0f);
        Thread.sleep(100); // the fade-in's last steps

        // the service gives the focus back when it is destroyed
        service.onDestroy();
        // onDestroy must abandon focus with the same listener it requested with.
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aLessonWhoseAudioCannotBeOpenedReportsItAndPlayTriesAgain() {
        // as on a device, preparing a player that has no source throws
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        openPlayer(0);
        DataSource sleep = DataSource.toDataSource(server.baseUrl() + "audio/6min-sleep.mp3");
        // The sleep lesson's source now fails with an IOException, so next reports the failure in
        // a toast.
        ShadowMediaPlayer.addException(sleep, new IOException("no network"));
        click(R.id.play_next);
        assertEquals("Can not play! Please check your internet connection!", ShadowToast.getTextOfLatestToast());

        // Resetting clears the registered exception together with all media info, which is why
        // sleep's duration is registered again. Play then retries the same lesson and it plays.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(sleep, new ShadowMediaPlayer.MediaInfo(65000, 0));
        click(R.id.play_or_pause);
        assertEquals(MusicService.PlayerState.PLAYING, service.playerState);
        assertEquals(SLEEP, text(R.id.toolbar_title));
    }
}
