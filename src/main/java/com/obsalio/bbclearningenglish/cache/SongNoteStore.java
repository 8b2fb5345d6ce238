package com.obsalio.bbclearningenglish.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * Keeps one in-memory map of song notes keyed by song URL and mirrors it, as JSON, into the "NOTE"
 * key of a private preferences file. The map is loaded once, when getInstance first runs. putNote
 * updates the map and then calls persist, which may drop that song's entry again before writing
 * the whole map out. The public methods are synchronized on the single instance.
 */
public final class SongNoteStore {
    private static SongNoteStore instance;
    /**
     * LinkedHashMap keeps insertion order, so notes are saved and listed in the order they were
     * first added.
     */
    public LinkedHashMap<String, SongNote> notes;

    private SongNoteStore(Context context) {
        this.notes = load(context);
    }

    /**
     * Returns null for a null song, a song with no URL, or a URL with no saved note.
     */
    public final synchronized SongNote getNote(Song song) {
        if (song == null || song.getUrl() == null) {
            return null;
        }

        return notes.get(song.getUrl());
    }

    /**
     * A note for a URL that already has one replaces it. If none of its vocabularies is marked as
     * a note, persist then removes it again.
     */
    public final synchronized void putNote(Context context, SongNote songNote) {
        if (songNote == null || songNote.getSong() == null) {
            return;
        }

        this.notes.put(songNote.getSong().getUrl(), songNote);

        // Save to preferences
        persist(context, songNote);
    }

    private synchronized void persist(Context context, @Nullable SongNote songNote) {
        if (this.notes == null) return;

        // The removal check runs only when the note, its vocabulary list, its song and its URL are
        // all present. A note with an empty vocabulary list is also removed, because the loop
        // finds no marked entry.
        if (songNote != null && songNote.getVocabularies() != null
                && songNote.getSong() != null && songNote.getSong().getUrl() != null) {
            // Drop the song when none of its vocabularies is marked as a note
            boolean removeSongNote = true;
            for (SongNote.Vocabulary vocabulary : songNote.getVocabularies()) {
                if (vocabulary.isNote) {
                    removeSongNote = false;
                    break;
                }
            }

            if (removeSongNote) {
                this.notes.remove(songNote.getSong().getUrl());
            }
        }

        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // The whole map is written each time, not just the changed note. So the cost grows with
        // the number of saved songs.
        String notesJson = gson.toJson(this.notes);

        SharedPreferences prefs = context.getSharedPreferences("BBCLE_SONGNOTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("NOTE", notesJson);
        editor.apply();
    }

    /**
     * An absent or empty "NOTE" value and malformed JSON both give a new empty map. Only
     * JsonSyntaxException is caught; it is logged.
     */
    private synchronized LinkedHashMap<String, SongNote> load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BBCLE_SONGNOTE", Context.MODE_PRIVATE);

        String notesJson = prefs.getString("NOTE", "");
        if (notesJson.length() > 0) {
            try {
                Type collectionType = new TypeToken<LinkedHashMap<String, SongNote>>() {}.getType();
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();
                return gson.fromJson(notesJson, collectionType);
            } catch (JsonSyntaxException ex) {
                AnalyticsHelper.logError(ex);
            }
        }

        return new LinkedHashMap<>();
    }

    /**
     * Builds a separate map from the given songs and does not touch the stored notes. If two songs
     * share a URL, the later one wins. A null array gives an empty map.
     */
    public static LinkedHashMap<String, SongNote> buildNotes(Song[] songs) {
        LinkedHashMap<String, SongNote> notes = new LinkedHashMap<>();
        if (songs != null) {
            for (Song song : songs) {
                SongNote songNote = SongNote.createSongNoteFromSong(song);
                notes.put(songNote.getSong().getUrl(), songNote);
            }
        }

        return notes;
    }

    /*==========================
     *  SINGLETON INSTANCE
     *==========================*/
    public static synchronized SongNoteStore getInstance(Context context) {
        if (instance == null) {
            instance = new SongNoteStore(context);
        }

        return instance;
    }

}
