/*
 * Runs the audio player screen for one list of songs. It decodes a song array and a start index
 * from its arguments, binds to MusicService, and gives the service that playlist unless the
 * service already holds the same songs. Taps on the toolbar, transport buttons, seek bar, speed
 * label and child pages are passed on to the service. A Runnable, reposted every 800 ms on a
 * Handler, polls the service and brings the seek bar, times, icons, transcript highlight and
 * current song up to date. refreshUi pushes the current song into the pager's child fragments and
 * the toolbar, so it needs pagerAdapter to have been built first.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.UpgradeListener;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.LyricAdapter;
import com.obsalio.bbclearningenglish.adapter.PlaylistAdapter;
import com.obsalio.bbclearningenglish.adapter.SongPagerAdapter;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.MusicService;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.BitmapCache;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.utils.TimeFormatter;
import com.obsalio.bbclearningenglish.view.BlurredNetworkImageView;
import com.obsalio.bbclearningenglish.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the PlaylistAdapter listener so that a tap in the playlist page reaches onItemSelected.
 */
public class PlaySongFragment extends BaseFragment implements PlaylistAdapter.PlaylistListener {

    @InjectView(R.id.seek_bar_progress)
    SeekBar seekBar;

    @InjectView(R.id.play_or_pause) ImageView playPauseBtn;
    @InjectView(R.id.btnStop) ImageView stopBtn;



    @InjectView(R.id.txt_current_time)
    TextView curTimeTxt;
    @InjectView(R.id.txt_total_time)
    TextView totalTimeTxt;

    @InjectView(R.id.toolbar_title)
    TextView txtToolbarTitle;
    @InjectView(R.id.play_pre) ImageView preBtn;
    @InjectView(R.id.play_next) ImageView nextBtn;
    @InjectView(R.id.play_mode) ImageView playModeBtn;
    @InjectView(R.id.txt_speed)
    TextView speedTxt;
    @InjectView(R.id.txt_balance_speed)
    View viewBalance;

    @InjectView(R.id.img_play_background)
    BlurredNetworkImageView imgBg;
    @InjectView(R.id.layout_indicator)
    CirclePageIndicator circlePageIndicator;
    @InjectView(R.id.pagerInfo)
    ViewPager pager;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;


    /**
     * Created in onViewReady. Every post and removal of progressUpdater goes through this one
     * Handler.
     */
    Handler handler;

    // service
    MusicService musicService;
    /**
     * Set to true when the connection arrives and to false only on an unexpected disconnect.
     * musicService is not cleared at that point, so the updater checks both.
     */
    boolean serviceBound = false;

    /**
     * Becomes non-null once the bind has been requested. This stops a second bind if onViewReady
     * runs again on the same instance.
     */
    private Intent serviceIntent;
    /**
     * Set to true before the connection arrives. It tells onServiceConnected to start playback
     * whenever it installs a new index or playlist.
     */
    private boolean playOnReady;
    private SongFiles songFiles;

    private Song[] songs;
    /**
     * Index into songs. It starts from the arguments and then follows musicService.currentIndex
     * through the updater.
     */
    int position;
    /**
     * The song shown in the title and child pages. refreshUi reads it, so it must be non-null
     * before refreshUi is called.
     */
    Song currentSong;
    /**
     * Holds references to the child page fragments. Those references can be null until the pages
     * are created, which is why every use checks for null.
     */
    SongPagerAdapter pagerAdapter;


    @Override
    protected final int getLayoutId() {
        return R.layout.player_activity;
    }

    @Override
    protected final void initViews(View view) {}

