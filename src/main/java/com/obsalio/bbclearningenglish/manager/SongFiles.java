/*
 * Maps a song's links to files in one folder on external storage, each named by the last path
 * segment of its link. It checks that the html and audio files exist, deletes a song's files,
 * builds local paths and a file url for playback, and tests songs against a fixed exclusion list.
 * Every member except getInstance is static and uses storageDir.
 */
package com.obsalio.bbclearningenglish.manager;

import android.os.Environment;

import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.model.Song;

import java.io.File;

public final class SongFiles {
    private static SongFiles instance;
    /**
     * Computed once, when the class loads, from the external storage root plus a fixed folder
     * name.
     */
    public static final String storageDir =
            Environment.getExternalStorageDirectory() + File.separator + "bbcle";
    private static final String[] excludedUrls = new String[0];

    private SongFiles() {
    }

    public static SongFiles getInstance() {
        if (instance == null) {
            instance = new SongFiles();
        }
        return instance;
    }

    public static boolean isDownloaded(Song song) {
        return song != null && song.getHtml_link() != null && song.getAudio_link() != null
                && areFilesPresent(song.getHtml_link(), song.getAudio_link());
    }

    /**
     * Each non-empty link is cut to the text after its last slash, e.g. "a/b/lesson.html" gives
     * "lesson.html", and that name is looked up in storageDir. A null or empty link is skipped, so
     * it counts as present.
     */
    public static boolean areFilesPresent(String html, String audio) {
        if (html != null && html.length() != 0) {
            // String.split drops trailing empty parts, so "a/b/" gives "b" rather than an empty
            // name.
            String[] parts = html.split("/");
            String filename = parts[parts.length - 1];
            File file = new File(storageDir, filename);
            if (!file.exists()) {
                return false;
            }
        }
        if (audio != null && audio.length() != 0) {
            String[] parts = audio.split("/");
            String filename = parts[parts.length - 1];
            File file = new File(storageDir, filename);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false without deleting anything when the song or either link is null. The lyric link
     * may be null.
     */
    public static boolean deleteSongFiles(Song song) {
        return song != null && song.getHtml_link() != null && song.getAudio_link() != null
                && deleteFiles(song.getHtml_link(), song.getAudio_link(), song.getLyric_link());
    }

    private static boolean deleteFiles(String html, String audio, String lyric) {
        boolean result = true;
        try {
            String[] htmlParts = html.split("/");
            String htmlName = htmlParts[htmlParts.length - 1];
            File htmlFile = new File(storageDir, htmlName);

            String[] audioParts = audio.split("/");
            String audioName = audioParts[audioParts.length - 1];
            File audioFile = new File(storageDir, audioName);

            // When a lyric file exists, all three files are deleted. && stops at the first failed
            // delete: if the html delete fails, the audio and lyric files are not touched and
            // false is returned.
            if (lyric != null && lyric.length() > 0) {
                String[] parts = lyric.split("/");
                String filename = parts[parts.length - 1];
                File lyricFile = new File(storageDir, filename);
                if (lyricFile.exists()) {
                    if (htmlFile.delete() && audioFile.delete() && lyricFile.delete()) {
                        return true;
                    }
                    return false;
                }
            }

            // With no lyric file, only html and audio are deleted, and || skips the audio delete
            // once the html delete fails.
            if (!htmlFile.delete() || !audioFile.delete()) {
                result = false;
            }
        } catch (Exception e) {
            // Any exception is logged and turns into a false result.
            AnalyticsHelper.logError(e);
            result = false;
        }
        return result;
    }

    public static String getHtmlPath(Song song) {
        String[] parts = song.getHtml_link().split("/");
        String filename = parts[parts.length - 1];
        return storageDir + File.separator + filename;
    }

    public static String getLocalPath(String url) {
        String[] parts = url.split("/");
        String filename = parts[parts.length - 1];
        return storageDir + File.separator + filename;
    }

    /**
     * Returns a file url string, whereas getHtmlPath and getLocalPath return plain paths.
     */
    public static String getAudioUrl(Song song) {
        String[] parts = song.getAudio_link().split("/");
        String filename = parts[parts.length - 1];
        return "file:///" + storageDir + File.separator + filename;
    }

    // Checks the song's url against a fixed exclusion list, which is currently empty.
    public static boolean isExcluded(Song song) {
        // Matches ignoring case.
        String url = song.getUrl();
        for (String excluded : excludedUrls) {
            if (url.equalsIgnoreCase(excluded)) {
                return true;
            }
        }
        return false;
    }
}
