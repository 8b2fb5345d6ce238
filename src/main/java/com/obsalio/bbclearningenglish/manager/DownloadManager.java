/*
 * Keeps the list of downloaded songs in memory and mirrors it as JSON under one SharedPreferences
 * key. The list is loaded once, when the first getInstance call builds the instance, using the
 * static context that every getInstance call replaces. Adds and removes match songs by url,
 * ignoring case, and rewrite the whole stored list with a synchronous commit after each change.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

public final class DownloadManager {
    private static DownloadManager instance;
    /**
     * Static and replaced on every getInstance call. The constructor and each save read it, so
     * getInstance must run before any other use.
     */
    private static Context context;
    public ArrayList<Song> songs;

    /**
     * A missing key gives an empty list. Otherwise the stored JSON is parsed, and the
     * Arrays.asList view is copied into an ArrayList so it can grow.
     */
    private DownloadManager() {
        String data = context.getSharedPreferences("DownloadManagerData", Context.MODE_PRIVATE)
                .getString("DownloadManagerData_ListSong2", null);
        if (data == null) {
            songs = new ArrayList<>();
        } else {
            Song[] list = Song.getListSongFromJson(data);
            songs = new ArrayList<>(Arrays.asList(list));
        }
    }

    public static DownloadManager getInstance(Context context) {
        DownloadManager.context = context;
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public final void addSong(Song song) {
        boolean exists = false;
        // The duplicate search runs only for a non-null song and a non-empty list. In every other
        // case exists stays false and the song is appended.
        if (songs != null && songs.size() != 0 && song != null) {
            String url = song.getUrl();
            for (Song existing : songs) {
                if (existing.getUrl().equalsIgnoreCase(url)) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            songs.add(song);
            saveSongs();
        }
    }

    public final void removeSong(Song song) {
        if (song.getUrl() != null) {
            for (Song existing : songs) {
                if (existing.getUrl().equalsIgnoreCase(song.getUrl())) {
                    // Returning right after the removal keeps the loop from advancing over a list
                    // it just changed, which would throw ConcurrentModificationException. Only the
                    // first match is removed.
                    songs.remove(existing);
                    saveSongs();
                    return;
                }
            }
        }
    }

    /**
     * Stores the array before refilling the list. The list is cleared in all cases, so a null
     * array empties memory but leaves the stored JSON as it was.
     */
    public final void replaceSongs(Song[] array) {
        if (array != null) {
            SharedPreferences settings = context.getSharedPreferences("DownloadManagerData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("DownloadManagerData_ListSong2", Song.toJsonString(array));
            editor.commit();
        }
        songs.clear();
        if (array != null) {
            for (Song song : array) {
                songs.add(song);
            }
        }
    }

    /**
     * Returns a new array each time, so callers can change it without touching the list.
     */
    public final Song[] getSongs() {
        Song[] array = new Song[songs.size()];
        songs.toArray(array);
        return array;
    }

    public final void saveSongs() {
        if (songs != null) {
            SharedPreferences settings = context.getSharedPreferences("DownloadManagerData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("DownloadManagerData_ListSong2", Song.toJsonString(getSongs()));
            editor.commit();
        }
    }
}