    @Override
    protected final void onViewReady() {
        super.onViewReady();
        songFiles = SongFiles.getInstance();
        handler = new Handler();
        Bundle args = getArguments();
        // Without arguments, songs and currentSong stay null.
        if (args != null) {
            String songsJson;
            // The flag tells which key newInstance wrote: compressed bytes or plain JSON.
            if ( args.getBoolean(ARG_IS_COMPRESSED)) {
                byte[] byteCompressed = args.getByteArray(ARG_SONG_JSON_COMPRESSED);
                songsJson = StringUtils.decompress(byteCompressed);
            } else {
                songsJson = args.getString(ARG_SONG_JSON);
            }
            position = args.getInt(ARG_POSITION_JSON);
            songs = Song.getListSongFromJson(songsJson);
            // position must be a valid index into the decoded array, otherwise an
            // ArrayIndexOutOfBoundsException is thrown here.
            currentSong = songs[position];
            Log.d("PlaySongFragment", "play song index=" + position);
        }

        // The menu is inflated before any listener or refreshUi calls findItem on it.
        toolbar.inflateMenu(R.menu.play_song);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.ic_menu_alarm: {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_alarm);
                                final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar_alarm);
                                final TextView textView = (TextView) dialog.findViewById(R.id.txt_alarm);

                                // Shows 0 minutes when no alarm is set, or when the service is not
                                // bound yet and the time left cannot be read.
                                int sleepTimerInt = 0;
                                // The time left is known only once the service is bound.
                                if (settings.isAlarm() && musicService != null) {
                                    //calculate sleep duration left
                                    long nowMillis = System.currentTimeMillis();
                                    // Whole minutes since the timer started, truncated. For
                                    // example, a start 45.5 minutes ago gives 45.
                                    int minutesElapsed = (int) ((nowMillis - musicService.sleepStartTime) / (1000 * 60));
                                    int sleepTimerTotal = musicService.sleepMinutes;
                                    sleepTimerInt = sleepTimerTotal - minutesElapsed;
                                    // A remaining value outside 0..120 counts as expired: the
                                    // alarm flag is cleared and the dialog shows 0. For example, a
                                    // 30-minute timer started 45 minutes ago gives -15.
                                    if (sleepTimerInt > 120 || sleepTimerInt < 0) {
                                        settings.setAlarm(false);
                                        sleepTimerInt = 0;
                                    }
                                }
                                textView.setText("Stop playing after " + String.valueOf(sleepTimerInt) + " minutes");
                                seekBar.setProgress(sleepTimerInt);
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
                                        // Moving the slider to 0 cancels the pending stop intent
                                        // and clears the alarm flag in both the service
                                        // preferences and this screen's settings. Any other value
                                        // restarts the service timer with that many minutes. The
                                        // timer changes while dragging, not when the dialog
                                        // closes.
                                        if (value == 0) {
                                            musicService.alarmManager.cancel(musicService.stopPendingIntent);
                                            musicService.preferences.setAlarm(false);
                                            settings.setAlarm(false);
                                        } else {
                                            musicService.setSleepTimer(value);
                                            settings.setAlarm(true);
                                        }

