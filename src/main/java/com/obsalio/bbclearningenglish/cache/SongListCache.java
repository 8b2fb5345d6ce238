/*
 * Stores and reads lists of songs per program id and year as JSON in one private preferences file.
 * Each list is saved with the time it was written. The file also holds a guide-playlist flag. A
 * lazily created instance carries the default year table, which YearSettings reads when no year
 * setting is stored.
 */
package com.obsalio.bbclearningenglish.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.model.Song;

public final class SongListCache {
    private static SongListCache instance;
    // Default years available per program id
    String defaultYearJson = "[\n    {\n      \"id\": 0,\n      \"year\": \"2016,2015,2014,2013,2012,2011,2010,2009,2008\"\n    },\n    {\n      \"id\": 1,\n      \"year\": \"2015\"\n    },\n    {\n      \"id\": 2,\n      \"year\": \"2015\"\n    },\n    {\n      \"id\": 3,\n      \"year\": \"2015,2014\"\n    },\n    {\n      \"id\": 4,\n      \"year\": \"2016,2015,2014\"\n    },\n    {\n      \"id\": 5,\n      \"year\": \"2016,2015,2014\"\n    },\n    {\n      \"id\": 6,\n      \"year\": \"2016,2015\"\n    },\n    {\n      \"id\": 7,\n      \"year\": \"2016,2015\"\n    },\n    {\n      \"id\": 10,\n      \"year\": \"2015\"\n    },\n    {\n      \"id\": 12,\n      \"year\": \"2016\"\n    }\n  ]";

    public static SongListCache getInstance() {
        if (instance == null) {
            instance = new SongListCache();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the object that holds defaultYearJson.
     */
    private SongListCache() {

    }

    /**
     * The list goes under "<id>___<year>" (three underscores) and its time under
     * "latest_update_list_song_<id>_<year>". For example, 3 and 2016 give "3___2016" and
     * "latest_update_list_song_3_2016". Readers must build the same keys.
     */
    public static void saveSongs(int categoryId, int year, Song[] songs, Context context) {
        // Only Song fields marked with Gson's Expose annotation are written. loadSongs builds Gson
        // the same way, so the same fields are read back.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String json = gson.toJson(songs);

        // "LIST_SONG_PREF_SV3" is the file name used by every method here. YearSettings reads its
        // year setting from this file too.
        SharedPreferences pref = context.getSharedPreferences("LIST_SONG_PREF_SV3",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(categoryId + "___" + year, json);
        editor.putLong("latest_update_list_song_" + categoryId + "_" + year,
                System.currentTimeMillis());
        // apply writes to disk in the background, but the in-memory values are visible to later
        // reads at once.
        editor.apply();
    }

    public static void hideGuidePlaylist(Context context) {
        SharedPreferences pref = context.getSharedPreferences("LIST_SONG_PREF_SV3",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("show_guide_playlist", false);
        editor.apply();
    }

    /**
     * Returns null when no list is stored under the key, when the stored string is empty, or when
     * parsing throws. The error is logged in that last case.
     */
    public static Song[] loadSongs(int categoryId, int year, Context context) {
        Song[] songs = null;
        SharedPreferences pref = context.getSharedPreferences("LIST_SONG_PREF_SV3",
                Context.MODE_PRIVATE);
        String json = pref.getString(categoryId + "___" + year, "");
        if (json != null && json.length() != 0) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            try {
                songs = gson.fromJson(json, Song[].class);
            } catch (Exception ex) {
                AnalyticsHelper.logError(ex);
            }
        }
        return songs;
    }
}
