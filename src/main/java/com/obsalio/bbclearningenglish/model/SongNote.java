/*
 * Pairs a Song with the vocabulary list parsed from its voc text and lets callers mark single
 * entries as noted. Vocabulary is the Gson-exposed word, definition and noted flag.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SongNote {
  @Expose
  private Song song;
  @Expose
  private ArrayList<Vocabulary> vocabularies;

  /**
   * The song must be non-null; the list is built fresh and is empty when voc is absent or too
   * short.
   */
  public static SongNote createSongNoteFromSong(Song song) {
    SongNote songNote = new SongNote();
    songNote.song = song;
    songNote.vocabularies = Song.vocStringToObject(song.getVoc());
    return songNote;
  }

  /**
   * Positions outside the list are ignored without error.
   */
  public void setNoteVocabulary(int position, boolean isNote) {
    if (position >= 0 && position < vocabularies.size()) {
      vocabularies.get(position).isNote = isNote;
    }
  }

  public Song getSong() {
    return song;
  }

  public ArrayList<Vocabulary> getVocabularies() {
    return vocabularies;
  }

  public static class Vocabulary {
    @Expose
    public String word;
    @Expose
    public String definition;
    @Expose
    public boolean isNote;

    /**
     * The empty strings this gives fail isValid.
     */
    public Vocabulary() {
      this("", "", false);
    }

    public Vocabulary(String word, String definition, boolean isNote) {
      this.word = word;
      this.definition = definition;
      this.isNote = isNote;
    }

    /**
     * Accepts only a non-null entry whose word and definition are both non-null and non-empty.
     */
    public static boolean isValid(Vocabulary vocabulary) {
      return vocabulary != null &&
          vocabulary.word != null
          && vocabulary.definition != null
          && vocabulary.word.length() > 0 &&
          vocabulary.definition.length() > 0;
    }
  }
}
