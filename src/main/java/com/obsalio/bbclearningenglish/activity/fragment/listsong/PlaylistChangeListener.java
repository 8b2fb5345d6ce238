/*
 * Passes adapter events back into PlaylistFragment, whose type field picks the backing store: 0
 * uses playlistStore, and any other value uses downloadedStore. A reorder copies the adapter's
 * array into the store. A swipe hands the removal to the fragment and hides the guide. A deletion
 * reloads fragment.songs and then gives it back to the adapter.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.view.View;

import com.obsalio.bbclearningenglish.listeners.PlaybackCallback;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Action callback for the adapter. It saves the current row order, removes a row, or reloads from
 * the store.
 */
final class PlaylistChangeListener implements PlaybackCallback {
    final PlaylistFragment fragment;

    PlaylistChangeListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Writes the adapter's current order back to the active store, so a reorder survives and later
     * removals by position match. Playlist mode skips a null array.
     */
    @Override
    public final void onSongsReordered() {
        // Any type other than 0 takes the downloaded branch, which passes the array on even when
        // it is null.
        if (this.fragment.type == 0) {
            PlaylistManager playlistManager = this.fragment.playlistStore;
            Song[] adapterSongs = this.fragment.adapter.songs;
            if (adapterSongs != null) {
                // Arrays.asList returns a fixed-size view, so it is copied into a new ArrayList
                // before it replaces the store's list. saveSongs is called only after the
                // replacement, so it sees the new order.
                playlistManager.songs = new ArrayList<>(Arrays.asList(adapterSongs));
                playlistManager.saveSongs();
            }
        } else {
            this.fragment.downloadedStore.replaceSongs(this.fragment.adapter.songs);
        }
    }

    /**
     * Treats position as a row to remove, then hides the guide for good.
     */
    @Override
    public final void onSongSwiped(int position) {
        // The removal runs first. The guide is then hidden on screen here and also through
        // SongListCache for later views.
        this.fragment.onSongRemoved(position);
        this.fragment.layoutGuide.setVisibility(View.GONE);
        SongListCache.hideGuidePlaylist(this.fragment.getContext());
    }

    /**
     * Reloads songs from the store, dropping missing downloads in downloaded mode, and then
     * refreshes the adapter.
     */
    @Override
    public final void onSongDeleted() {
        if (this.fragment.type == 0) {
            // In downloaded mode, fragment.songs is not assigned here; the adapter gets whatever
            // it holds after removeUndownloadedSongs returns.
            this.fragment.songs = this.fragment.playlistStore.getSongs();
        } else {
            this.fragment.removeUndownloadedSongs();
        }
        this.fragment.adapter.setSongs(this.fragment.songs);
    }
}
