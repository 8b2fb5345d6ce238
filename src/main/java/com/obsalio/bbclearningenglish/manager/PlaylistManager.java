/*
 * Keeps two song lists, a playlist and a list of watched songs, each stored as JSON under its own
 * key in one SharedPreferences file. Both lists are loaded once, when the first getInstance call
 * builds the shared instance, using the public static context that each getInstance call replaces.
 * Lookups and removal match songs by url, ignoring case. Saves use apply, so memory changes at
 * once and the disk write follows in the background.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

public final class PlaylistManager {
    private static PlaylistManager instance;
    /**
     * Public and static. It is replaced on every getInstance call and read by the constructor and
     * by each save.
     */
    public static Context context;

    public ArrayList<Song> songs;
    private ArrayList<Song> watchedSongs;

    /**
     * A missing key gives an empty list. Stored JSON is parsed and copied into an ArrayList so the
     * list can grow.
     */
    private PlaylistManager() {
        String data = context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE)
                .getString("PlaylistManagerData_ListSong2", null);
        if (data == null) {
            songs = new ArrayList<>();
        } else {
            Song[] list = Song.getListSongFromJson(data);
            songs = new ArrayList<>(Arrays.asList(list));
        }

        data = context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE)
                .getString("PlaylistManagerData_ListSongWatched2", null);
        if (data == null) {
            watchedSongs = new ArrayList<>();
        } else {
            Song[] list = Song.getListSongFromJson(data);
            watchedSongs = new ArrayList<>(Arrays.asList(list));
        }
    }

    public static PlaylistManager getInstance(Context context) {
        PlaylistManager.context = context;
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    /**
     * Appends without checking for an existing url, then rewrites the whole stored playlist.
     */
    public final void addSong(Song song) {
        songs.add(song);
        saveSongs();
    }

    /**
     * Appends first and then writes the whole watched list. While context is null nothing is
     * written, so the song stays only in memory.
     */
    public final void addWatchedSong(Song song) {
        watchedSongs.add(song);
        if (watchedSongs != null && context != null) {
            SharedPreferences settings = context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Song[] array = new Song[watchedSongs.size()];
            watchedSongs.toArray(array);
            editor.putString("PlaylistManagerData_ListSongWatched2", Song.toJsonString(array));
            editor.apply();
        }
    }

    public final void removeSong(Song song) {
        if (song.getUrl() != null) {
            for (Song existing : songs) {
                if (existing.getUrl().equalsIgnoreCase(song.getUrl())) {
                    // Returning right after the removal avoids advancing over the changed list.
                    // Only the first match is removed.
                    songs.remove(existing);
                    saveSongs();
                    return;
                }
            }
        }
    }

    /**
     * False for a null song or an empty list. Otherwise true when any stored url equals the song's
     * url, ignoring case.
     */
    public final boolean containsSong(Song song) {
        if (songs != null && songs.size() != 0 && song != null) {
            String url = song.getUrl();
            for (Song existing : songs) {
                if (existing.getUrl().equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same matching rule as containsSong, applied to the watched list.
     */
    public final boolean isWatchedSong(Song song) {
        if (watchedSongs != null && watchedSongs.size() != 0 && song != null) {
            String url = song.getUrl();
            for (Song existing : watchedSongs) {
                if (existing.getUrl().equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Song[] getSongs() {
        Song[] array = new Song[songs.size()];
        songs.toArray(array);
        return array;
    }

    public final void saveSongs() {
        if (songs != null) {
            SharedPreferences settings = context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PlaylistManagerData_ListSong2", Song.toJsonString(getSongs()));
            editor.apply();
        }
    }
}
