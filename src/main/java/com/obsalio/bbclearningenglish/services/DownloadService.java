/*
 * Downloads a song's files to external storage on the IntentService worker thread, one intent at a
 * time, and shows progress in a notification. Each URL is written to a "_tmp" file, which is
 * renamed once fully read. The song from the "SONG_DOWNLOAD" extra is added to DownloadManager,
 * with a success notification, only when every non-empty URL succeeds. The static cancelled flag
 * is reset at the start of each download and checked between chunks, so setting it to true stops
 * the current transfer.
 */
package com.obsalio.bbclearningenglish.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.network.DataBroadcastReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

    /**
     * Notification id for the next download. Each download takes the current value and increments
     * it, and the value goes back to 1000 once it exceeds 100000.
     */
    int notificationId = 1000;
    private SongFiles cache = SongFiles.getInstance();

    /**
     * Static so that code outside the service can set it. It is reset to false just before the
     * file loop, so a cancel left over from an earlier download does not stop the next one.
     */
    public static boolean cancelled = false;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Without mounted external storage, the intent is dropped quietly and no notification is
        // shown.
        if (!isExternalStorageMounted()) {
            return;
        }

        String urls[];
        // The lyric URL is optional; its presence decides whether two or three files are fetched.
        // The loop below skips any null or empty entry.
        if (workIntent.hasExtra("LYRIC_URL")) {
            urls = new String[]{workIntent.getStringExtra("HTML_URL"), workIntent.getStringExtra("AUDIO_URL"), workIntent.getStringExtra("LYRIC_URL")};
        } else {
            urls = new String[]{workIntent.getStringExtra("HTML_URL"), workIntent.getStringExtra("AUDIO_URL")};
        }

        String title = workIntent.getStringExtra("TITLE");
        String filepath = workIntent.getStringExtra("filepath");
        // Only the HTML and audio URLs are checked. If SongFiles reports both present, nothing is
        // downloaded, no notification is shown and the song is not added again.
        if (SongFiles.areFilesPresent(urls[0], urls[1])) {
            return;
        }

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("Downloading")
            .setContentText(title)
            .setSmallIcon(R.mipmap.app_icon);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(PendingIntent.getService(this, 0,
            new Intent(), 0));
        Intent cancelIntent = new Intent(this, DataBroadcastReceiver.class);
        // Tapping Cancel sends this action as a broadcast to DataBroadcastReceiver.
        cancelIntent.setAction("com.obsalio.bbclearningenglish.ACTION_CANCEL_DOWNLOAD");
        mBuilder.addAction(R.drawable.ic_action_stop, "Cancel",
            PendingIntent.getBroadcast(this, 0, cancelIntent, 0));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (notificationId > 100000) {
            notificationId = 1000;
        }
        int id = this.notificationId++;
        mBuilder.setProgress(100, 0, false);
        notificationManager.notify(id, mBuilder.build());

        cancelled = false;
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] == null || urls[i].length() == 0) {
                continue;
            }
            String[] tmpUrl = urls[i].split("/");
            // The file name is the last path segment of the URL. For ".../audio/ep12.mp3" it is
            // "ep12.mp3", and the data is kept in "ep12.mp3_tmp" until the download completes.
            String fileName = tmpUrl[tmpUrl.length - 1];
            // Files go in the folder named by the "filepath" extra, under the external storage
            // root. mkdirs returns false without throwing when the folder already exists.
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + filepath;
            new File(dirPath).mkdirs();
            File fTmp = new File(dirPath, fileName + "_tmp");

            // A temp file left by an earlier run is removed before the new download starts.
            if (fTmp.exists()) {
                fTmp.delete();
            }
            try {
                // Progress is measured in 100 units per file. With three files the bar runs to
                // 300, and the file at index 1 starts at 100.
                mBuilder.setProgress(urls.length * 100, i * 100, false);
                notificationManager.notify(id, mBuilder.build());

                URL myFileUrl = new URL(urls[i]);

                // This connection is only used to read the content length. The data itself comes
                // from a second openStream call on the same URL.
                URLConnection connection = myFileUrl.openConnection();
                connection.setConnectTimeout(15 * 1000);
                connection.connect();

                int fileLength = connection.getContentLength();
                // Zero is replaced with 1 so the percentage divisions below never divide by zero.
                if (fileLength == 0)
                    fileLength = 1;

                InputStream input = new BufferedInputStream(myFileUrl.openStream(), 8192);
                OutputStream output = new FileOutputStream(fTmp);

                byte data[] = new byte[1024];
                long total = 0;
                long lastLoadPercent = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (cancelled) {
                        // A cancel closes the streams, drops the notification and returns without
                        // registering the song.
                        output.close();
                        input.close();
                        notificationManager.cancel(id);
                        return;
                    }
                    total += count;

                    // The notification is refreshed only after 3% or more of the file has arrived
                    // since the last update, which limits notify calls. Because of integer
                    // division, a 1,000,000-byte file read in 1024-byte chunks updates about every
                    // 30 chunks (30,720 bytes).
                    if (((total - lastLoadPercent) * 100 / fileLength) > 2) {
                        // The bar position adds this file's percentage to its 100-unit offset. For
                        // example, halfway through the second of three files gives 150 of 300.
                        mBuilder.setProgress(urls.length * 100, (i) * 100 + (int) (total * 100 / fileLength), false);
                        notificationManager.notify(id, mBuilder.build());
                        lastLoadPercent = total;
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The file gets its real name only after the whole stream is written and closed,
                // so a partly downloaded file keeps the "_tmp" suffix.
                fTmp.renameTo(new File(dirPath, fileName));

            } catch (Exception e) {
                // Any failure ends the whole download: the notification changes to a failure title
                // without a progress bar, the remaining files are skipped and the song is not
                // registered.
                AnalyticsHelper.logError(e);
                mBuilder.setContentTitle("Download Fail!")
                    .setProgress(0, 0, false);
                notificationManager.notify(id, mBuilder.build());
                return;
            }
        }

        // Reached only when every non-empty URL finished without a cancel or an error.
        DownloadManager.getInstance(this).addSong((Song) workIntent.getExtras().getSerializable("SONG_DOWNLOAD"));

        // A fresh builder drops the progress bar and the Cancel action. Reusing the same id
        // replaces the progress notification with the success message.
        mBuilder =
            new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("Download Success!")
            .setContentText(title)
            .setSmallIcon(R.mipmap.app_icon);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(PendingIntent.getService(this, 0,
            new Intent(), 0));
        notificationManager.notify(id, mBuilder.build());
    }

}
