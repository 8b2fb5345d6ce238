/*
 * Plays a song's media in a video view, with a toolbar for going back. newInstance puts the Song
 * itself in the arguments as a Serializable. onViewReady reads it, titles the toolbar, shows a
 * buffering dialog that can't be cancelled and hands the song's audio link to the video view. The
 * dialog closes on whichever comes first: the prepared listener, which then starts playback; the
 * error listener, which shows an alert; or a failure while setting up the source.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.InjectView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public class PlayVideoFragment extends BaseFragment {
    @InjectView(R.id.video_view) VideoView videoView;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    /**
     * Set to an empty Song when there are no arguments, so the toolbar and link reads below still
     * have an object to call.
     */
    private Song song;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    public static PlayVideoFragment newInstance(Song song) {
        PlayVideoFragment playVideoFragment = new PlayVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Song", song);

        playVideoFragment.setArguments(bundle);
        return playVideoFragment;
    }

    @Override
    protected void initViews(View v) {

    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        if (getArguments() != null) {
            song = (Song) getArguments().getSerializable("Song");
        } else {
            song = new Song();
        }

        toolbar.setTitle(song.getName());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts like the system back key on the hosting activity.
                getActivity().onBackPressed();
            }
        });

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Buffering...");
        progressDialog.setIndeterminate(false);
        // The user can't cancel this dialog, so only preparation, an error or a setup failure
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            MediaController mediaController = new MediaController(getContext());
            mediaController.setAnchorView(videoView);
            String audiolink = song.getAudio_link();
            // The audio link is parsed as the video source; the try catches failures while
            // building the controller, parsing the link or setting the URI.
            Uri video = Uri.parse(audiolink);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
            // nothing will prepare, so the buffering dialog closes here
            progressDialog.dismiss();
            showToast("Cannot play this video!");
        }

        videoView.requestFocus();
        // Preparation runs asynchronously after setVideoURI, so these listeners are in place
        // before its callbacks arrive.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                progressDialog.dismiss();
                new AlertDialog.Builder(getContext())
                        .setTitle("Sorry")
                        .setMessage("Your device doesn't support this video!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Returning true marks the error as handled, so the video view shows no error
                // dialog of its own.
                return true;
            }
        });


    }
}