                                        textView.setText("Stop playing after " + String.valueOf(value) + " minutes");
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seek) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seek) {

                                    }
                                });
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Only reports the slider's final value in a toast; the
                                        // timer was already set by onProgressChanged.
                                        try {
                                            int sleepTimerInt = seekBar.getProgress();
                                            if (sleepTimerInt <= 0) {
                                                Toast.makeText(getActivity(), "Canceled", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), "Stop playing after " + String.valueOf(sleepTimerInt) + " minutes", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception ex) {
                                            AnalyticsHelper.logError(ex);
                                        }
                                    }
                                });
                                dialog.show();
                            }
                            break;
                            case R.id.ic_menu_share: {
                                AppUtils.share(getContext(), currentSong.getName());
                            }
                            break;
                            case R.id.ic_menu_bookmark: {
                                // Toggles the song's membership in the saved playlist and swaps
                                // the icon to match the new state.
                                if (PlaylistManager.getInstance(getActivity()).containsSong(currentSong)) {
                                    PlaylistManager.getInstance(getActivity()).removeSong(currentSong);
                                    item.setIcon(R.drawable.ic_action_not_bookmark_normal);
                                } else {
                                    PlaylistManager.getInstance(getActivity()).addSong(currentSong);
                                    item.setIcon(R.drawable.ic_action_bookmark_normal);
                                }
                            }
                            break;
                            case R.id.ic_menu_switch: {
                                // If the web page is showing, switches back to the lyrics;
                                // otherwise shows the web page and loads its HTML. The title is
                                // then worked out from the new visibility: "Manual scroll" when
                                // the web view is hidden, "Auto scroll" when it is shown.
                                SongInfoFragment infoFragment = pagerAdapter.songInfoFragment;
                                if (infoFragment != null) {
                                    try{
                                        if (infoFragment.webView.getVisibility() == View.VISIBLE) {
                                            infoFragment.loadLyrics();
                                        } else {
                                            infoFragment.showWebView();
                                            infoFragment.loadHtml();
                                        }

                                        boolean isAutoScroll = infoFragment.webView.getVisibility() != View.VISIBLE;
                                        if (isAutoScroll) {
                                            toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle("Manual scroll");
                                        } else {
                                            toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle("Auto scroll");
                                        }
                                    } catch (Exception ex) {
                                        AnalyticsHelper.logError(ex);
                                    }
                                    // Runs even when the switch threw, because it sits outside the
                                    // try, so the line counter always starts again from 0.
                                    infoFragment.currentLine = 0;
                                }
                            }
                            break;
                        }
                        // Returns false, marking the click as not consumed; each handled item has
                        // already acted by this point.
                        return false;
                    }
                }
        );

        // A tap on a transcript line first starts playback if the player is not playing, then
        // seeks to the time that line carries. Nothing happens until the service is bound.
        SongInfoFragment.TranscriptListener transcriptListener = new SongInfoFragment.TranscriptListener() {
            @Override
            public void onSeekTo(int time) {
                if (musicService != null) {
                    if (musicService.playerState != MusicService.PlayerState.PLAYING) {
                        musicService.play(false);
                    }
                    musicService.seekTo(time);
                }
            }
        };
        // The adapter receives this fragment as its playlist listener together with the transcript
        // listener, so the child pages can reach the service through this fragment.
        pagerAdapter = new SongPagerAdapter(getChildFragmentManager(), songs, position, this, transcriptListener);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Only pages 0, 1 and 4 refresh when selected. An exception from a page whose
                // fragment is not created yet is logged rather than thrown.
                currentPage = page;
                try {
                    switch (currentPage) {
                        case 0:
                            pagerAdapter.songInfoFragment.loadIfNeeded();
                            break;
                        case 1:
                            pagerAdapter.noteFragment.refreshContent();
                            break;
                        case 4:
                            pagerAdapter.playlistInfoFragment.updateCurrentSong();
                            break;
                    }
                } catch (Exception ex) {
                    AnalyticsHelper.logError(ex);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to five pages on each side of the current page created, instead of ViewPager's
        // default of one.
        pager.setOffscreenPageLimit(5);
        circlePageIndicator.setViewPager(pager);

        // Fills the title, child pages and menu for the start song before the service is
        // connected.
        refreshUi();

        // service
        if (serviceIntent == null) {
            serviceIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(serviceIntent);
        }
        // The connection callback is delivered later, so this is already true when
        // onServiceConnected reads it.
        playOnReady = true;

        // player
        seekBar.setMax(100);
        seekBar.setProgress(0);

        // On a first bind the connection has not arrived yet, so this shows the 1.00x default. The
        // updater corrects the label once the service is bound.
        if (musicService != null) {
            speedTxt.setText(String.format("%.2fx", musicService.getSpeed()));
        } else {
            speedTxt.setText("1.00x");
        }

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    if (musicService.playerState == MusicService.PlayerState.IDLE) {
                        musicService.playCurrentSong();
                    } else if (musicService.playerState == MusicService.PlayerState.STOPPED) {
                        musicService.play(false);
                        playPauseBtn.setImageResource(R.drawable.btn_playing_pause);
                        // start update ui using handler
                        handler.removeCallbacks(progressUpdater);
                        handler.post(progressUpdater);
                    } else if (musicService.playerState == MusicService.PlayerState.PREPARING) {
                        Toast.makeText(getActivity(), "Loading", Toast.LENGTH_SHORT).show();
                    } else if (musicService.playerState == MusicService.PlayerState.PLAYING) {
                        musicService.pausePlayback(false);
                    } else {
                        musicService.play(false);
                        handler.removeCallbacks(progressUpdater);
                        handler.post(progressUpdater);
                    }
                }
            }
        });

        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous is refused while a track is preparing. Next has no such check.
                if (musicService != null) {
                    if (musicService.playerState == MusicService.PlayerState.PREPARING){
                        Toast.makeText(getActivity(), "Loading", Toast.LENGTH_SHORT).show();
                    }else {
                        musicService.playPrevious();
                    }

                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    musicService.playNext();
                }
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    musicService.stop();
                }
                // The seek bar and time labels are reset even when the service is not bound.
                seekBar.setProgress(0);
                curTimeTxt.setText(R.string.time000);
                totalTimeTxt.setText(R.string.time000);
            }
        });

        // seek bar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updater while the thumb is being dragged, so it cannot move the thumb
                // under the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    handler.removeCallbacks(progressUpdater);
                    // Turns the percentage back into whole seconds. For example, a duration of
                    // 185500 ms gives 185 after integer division; a progress of 40 gives 0.4, so
                    // 74 s, and the seek is to 74000 ms. Both the normal path and the catch path
                    // repost the updater, so polling resumes either way.
                    int totalDuration = musicService.getDuration();
                    double duration = totalDuration / 1000;
                    int progress = seekBar.getProgress();
                    double fraction = progress / 100.0;
                    int currentDuration = (int) (duration * fraction);
                    if (musicService != null) {
                        musicService.seekTo(currentDuration * 1000);
                    }
                    handler.post(progressUpdater);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.post(progressUpdater);
                }
            }
        });

        // mode
        playModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    // Toggles the mode: REPEAT_ONE becomes REPEAT_ALL, and any other mode becomes
                    // REPEAT_ONE. The icon is updated to match.
                    int mode = musicService.playMode;
                    if (mode == MusicService.PlayMode.REPEAT_ONE) {
                        musicService.playMode = MusicService.PlayMode.REPEAT_ALL;
                        playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_all);
                    } else {
                        musicService.playMode = MusicService.PlayMode.REPEAT_ONE;
                        playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_single);
                    }
                }
            }
        });

        // updater
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    // Until the service is bound, the loop just keeps polling.
                    if (!(serviceBound && musicService != null)) {
                        handler.postDelayed(this, 800);
                        return;
                    }

                    // When the service's index differs from this screen's, the screen adopts the
                    // service's index and song and redraws. This covers tracks changed by next,
                    // previous or the playlist page.
                    if (position != musicService.currentIndex) {
                        position = musicService.currentIndex;
                        currentSong = musicService.getCurrentSong();
                        refreshUi();
                    }

                    // Shows the toast once per failure. Resetting ERROR to IDLE also makes the
                    // next play tap take the playCurrentSong branch.
                    if (musicService.playerState == MusicService.PlayerState.ERROR) {
                        Toast.makeText(getActivity(), "Can not play! Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        if (musicService.playerState == MusicService.PlayerState.ERROR) {
                            musicService.playerState = MusicService.PlayerState.IDLE;
                        }
                        handler.postDelayed(this, 800);
                        return;
                    }
                    if (musicService.playerState == MusicService.PlayerState.PLAYING) {
                        playPauseBtn.setImageResource(R.drawable.btn_playing_pause);
                        long currentDuration = musicService.getCurrentPosition();
                        long totalDuration = musicService.getDuration();
                        Double percentage = 0.0;
                        // The percentage comes from whole seconds. For example, 74.9 s of 185.5 s
                        // gives 74/185, which is 40. When the total is under one second,
                        // totalSeconds is 0 and the floating-point division gives NaN or infinity
                        // instead of throwing.
                        long currentSeconds = (int) (currentDuration / 1000);
                        long totalSeconds = (int) (totalDuration / 1000);
                        // calculating percentage
                        percentage = (((double)currentSeconds)/totalSeconds)*100;
                        seekBar.setProgress(percentage.intValue());
                        curTimeTxt.setText(TimeFormatter.formatDuration(musicService.getCurrentPosition()));
                        totalTimeTxt.setText(TimeFormatter.formatDuration(musicService.getDuration()));

                        if (musicService.playMode == MusicService.PlayMode.REPEAT_ONE) {
                            playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_single);
                        } else {
                            playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_all);
                        }

                        // update transcript
                        SongInfoFragment infoFragment = pagerAdapter.songInfoFragment;
                        if (infoFragment != null) {
                            try {
                                int playbackMs = musicService.getCurrentPosition();
                                if (infoFragment.transcriptAdapter != null
                                        && infoFragment.recyclerViewTranscript != null
                                        && infoFragment.recyclerViewTranscript.getVisibility() == View.VISIBLE) {
                                    LyricAdapter adapter = infoFragment.transcriptAdapter;

                                    // Picks the last lyric whose time has been reached, with the
                                    // last line as the default. For example, with times 0, 5000
                                    // and 12000 and playback at 7000, the loop stops at i=2 and
                                    // selects 1. Before the second line's time it selects 0, and
                                    // with no lyrics it becomes -1.
                                    adapter.selectedPosition = adapter.lyrics.size() - 1;

                                    for (int i = 1; i < adapter.lyrics.size(); i++) {
                                        if (playbackMs < adapter.lyrics.get(i).getTime()) {
                                            adapter.selectedPosition = i - 1;
                                            break;
                                        }
                                    }

                                    // anchorPosition remembers the line last applied, so the list
                                    // is redrawn and the listener called only when the line
                                    // changes, not on every tick.
                                    if (adapter.anchorPosition != adapter.selectedPosition) {
                                        adapter.notifyDataSetChanged();
                                        adapter.anchorPosition = adapter.selectedPosition;
                                        if (adapter.lyricListener != null) {
                                            adapter.lyricListener.onLyricClick(adapter.selectedPosition);
                                        }
                                    }
                                }
                                // The switch item's title follows the info fragment's
                                // showingTranscript flag on every playing tick.
                                if (infoFragment.showingTranscript) {
                                    toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle("Manual scroll");
                                } else {
                                    toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle("Auto scroll");
                                }
                            } catch (Exception ex) {
                                AnalyticsHelper.logError(ex);
                            }
                        }
                    }
                    else {
                        // Every state other than PLAYING shows the play icon and leaves the seek
                        // bar and times unchanged.
                        playPauseBtn.setImageResource(R.drawable.btn_playing_play);
                    }

                    // A speed at or below 0.1 is not shown; the previous label stays.
                    if (musicService.getSpeed() > 0.100000f) {
                        speedTxt.setText(String.format("%.2fx", musicService.getSpeed()));
                    }
                } catch (Exception ex) {
                    AnalyticsHelper.logError(ex);
                }

                // Reached after normal runs and after caught exceptions alike.
                handler.postDelayed(this, 800);
            }
        };
        handler.post(progressUpdater);

        // update bookmark item
        if (PlaylistManager.getInstance(getActivity()).containsSong(currentSong)) {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_bookmark_normal);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_not_bookmark_normal);
        }

        // The speed control exists only on API 23 and above. Older devices hide the speed label
        // and its balancing view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a purchase, the speed menu is replaced by an upgrade prompt.
                    if (!settings.isPurchasedAds()){
                        MainActivity activity = (MainActivity) getActivity();
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        builder.setTitle("Premium account");
                        builder.setMessage("This function only available in premium account. Please upgrade to using it ?");
                        builder.setNegativeButton("Cancel", null);
                        builder.setPositiveButton("Upgrade Now", new UpgradeListener(activity));
                        builder.show();
                    } else {
                        /*Instantiating PopupMenu class*/
                        PopupMenu popup = new PopupMenu(getContext(), speedTxt);
                        /*Inflating the Popup using xml file*/
                        popup.getMenuInflater().inflate(R.menu.speed_menu_play, popup.getMenu());

                        /*registering popup with OnMenuItemClickListener*/
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Any item that matches none of the cases keeps 1.0, so it sets
                                // normal speed.
                                float newSpeed = 1.0F;
                                switch (item.getItemId()) {
                                    case R.id.speed_50: {
                                        newSpeed = 0.5F;
                                    }
                                    break;
                                    case R.id.speed_75: {
                                        newSpeed = 0.75F;
                                    }
                                    break;
                                    case R.id.speed_125: {
                                        newSpeed = 1.25F;
                                    }
                                    break;
                                }
                                if (musicService != null) {
                                    musicService.setSpeed(newSpeed);
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                }
            });
        } else {
            speedTxt.setVisibility(View.GONE);
            viewBalance.setVisibility(View.GONE);
        }

    }

    /**
     * A non-null placeholder, so that removeCallbacks and post have a Runnable to work with before
     * onViewReady replaces this field.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {}
    };

    /**
     * The pager page last selected. Only the page change listener writes it.
     */
    int currentPage = 0;

    /**
     * Bundle keys shared by newInstance and onViewReady.
     */
    private static final String ARG_SONG_JSON_COMPRESSED = "ARG_SONG_JSON_COMPRESSED";
    private static final String ARG_SONG_JSON = "ARG_SONG_JSON";
    private static final String ARG_POSITION_JSON = "ARG_POSITION_JSON";
    private static final String ARG_IS_COMPRESSED = "ARG_IS_COMPRESSED";

    /**
     * Compresses the songs' JSON. A non-empty result is stored as bytes with the flag set to true;
     * otherwise the plain JSON is stored with the flag set to false. onViewReady reads whichever
     * form the flag names.
     */
    public static PlaySongFragment newInstance(Song[] songs, int index) {
        PlaySongFragment fragment = new PlaySongFragment();
        Bundle args = new Bundle();
        byte[] byteCompressed = StringUtils.compress(Song.toJsonString(songs));
        if (byteCompressed.length > 0) {
            args.putByteArray(ARG_SONG_JSON_COMPRESSED, byteCompressed);
            args.putBoolean(ARG_IS_COMPRESSED, true);
        } else {
            args.putString(ARG_SONG_JSON, Song.toJsonString(songs));
            args.putBoolean(ARG_IS_COMPRESSED, false);
        }
        args.putInt(ARG_POSITION_JSON, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments arrive through newInstance.
     */
    public PlaySongFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        // Restarts the updater only when the service is known, and removes it first so that only
        // one chain runs.
        super.onResume();

        // start update ui using handler
        if (musicService != null) {
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    @Override
    public void onPause() {
        // Stops polling while the screen is not in the foreground, mirroring the condition used in
        // onResume.
        super.onPause();
        try {
            if(musicService != null) {
                handler.removeCallbacks(progressUpdater);
            }
        } catch (Exception ex) {
            AnalyticsHelper.logError(ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // player
    final void refreshUi() {
        // Each child fragment gets the current song inside its own try, so a failure in one is
        // logged and does not stop the others. Fragments that are not created yet are skipped.
        txtToolbarTitle.setText(currentSong.getName());
        SongInfoFragment songInfoFragment = pagerAdapter.songInfoFragment;
        if (songInfoFragment != null) {
            try {
                songInfoFragment.setSong(currentSong);
                songInfoFragment.loadIfNeeded();
            } catch (Exception ex) {
                Log.e(this.getClass().getSimpleName(), ex.getMessage());
            }
        }

        SongTabFragment songTabFragment = pagerAdapter.noteFragment;
        if (songTabFragment != null) {
            try {
                songTabFragment.setSong(currentSong);
                songTabFragment.refreshContent();
            } catch (Exception ex) {
                Log.e(this.getClass().getSimpleName(), ex.getMessage());
            }
        }
        CommentFragment commentFragment = pagerAdapter.commentFragment;
        if (commentFragment != null) {
            try {
                commentFragment.song = currentSong;
                commentFragment.loadComments();
            } catch (Exception ex) {
                Log.e(this.getClass().getSimpleName(), ex.getMessage());
            }
        }

        CompletedSentenceFragment completedSentenceFragment = pagerAdapter.completedSentenceFragment;
        if (completedSentenceFragment != null) {
            try {
                completedSentenceFragment.song = currentSong;
                completedSentenceFragment.loadExercise();
            } catch (Exception ex) {
                Log.e(this.getClass().getSimpleName(), ex.getMessage());
            }
        }

        PlaylistInfoFragment playlistInfoFragment = pagerAdapter.playlistInfoFragment;
        if (playlistInfoFragment != null) {
            try {
                playlistInfoFragment.setCurrentIndex(position);
                playlistInfoFragment.updateCurrentSong();
            } catch (Exception ex) {
                Log.e(this.getClass().getSimpleName(), ex.getMessage());
            }
        }

        // update bookmark item
        if (PlaylistManager.getInstance(getActivity()).containsSong(currentSong)) {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_bookmark_normal);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_not_bookmark_normal);
        }

        // lyrics menu item
        if (StringUtils.isBlank(currentSong.getLyric_link())) {
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle("Manual scroll");
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setVisible(true);
        }

        // The blurred background loads the song image through the shared image loader.
        imgBg.setImageUrl(currentSong.getImage_link(), BitmapCache.getImageLoader(getContext()));

        // check read permission if downloaded file
        if (SongFiles.isDownloaded(currentSong) && !AppUtils.hasReadPermission(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Read downloaded file")
                    .setMessage("This lesson is downloaded. We need the reed permission to access the downloaded files.")
                    .setPositiveButton("Allow to Read", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The request code from AppUtils identifies this permission result.
                            PlaySongFragment.this.requestPermissions( new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                                    AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    })
                    .setNegativeButton("Use Online", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            builder.show();
        }
    }


    @Override
    public void onDestroy() {
        // unbindService throws if this connection is not registered; that exception is caught and
        // logged here.
        super.onDestroy();
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception ex) {
            AnalyticsHelper.logError(ex);
        }
    }

    //connect to the service
    private ServiceConnection serviceConnection = new ServiceConnection() {

        //bind service
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for MusicService's in-process LocalBinder.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            musicService = binder.getService();
            serviceBound = true;

            // check if the service already holds the same playlist
            boolean sameList = false;
            // The lists count as the same only if they have the same length and the same URLs in
            // the same order, compared ignoring case.
            if (musicService.playlist != null && songs != null
                    && musicService.playlist.size() == songs.length) {
                sameList = true;
                for (int i = 0; i < musicService.playlist.size(); i++) {
                    if (!musicService.playlist.get(i).getUrl().equalsIgnoreCase(songs[i].getUrl())) {
                        sameList = false;
                        break;
                    }
                }
            }
            if (sameList) {
                // If the list and the playing song are both the same, playback continues
                // untouched, so reopening the lesson that is already playing does not restart it.
                // The bounds check runs first, so get is called only with a valid index.
                boolean sameSong = musicService.playlist != null
                        && musicService.currentIndex < musicService.playlist.size()
                        && currentSong != null
                        && musicService.playlist.get(musicService.currentIndex).getUrl().equalsIgnoreCase(currentSong.getUrl());
                if (!sameSong) {
                    musicService.currentIndex = position;
                    if (playOnReady) {
                        musicService.playCurrentSong();
                    }
                }
            } else { // different list song
                // A different list is copied into a fresh ArrayList, then playback jumps to
                // position.
                musicService.playlist = new ArrayList<>(Arrays.asList(songs));
                musicService.currentIndex = position;
                if (playOnReady) {
                    musicService.playCurrentSong();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the connection is lost unexpectedly. musicService keeps its old
            // reference.
            serviceBound = false;
        }
    };

    @Override
    public final void onItemSelected(int songIndex) {
        if (musicService != null) {
            musicService.currentIndex = songIndex;
            musicService.playCurrentSong();

            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

}
