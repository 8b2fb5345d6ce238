/*
 * Builds one Gson lazily and hands the same instance to every caller. The getter is synchronized,
 * so concurrent first calls still build only one.
 */
package com.obsalio.bbclearningenglish.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson for stored settings such as the app config: only fields marked
 * {@link com.google.gson.annotations.Expose} are read and written, under their
 * {@link com.google.gson.annotations.SerializedName} where one is given.
 */
public final class JsonHelper {
    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            // A field without the Expose mark is neither written nor read, so a new stored setting
            // must carry the mark to persist.
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return gson;
    }
}
