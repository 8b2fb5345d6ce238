/*
 * Lets a song list adapter tell its screen that songs were reordered, swiped away at a position,
 * or deleted.
 */
package com.obsalio.bbclearningenglish.listeners;

/**
 * Callbacks from a song list adapter to its screen.
 */
public interface PlaybackCallback {
    void onSongsReordered();

    void onSongSwiped(int position);

    void onSongDeleted();
}
