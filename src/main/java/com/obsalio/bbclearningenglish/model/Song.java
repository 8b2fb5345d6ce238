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
   * This is static, so it applies to every Song at once, and it is never serialized.
   */
  private static boolean isBanBBC = false;

  public static void setIsBanBBC(boolean isBan) {
    isBanBBC = isBan;
  }

  public String getName() {
    return name;
  }

  /**
   * When the flag is set, a non-blank backup wins; otherwise the primary link is returned,
   * possibly null.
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
   * Returns null on malformed JSON, and Gson also gives null for null or empty input.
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

  public String toJsonString() {
    Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create();
    return gson.toJson(this);
  }

  public static String toJsonString(Song[] vocS){
    Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    return gson.toJson(vocS);
  }

  /**
   * The string has three wrapper characters at each end. "[('cat','a pet'),('sun','a star')]"
   * gives cat/a pet and sun/a star. Strings of 6 characters or fewer give an empty list, and
   * entries without "','" are skipped.
   */
  public static ArrayList<SongNote.Vocabulary> vocStringToObject(String s) {
    ArrayList<SongNote.Vocabulary> voc = new ArrayList<>();
    if (s != null && s.length() > 6) {
      s = s.substring(3, s.length() - 3);
      String[] strings = s.split("'\\),\\('");
      for (String str : strings) {
        String w_a[] = str.split("','");
        if (w_a.length >= 2) {
          voc.add(new SongNote.Vocabulary(w_a[0], w_a[1], false));
        }
      }
    }
    return voc;
  }
}
