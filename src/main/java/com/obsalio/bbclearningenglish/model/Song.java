/*
 * Holds a media item's links and text as read from JSON by Gson, and only @Expose fields are
 * serialized. A process-wide isBanBBC flag, set through setIsBanBBC, makes the audio and image
 * getters prefer non-blank backup links. The other link getters return the stored values
 * unchanged. Static helpers convert between JSON and single Songs or arrays, and vocStringToObject
 * parses the voc text into the vocabulary entries used by SongNote.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.obsalio.bbclearningenglish.AnalyticsHelper;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class Song implements Serializable {

  @Expose
  private String name;
  @Expose
  private String url;
  @Expose
  private String audio_link;
  @Expose
  private String html_link;
  @Expose
  private String lyric_links;
  @Expose
  private String voc;
  @Expose
  private String image_link;
  @Expose
  private String desc;
  //Backup
  @Expose
  private String audio_link_backup;
  @Expose
  private String html_link_backup;
  @Expose
  private String image_link_backup;
  @Expose
  private String g_html_link;
  @Expose
  private String g_html_link_backup;
  //pdf link
  @Expose
  private String pdf_link;

  /**
   * Static and not exposed, so the flag is shared by every instance, is never serialized and
   * affects getters only from the moment it is set.
   */
  private static boolean isBanBBC = false;

  public static void setIsBanBBC(boolean isBan) {
    isBanBBC = isBan;
  }

  public String getName() {
    return name;
  }

  /**
   * A backup made only of whitespace counts as absent, and the primary link is returned instead.
   */
  public String getAudio_link() {
    if (isBanBBC) {
      if (audio_link_backup != null
          && audio_link_backup.trim().length() > 0) {
        return audio_link_backup;
      }
    }
    return audio_link;
  }

  public String getAudio_link_backup() {
    return audio_link_backup;
  }

  public String getUrl() {
    return url;
  }

  public String getHtml_link() {
    return html_link;
  }

  public String getVoc() {
    return voc;
  }

  public String getImage_link() {
    if (isBanBBC) {
      if (image_link_backup != null
          && image_link_backup.trim().length() > 0) {
        return image_link_backup;
      }
    }
    return image_link;
  }

  public String getLyric_link() {
    return lyric_links;
  }

  public String getDesc() {
    return desc;
  }

  public String getHtml_link_backup() {
    return html_link_backup;
  }

  public String getG_html_link() {
    return g_html_link;
  }

  public String getG_html_link_backup() {
    return g_html_link_backup;
  }

  /**
   * Only JsonSyntaxException is caught; it is logged and null is returned, so callers must handle
   * null.
   */
  public static Song getSongFromJson(String jsonText) {
    Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create();
      Song song = null;
    try {
        song = gson.fromJson(jsonText, Song.class);
    } catch (JsonSyntaxException e) {
        AnalyticsHelper.logError(e);
    }
    return song;
  }

  /**
   * Behaves like getSongFromJson but for a JSON array, returning null on a syntax error.
   */
  public static Song[] getListSongFromJson(String jsonText) {
    Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
      Song[] songs = null;
    try {
        songs = gson.fromJson(jsonText, Song[].class);
    } catch (JsonSyntaxException e) {
        AnalyticsHelper.logError(e);
    }
    return songs;
  }

  /**
   * Writes the raw audio and image fields, not the backups chosen by the getters, and leaves out
   * isBanBBC.
   */
  public String toJsonString() {
    Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create();
    return gson.toJson(this);
  }

  public static String toJsonString(Song[] songs){
    Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    return gson.toJson(songs);
  }

  /**
   * Strips three characters from each end, splits entries on "'),('" and splits each entry on
   * "','". For example, "[('cat','a pet'),('dog','an animal')]" yields cat/"a pet" and dog/"an
   * animal". Entries without a separator are skipped, extra parts are dropped, and null input or
   * input of six characters or fewer yields an empty list.
   */
  public static ArrayList<SongNote.Vocabulary> vocStringToObject(String vocString) {
    ArrayList<SongNote.Vocabulary> voc = new ArrayList<>();
    if (vocString != null && vocString.length() > 6) {
      vocString = vocString.substring(3, vocString.length() - 3);
      String[] entries = vocString.split("'\\),\\('");
      for (String entry : entries) {
        String[] wordAndDefinition = entry.split("','");
        if (wordAndDefinition.length >= 2) {
          voc.add(new SongNote.Vocabulary(wordAndDefinition[0], wordAndDefinition[1], false));
        }
      }
    }
    return voc;
  }
}
