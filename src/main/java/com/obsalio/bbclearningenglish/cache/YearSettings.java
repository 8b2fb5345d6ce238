/*
 * Reads, once, a JSON table of which years each program id offers. It uses the stored
 * "list_year_setting" value or else SongListCache's default table, and turns each comma-separated
 * year string into a list of integers. getYears answers from that map, falling back to 2015.
 */
package com.obsalio.bbclearningenglish.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YearSettings {
    private Map<Integer, ArrayList<Integer>> yearsById = new HashMap<>();

    private YearSettings(Context context) {
        SongListCache cache = SongListCache.getInstance();
        // Load year settings, falling back to the defaults
        SharedPreferences prefs = context.getSharedPreferences("LIST_SONG_PREF_SV3", Context.MODE_PRIVATE);
        // When the key has never been stored, the built-in table is parsed instead.
        String yearSettings = prefs.getString("list_year_setting", cache.defaultYearJson);

        try {
            JSONArray array = new JSONArray(yearSettings);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                int id = object.getInt("id");
                String years = object.getString("year");

                // For example, "2016,2015" gives [2016, 2015]. A part that is not a plain integer,
                // such as " 2014" with a space, throws and is stored as 2015.
                String[] yearParts = years.split(",");
                ArrayList<Integer> yearList = new ArrayList<>();
                for (String yearPart : yearParts) {
                    try{
                        yearList.add(Integer.parseInt(yearPart));
                    }catch(NumberFormatException e){
                        yearList.add(2015);
                    }
                }
                yearsById.put(id, yearList);
            }
        }catch (Exception ex) {
            AnalyticsHelper.logError(ex);
        }
    }

    /**
     * A known id returns the stored list itself, so a caller's changes alter it for everyone. An
     * unknown id gets a new list holding only 2015.
     */
    public final ArrayList<Integer> getYears(int id) {
        ArrayList<Integer> years;
        if (yearsById.containsKey(id)) {
            years = yearsById.get(id);
        }else{
            years = new ArrayList<>();
            years.add(2015);
        }

        return years;
    }

    /*==========================
     *  SINGLETON INSTANCE
     *==========================*/
    private static YearSettings instance;
    /**
     * The context only matters on the first call, when the settings are read.
     */
    public static YearSettings getInstance(Context context) {
        if (instance == null) {
            instance = new YearSettings(context);
        }

        return instance;
    }
}
