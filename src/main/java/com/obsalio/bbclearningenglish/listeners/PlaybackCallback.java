package com.obsalio.bbclearningenglish.listeners;

/**
 * Callbacks from a song list adapter to its screen.
 */
public interface PlaybackCallback {
    void onPlay();

    void onSeek(int position);

    void onPause();
}
