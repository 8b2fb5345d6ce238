/*
 * Reads text from assets, files, streams and HTTP, and writes text to files, always as UTF-8 and
 * always closing the stream. The read helpers turn failures into an empty string, except
 * readStream, which throws. The download task does network I/O off the main thread and delivers
 * the text back on it.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Text from assets, local files and the network, all read and written as UTF-8.
 */
public final class FileUtils {

    /**
     * The text of an asset file, or an empty string when it can't be read.
     */
    public static String readAsset(Context context, String fileName) {
        try {
            // An empty string is returned both for a missing asset and for an empty one, so
            // callers cannot tell the two apart.
            return readStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            AnalyticsHelper.logError(e);
            return "";
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * The text of the file at path, or an empty string when it can't be read.
     */
    public static String readText(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            AnalyticsHelper.logError(e);
            return "";
        }
    }

    /**
     * Writes text to the file at path, replacing its contents.
     */
    public static void writeText(String text, String path) throws IOException {
        // Failures are thrown to the caller rather than logged, unlike the read helpers.
        OutputStream output = new FileOutputStream(path);
        try {
            output.write(text.getBytes("UTF-8"));
        } finally {
            output.close();
        }
    }

    /**
     * Reads the stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Bytes are collected in 8192-byte chunks and decoded only once at the end, so a
            // multi-byte character split across two chunks is still read correctly.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } finally {
            // Runs even when reading fails, so the caller's stream is always closed.
            input.close();
        }
    }

    /**
     * Receives the downloaded text on the main thread; an empty string means the download failed.
     */
    public interface DownloadCallback {
        void onDownloaded(String result);
    }

    /**
     * Downloads the text at url off the main thread and hands it to the callback.
     */
    public static final class TextDownloadTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final DownloadCallback callback;

        public TextDownloadTask(String url, DownloadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading may each take up to 15 seconds, so a stalled download can
                // take about 30 seconds before it gives up.
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(15 * 1000);
                // Any status other than 200 is treated as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                return readStream(connection.getInputStream());
            } catch (IOException e) {
                // Errors are not logged here; the callback only sees an empty string.
                return "";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs this on the main thread, so the callback can update views directly.
            callback.onDownloaded(result);
        }
    }
}
