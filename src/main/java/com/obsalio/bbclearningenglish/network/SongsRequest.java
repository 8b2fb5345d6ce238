/*
 * Fetches one page of songs for a category and turns the response into a Song array.
 * VolleyRequest.fetch calls buildUrl to make the request. It later hands parse the JSON text of
 * the response's "data" array, or "[]" when reading that array fails.
 */
package com.obsalio.bbclearningenglish.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.model.Song;

import java.lang.reflect.Type;

public final class SongsRequest extends VolleyRequest<Song[]> {

    private int categoryId;
    private int page;

    public SongsRequest(Context context, int categoryId, int page) {
        super(context);
        this.categoryId = categoryId;
        this.page = page;
    }

    @Override
    protected String buildUrl() {
        String endPoint = System.getProperty("songs.api.endpoint", "https://songs-api.example/_ah/api/");
        String method = "category/songsfull/";
        return endPoint + "bbc_english" + "/" + "v1/" + method + String.valueOf(categoryId) + "/" + String.valueOf(page);
    }

    @Override
    protected Song[] parse(String response) {
        // A TypeToken passes the array type to Gson. An input of "[]" yields an empty Song array.
        Type songsType = new TypeToken<Song[]>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        return gson.fromJson(response, songsType);
    }
}
