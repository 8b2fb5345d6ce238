/*
 * Plays a playlist of songs in a background Android service that bound clients reach through
 * LocalBinder. Whoever holds the service fills the public playlist and currentIndex fields before
 * calling playCurrentSong. That method prepares the track asynchronously, and onPrepared starts it
 * and posts a foreground notification. The Play, Pause, Stop, Next and Prev buttons in that
 * notification send intents back through onStartCommand. The int playerState, kept next to the
 * MediaPlayer, decides what most methods do, and fadeLevel is shared by the timer-driven fades in
 * and out. Audio focus loss, a ringing phone and a headset unplug pause playback, and a sleep
 * alarm sends Stop.
 */
package com.obsalio.bbclearningenglish.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.audio.AudioFocusCallback;
import com.obsalio.bbclearningenglish.audio.AudioFocusHandler;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.utils.BitmapCache;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        AudioFocusCallback {

    /**
     * These strings are matched case-insensitively in onStartCommand and set as actions on the
     * Intents behind the notification buttons and the sleep alarm, so both sides must use the same
     * values.
     */
    private final String actionPlay = "Play";
    private final String actionPause = "Pause";
    private final String actionStop = "Stop";
    private final String actionNext = "Next";
    private final String actionPrev = "Prev";

    private final IBinder binder = new LocalBinder();
    /**
     * Holds the button action last given to updateNotification, so a finished cover download can
     * rebuild the notification with the same play or pause icon.
     */
    private String lastAction;
    private MediaPlayer mediaPlayer;
    public ArrayList<Song> playlist;
    /**
     * playNext and playPrevious keep this inside the playlist, and REPEAT_ALL wraps it back to
     * zero after the last track.
     */
    public int currentIndex;
    private SongFiles songFiles;
    /**
     * Ranges from 0 to 100 and is used by adjustVolume, where 100 is full volume and 0 is silence.
     * Each fade timer tick moves it by one.
     */
    private int fadeLevel;
    /**
     * Holds one of the PlayerState values and is set by hand at each transition, because the
     * player object itself cannot be asked which state it is in.
     */
    public int playerState;
    /**
     * Holds one of the PlayMode values. onCreate sets it to REPEAT_ONE, and onCompletion reads it
     * to pick what plays next.
     */
    public int playMode;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    public AppPreferences preferences;
    private HeadsetReceiver headsetReceiver;
    /**
     * Delivers the Stop action to onStartCommand. setSleepTimer hands this to AlarmManager.
     */
    public PendingIntent stopPendingIntent;

    public MusicService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentIndex = 0;

        // The player is created once here, and setupPlayer must follow because it configures this
        // instance and requests audio focus.
        mediaPlayer = new MediaPlayer();
        playMode = PlayMode.REPEAT_ONE;
        songFiles = SongFiles.getInstance();
        setupPlayer();
        preferences = AppPreferences.getInstance(this);

        Intent stopIntent = new Intent(this, MusicService.class);
        stopIntent.setAction(actionStop);
        stopPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        // alarmManager and preferences must be assigned before setSleepTimer, which uses both.
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Every creation of the service arms a 30-minute alarm that sends the Stop action through
        // stopPendingIntent.
        setSleepTimer(30);
        preferences.setAlarm(true);

        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current headset
        // state right after registering. If a headset is plugged in, play(true) runs while
        // playerState is still IDLE and does nothing.
        registerReceiver(headsetReceiver, filter);
    }

    /**
     * Records the last rate that setSpeed applied. getSpeed asks the player instead of reading
     * this.
     */
    private float speed = 1.0f;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null)
            action = intent.getAction();

        if (action != null) {
            if (action.equalsIgnoreCase(actionPlay)) {
                play(false);
            } else if (action.equalsIgnoreCase(actionPause)) {
                pausePlayback(false);
            } else if (action.equalsIgnoreCase(actionStop)) {
                stop();
            } else if (action.equalsIgnoreCase(actionNext)) {
                playNext();
            } else if (action.equalsIgnoreCase(actionPrev)) {
                playPrevious();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * The partial wake lock keeps the CPU running during playback with the screen off. The phone
     * listener built here is only registered later by listenPhoneState. If audio focus is refused,
     * focusState stays UNFOCUSED and playback is still allowed.
     */
    private void setupPlayer() {
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        playerState = PlayerState.IDLE;
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only the ringing state pauses playback, and nothing here resumes it when the
                // call ends. Exceptions are logged rather than thrown into the telephony callback.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    try {
                        pausePlayback(false);
                    } catch (Exception e) {
                        AnalyticsHelper.logError(e);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The service is passed as the AudioFocusCallback, so its onFocusGained and onFocusLost
        // react to focus changes.
        audioFocusHelper = new AudioFocusHandler(this, this);
        if (focusState != AudioFocusState.FOCUSED) {

            if (audioFocusHelper.audioManager.requestAudioFocus(audioFocusHelper,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = AudioFocusState.FOCUSED;
            }
        }
    }

    /**
     * Plain int constants held in focusState. This class only ever assigns UNFOCUSED and FOCUSED.
     */
    static final class AudioFocusState {
        public static final int UNFOCUSED = 1;
        public static final int LOST = 2;
        public static final int FOCUSED = 3;
        private static final int[] FOCUS_VALUES = {UNFOCUSED, LOST, FOCUSED};
    }

    /**
     * The values of playerState and where each is set: PREPARING in playCurrentSong, PLAYING in
     * onPrepared and play, PAUSED in pausePlayback, STOPPED in stop, and ERROR in onError or after
     * a failed setDataSource. COMPLETED is set only by onCompletion, under REPEAT_ALL with an
     * empty playlist.
     */
    public static final class PlayerState {
        public static final int IDLE = 1;
        public static final int PREPARING = 2;
        public static final int PLAYING = 3;
        public static final int PAUSED = 4;
        public static final int STOPPED = 5;
        public static final int COMPLETED = 6;
        public static final int ERROR = 7;
        private static final int[] STATE_VALUES = {
                IDLE, PREPARING, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR};
    }

    /**
     * Starts as true, so a focus gain that arrives before any loss does not start playback.
     */
    private boolean shouldResume = true;
    private int focusState = AudioFocusState.UNFOCUSED;
    private AudioFocusHandler audioFocusHelper;

    /**
     * shouldResume works inverted: false marks that audio was playing at the last focus loss.
     * Each focus loss sets it anew, so a pause by the user before a loss is kept at the regain.
     */
    @Override
    public void onFocusGained() {
        if (!shouldResume)
            play(true);
    }

    /**
     * pausePlayback(true) acts only while PLAYING. It fades fadeLevel from 100 to 0 at one step
     * per 3 ms, which takes about 300 ms, and then pauses.
     */
    @Override
    public void onFocusLost() {
        if (mediaPlayer.isPlaying()) {
            shouldResume = false;
        } else {
            shouldResume = true;
        }
        pausePlayback(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean setSpeed(float speed) {
        try {
            if (playerState == PlayerState.PLAYING
                    || playerState == PlayerState.PAUSED) {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
                this.speed = speed;
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Below API 23, or in any state other than PLAYING or PAUSED, returns the normal rate 1.0
     * without touching the player.
     */
    public float getSpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1.0f;
        }
        try {
            if (playerState == PlayerState.PLAYING
                    || playerState == PlayerState.PAUSED) {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                return params.getSpeed();
            }

        } catch (Exception e) {
            return 1.0f;
        }

        return 1.0f;
    }

    /**
     * These record the last timer request, so the end time is sleepStartTime plus sleepMinutes
     * minutes. For example, 30 minutes started at 1,000,000 ms ends at 2,800,000 ms.
     */
    public int sleepMinutes;
    public long sleepStartTime;

    /**
     * Sets an RTC_WAKEUP alarm at the current wall-clock time plus the given minutes, and it fires
     * even while the device sleeps. The same stopPendingIntent is reused on every call, so
     * AlarmManager replaces the earlier alarm instead of adding a second one.
     */
    public void setSleepTimer(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MINUTE, minutes);

        sleepMinutes = minutes;
        sleepStartTime = System.currentTimeMillis();

        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                stopPendingIntent);
        preferences.setAlarm(true);
    }

    public AlarmManager alarmManager;

    /**
     * Returns null when there is no playlist or currentIndex is past the end of it.
     */
    public Song getCurrentSong() {
        if ((playlist != null) && (playlist.size() > currentIndex)) {
            return playlist.get(currentIndex);
        }
        return null;
    }


    /**
     * Loads the track at currentIndex. reset returns the player to Idle from any state, which
     * makes setDataSource legal. prepareAsync returns at once, and playback starts later in
     * onPrepared. With a null playlist the method stops after the reset and leaves playerState
     * unchanged.
     */
    public void playCurrentSong() {
        mediaPlayer.reset();
        // Call listening starts before loading, so a ringing phone can pause the new track.
        listenPhoneState();

        if (playlist == null) {
            return;
        }
        try {
            playerState = PlayerState.PREPARING;
            String url = getCurrentAudioUrl();
            mediaPlayer.setDataSource(url);

        } catch (Exception e) {
            Toast.makeText(this, "Error setting data source!",
                    Toast.LENGTH_LONG).show();
            FirebaseCrash.report(e);
            // ERROR makes the next play() load the track again.
            playerState = PlayerState.ERROR;
        }
        try {
            // If setDataSource failed, the player is still Idle and prepareAsync throws
            // IllegalStateException, which is caught here.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty string when the playlist is null or currentIndex is outside it.
     */
    private String getCurrentAudioUrl() {
        String url = "";
        if ((playlist != null) && (currentIndex >= 0)
                && (currentIndex < playlist.size())) {
            Song song = playlist.get(currentIndex);
            url = song.getAudio_link();

            // The downloaded file's URL replaces audio_link whenever the song is downloaded.
            if (SongFiles.isDownloaded(song)) {
                url = SongFiles.getAudioUrl(song);
            }
        }

        return url;
    }


    /**
     * Returns 0 in any state other than PLAYING, so a paused or preparing track reports position
     * 0. A player exception is logged and also gives 0.
     */
    public int getCurrentPosition() {

        int time = 0;
        if (playerState == PlayerState.PLAYING) {
            try {
                time = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                AnalyticsHelper.logError(e);
            }
        }

        return time;
    }

    /**
     * Follows the same rule as getCurrentPosition: 0 unless PLAYING, and 0 after a logged
     * exception.
     */
    public int getDuration() {

        int duration = 0;
        if (playerState == PlayerState.PLAYING) {
            try {
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                AnalyticsHelper.logError(e);
            }
        }
        return duration;
    }

    /**
     * Does nothing unless PLAYING. A focus loss fades out on a daemon Timer thread before pausing,
     * while any other caller pauses at once. In both cases the notification switches to the play
     * button immediately, although in the fade case playerState stays PLAYING until the last tick.
     */
    public void pausePlayback(boolean isFocusLoss) {
        if ((playerState == PlayerState.PLAYING) && (mediaPlayer != null)) {
            if (isFocusLoss) {
                fadeLevel = 100;
            } else {
                // Setting fadeLevel to 0 here leaves the volume as it is, since adjustVolume is
                // not called. The next startWithFadeIn sets the level again.
                fadeLevel = 0;
            }

            if (isFocusLoss) {
                // With fadeLevel at 100 this puts the volume at full, the starting point of the
                // fade.
                adjustVolume(0);

                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        adjustVolume(-1);
                        if (fadeLevel == 0) {
                            // The isPlaying check skips the pause if playback already ended during
                            // the fade. The timer is cancelled either way.
                            if (mediaPlayer.isPlaying()) {
                                playerState = PlayerState.PAUSED;
                                mediaPlayer.pause();
                            }
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };

                // Lowers fadeLevel by one every 3 ms, so the 100 steps take about 300 ms, matching
                // the 300 ms fade-in used when focus comes back.
                timer.schedule(timerTask, 3, 3);
            } else {
                if (mediaPlayer.isPlaying()) {
                    playerState = PlayerState.PAUSED;
                    mediaPlayer.pause();
                }
            }
            updateNotification(actionPlay);
        }
    }

    /**
     * The seek reaches the player only while PLAYING. Calls in any other state are dropped.
     */
    public void seekTo(int time) {
        if ((playerState == PlayerState.PLAYING) && (mediaPlayer != null)) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * From PLAYING or PAUSED, playback restarts directly. From STOPPED or ERROR, the track is
     * reloaded through playCurrentSong, because the player must be prepared again. From IDLE,
     * PREPARING or COMPLETED, nothing happens. A focus gain fades in over 300 ms, and every other
     * caller starts at full volume.
     */
    public void play(boolean isFocusGain) {
        if (mediaPlayer == null) {
            setupPlayer();
        }
        if (playerState == PlayerState.ERROR) {
            playCurrentSong();
        } else {
            if ((playerState != PlayerState.IDLE)
                    && (playerState != PlayerState.PREPARING)
                    && (playerState != PlayerState.COMPLETED)) {
                if (playerState == PlayerState.STOPPED) {
                    playCurrentSong();
                } else {
                    playerState = PlayerState.PLAYING;
                    if (isFocusGain) {
                        startWithFadeIn(300);
                    } else {
                        startWithFadeIn(0);
                    }

                    updateNotification(actionPause);
                    // Registers call listening again, since stop() switched it off.
                    listenPhoneState();
                }
            }
        }
    }

    /**
     * Removes the foreground notification and puts the player into its Stopped state, from which
     * only play() can start it again, through playCurrentSong. It also ends call listening and
     * gives up audio focus. The MediaPlayer object is kept, not released.
     */
    public void stop() {
        playerState = PlayerState.STOPPED;
        stopForeground(true);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            stopPhoneListening();
            if (audioFocusHelper != null)
                audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper);
        }
    }

    /**
     * Steps back one track with no wrap-around, for example from index 2 to 1. Returns false at
     * the first track or with no playlist.
     */
    public boolean playPrevious() {
        if (playlist == null) {
            return false;
        }
        if (currentIndex > 0) {
            --currentIndex;
            playCurrentSong();
            updateNotification(actionPause);
            return true;
        }
        return false;
    }

    /**
     * Steps forward one track and returns false at the last one, so with three songs index 2 stays
     * at 2. The notification is built before loading and already shows the new track's name.
     */
    public boolean playNext() {
        if (playlist == null) {
            return false;
        }
        if (currentIndex < (playlist.size() - 1)) {
            ++currentIndex;
            updateNotification(actionPause);
            playCurrentSong();
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        playerState = PlayerState.PLAYING;
        startWithFadeIn(0);
        updateNotification(actionPause);
    }

    /* download image and update noti after complete */
    private final class ImageDownloadTask extends
            AsyncTask<Void, Void, Void> {

        /**
         * Serves as both the download address and the cache key, matching the lookup by image link
         * in updateNotification.
         */
        private String url;
        private Bitmap bitmap;

        @Override
        protected Void doInBackground(Void... params) {
            return downloadBitmap();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null bitmap means the download failed, and the notification is then left alone, so
            // a failed cover is not retried in a loop. After caching, the rebuilt notification
            // finds the cover and starts no new download. A cover that arrives after Stop is only
            // cached, so it does not bring the removed notification back.
            if (bitmap != null) {
                BitmapCache.getCache(MusicService.this).put(url, bitmap);
                if (playerState != PlayerState.STOPPED) {
                    updateNotification(lastAction);
                }
            }
        }

        public ImageDownloadTask(String url) {
            this.url = url;
        }

        /**
         * Checks the cache first, so a cover cached after this task was created is not fetched
         * again. inSampleSize 4 keeps a quarter of the width and height, so 800x800 decodes to
         * 200x200. An IOException or an undecodable stream leaves bitmap null.
         */
        private Void downloadBitmap() {
            bitmap = BitmapCache.getCache(MusicService.this).get(url);
            if (bitmap == null) {
                try {
                    URL imageUrl = new URL(url);
                    URLConnection conn = imageUrl.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeStream(bis, null, options);
                    bis.close();
                    is.close();
                } catch (IOException e) {

                }
            }
            return null;
        }
    }

    /**
     * Rebuilds the whole notification on every call and posts it with startForeground under id
     * 100, which replaces the previous one and keeps the service in the foreground. Needs a
     * non-null playlist and a valid currentIndex, since both playlist.size() and
     * getCurrentSong().getName() are dereferenced. The action argument names the button to show:
     * Play while paused, Pause while playing.
     */
    private void updateNotification(String action) {

        lastAction = action;

        Intent notIntent = new Intent(this, MainActivity.class);

        // The content Intent carries the whole playlist as JSON, along with the current index.
        Song[] songArr = new Song[playlist.size()];
        songArr = playlist.toArray(songArr);

        String jsonPlaylist = Song
                .toJsonString(songArr);
        byte[] output = StringUtils.compress(jsonPlaylist);
        // An empty result from compress is treated as failure, and the plain JSON is sent instead.
        // NOT_INTENT_IS_COMPRESSED tells the receiver which extra to read.
        if (output.length > 0) {
            notIntent.putExtra("NOT_INTENT_LISTSONG_COMPRESSED", output);
            notIntent.putExtra("NOT_INTENT_IS_COMPRESSED", true);
        } else {
            notIntent.putExtra("NOT_INTENT_LISTSONG", jsonPlaylist);
            notIntent.putExtra("NOT_INTENT_IS_COMPRESSED", false);
        }

        notIntent.putExtra("NOT_INTENT_INDEX", currentIndex);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier content PendingIntent, so the new playlist and
        // index extras take effect instead of stale ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Intent intentPlay = new Intent(this, MusicService.class);
        intentPlay.setAction(action);
        // All service PendingIntents use request code 0 and differ only by action, which is enough
        // for the system to keep them apart. The Stop one matches stopPendingIntent, so both resolve
        // to the same PendingIntent.
        PendingIntent PIPlayNoti = PendingIntent.getService(this, 0,
                intentPlay, 0);

        Intent intentStop = new Intent(this, MusicService.class);
        intentStop.setAction(actionStop);
        PendingIntent PIStopNoti = PendingIntent.getService(this, 0,
                intentStop, 0);

        Intent intentNext = new Intent(this, MusicService.class);
        intentNext.setAction(actionNext);
        PendingIntent PINextNoti = PendingIntent.getService(this, 0,
                intentNext, 0);

        Intent intentPrev = new Intent(this, MusicService.class);
        intentPrev.setAction(actionPrev);
        PendingIntent PIPrevNoti = PendingIntent.getService(this, 0,
                intentPrev, 0);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
        nb.setContentIntent(contentIntent);
        nb.setTicker(getResources().getString(R.string.app_name));

        // API 21 and 22 get a separate drawable for the small icon, and all other versions use the
        // app icon.
        nb.setSmallIcon((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                ? R.drawable.ic_not_white : R.mipmap.app_icon);

        nb.setAutoCancel(false);
        Notification noti = nb.build();

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.player_notification);
        contentView.setTextViewText(R.id.txt_not_title_book,
                getCurrentSong().getName());
        // Compact-view buttons are wired only on API 14 and up, and this layout has no Prev
        // button.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            contentView.setOnClickPendingIntent(R.id.ic_not_stop,
                    PIStopNoti);
            contentView.setOnClickPendingIntent(R.id.ic_not_play_pause,
                    PIPlayNoti);
            contentView.setOnClickPendingIntent(R.id.ic_not_next,
                    PINextNoti);
            // Any action other than Play or Pause leaves the layout's default icon in place.
            if (action.equalsIgnoreCase(actionPlay)) {
                contentView.setImageViewResource(R.id.ic_not_play_pause,
                        R.drawable.ic_notif_play);
            } else if (action.equalsIgnoreCase(actionPause)) {
                contentView.setImageViewResource(R.id.ic_not_play_pause,
                        R.drawable.ic_notif_pause);
            }
        }
        // On a cache miss an ImageDownloadTask is started, and its onPostExecute later calls this
        // method again with lastAction.
        Bitmap cover = BitmapCache.getCache(this).get(getCurrentSong().getImage_link());
        // From API 16 the expanded layout is attached through bigContentView, and it adds the Prev
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews contentViewExp = new RemoteViews(getPackageName(),
                    R.layout.player_notification_expand);
            noti.bigContentView = contentViewExp;
            contentViewExp.setTextViewText(R.id.txt_not_title_book,
                    getCurrentSong().getName());
            contentViewExp.setOnClickPendingIntent(R.id.ic_not_stop,
                    PIStopNoti);
            contentViewExp.setOnClickPendingIntent(R.id.ic_not_play_pause,
                    PIPlayNoti);
            contentViewExp.setOnClickPendingIntent(R.id.ic_not_next,
                    PINextNoti);
            contentViewExp.setOnClickPendingIntent(R.id.ic_not_prev,
                    PIPrevNoti);
            if (action.equalsIgnoreCase(actionPlay)) {
                contentViewExp.setImageViewResource(R.id.ic_not_play_pause,
                        R.drawable.ic_notif_play);
            } else if (action.equalsIgnoreCase(actionPause)) {
                contentViewExp.setImageViewResource(R.id.ic_not_play_pause,
                        R.drawable.ic_notif_pause);
            }
            if (cover != null) {
                contentViewExp.setImageViewBitmap(R.id.img_not_book_exp,
                        cover);
            } else {

                try {

                    new ImageDownloadTask(getCurrentSong().getImage_link()).execute();
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
            }
        }

        if (cover != null) {
            contentView.setImageViewBitmap(R.id.player_notification_img_bg,
                    cover);
        } else {
            try {

                new ImageDownloadTask(getCurrentSong().getImage_link()).execute();
            } catch (Exception e) {
                AnalyticsHelper.logError(e);
            }
        }

        // The compact view is set directly on the built Notification, after build().
        noti.contentView = contentView;
        startForeground(100, noti);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // onError returns false, so MediaPlayer calls onCompletion after an error as well. This
        // check keeps that call from loading another track.
        if (playerState == PlayerState.ERROR) {
            return;
        }
        // REPEAT_ALL advances and wraps, so index 2 of 3 gives (2+1)%3 = 0. REPEAT_ONE reloads the
        // same index through playCurrentSong.
        switch (playMode) {
            case PlayMode.REPEAT_ALL:
                if (playlist.size() > 0) {
                    currentIndex = (currentIndex + 1) % playlist.size();
                    playCurrentSong();
                } else {
                    playerState = PlayerState.COMPLETED;
                }
                break;
            case PlayMode.REPEAT_ONE:
                if (playlist.size() > 0) {
                    playCurrentSong();
                }

                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playerState = PlayerState.ERROR;
        // connection-lost errors (-1005) are not reported
        if ((what != MediaPlayer.MEDIA_ERROR_UNKNOWN)
                || (extra != -1005)) {

            FirebaseCrash.log("Media_error: "
                    + what
                    + "  "
                    + extra + ":"
                    + getCurrentAudioUrl());
        }
        mp.reset();
        return false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    public final class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public static final class PlayMode {
        public static final int REPEAT_ALL = 1;
        public static final int REPEAT_ONE = 2;
        private static final int[] MODE_VALUES = {REPEAT_ALL, REPEAT_ONE};

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared array.
            return MODE_VALUES.clone();
        }
    }

    /**
     * Runs the fade on a daemon Timer thread. Only the start call happens on the caller's thread.
     */
    private void startWithFadeIn(int duration) {
        // A positive duration starts silent and ramps up. Zero starts at full volume, also after a
        // focus loss faded the player to silence.
        if (duration > 0) {
            fadeLevel = 0;
        } else {
            fadeLevel = 100;
            adjustVolume(0);
        }
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
        if (duration > 0) {
            adjustVolume(0);

            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    adjustVolume(1);
                    if (fadeLevel == 100) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            // Splits the duration over 100 steps, so 300 gives a 3 ms tick. Any duration below 100
            // rounds down to 0 and is raised to 1 ms.
            int delay = duration / 100;
            if (delay == 0)
                delay = 1;
            timer.schedule(timerTask, delay, delay);

        }
    }

    /**
     * Maps fadeLevel to volume as 1 - log(100 - level) / log(100), so loudness rises slowly at
     * first. Level 0 gives 0, level 50 gives about 0.15, level 90 gives 0.5, and level 99 gives 1.
     */
    private void adjustVolume(int step) {
        fadeLevel += step;
        if (fadeLevel < 0) {
            fadeLevel = 0;
        } else if (fadeLevel > 100) {
            fadeLevel = 100;
        }

        int numerator = 100 - fadeLevel;
        int denominator = 100;
        // At level 100, log(0) is negative infinity, so the result is positive infinity and the
        // clamp below brings it to 1.0.
        float volume = 1 - (float) Math.log(numerator)
                / (float) Math.log(denominator);

        if (volume < 0.0f) {
            volume = 0.0f;
        } else if (volume > 1.0f) {
            volume = 1.0f;
        }
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);

        // The player is released and set to null, which play() checks before calling setupPlayer.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopPhoneListening();
        // The focus taken in setupPlayer is given back here too, when stop() did not run first.
        if (audioFocusHelper != null)
            audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper);
        // Undoes the registration made in onCreate.
        unregisterReceiver(headsetReceiver);

    }


    /**
     * Call-state listening is switched on here and off by stopPhoneListening, through the listener
     * made in setupPlayer.
     */
    private void listenPhoneState() {
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopPhoneListening() {
        if (telephonyManager != null) {
            try {

                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                AnalyticsHelper.logError(e);
            }
        }
    }


    /**
     * Acts only when the headset-auto preference is on: an unplug pauses at once, and a plug
     * resumes with a 300 ms fade-in.
     */
    public final class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPreferences prefs = AppPreferences.getInstance(context);
            if (prefs.isHeadSetAuto()) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The state extra is 0 for unplugged and 1 for plugged. A missing extra
                    // defaults to -1 and does nothing.
                    switch (intent.getIntExtra("state", -1)) {
                        case 0:// unplugged
                            pausePlayback(false);
                            break;
                        case 1: // plugged
                            play(true);
                            break;
                        default:
                    }
                }
            }
        }
    }
}
