/*
 * Tests the playlist, download and downloaded screens and the SongFiles, DownloadManager and
 * PlaylistManager helpers behind them. Screens are opened through the navigation menu with open,
 * lesson lists are awaited with lessons, and rows are read by adapter position after idling.
 * Robolectric only records the services the app starts, so each download runs by building
 * DownloadService with the recorded intent. Files go to SongFiles.storageDir, which storage mounts
 * as external storage and empties. Playback goes through the MusicService from
 * TranscriptTest.bindableService.
 */
package com.obsalio.bbclearningenglish;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.DownloadService;
import com.obsalio.bbclearningenglish.services.MusicService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playlist, downloads and the downloaded screen. */
public class LibraryTest extends AppTestBase {

    @Test
    public void playlistListsBookmarksReordersRemovesAndRefreshes() throws Exception {
        // The returned service is polled below for the lesson that starts playing.
        MusicService service = TranscriptTest.bindableService();
        MainActivity a = launch();
        // With no bookmarks, the playlist screen shows its empty message in the error box.
        TextView empty = (TextView) open(a, R.id.menu_play_list).findViewById(R.id.box_error_load_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.playlist_empty), empty.getText().toString());

        RecyclerView lessons = lessons(a, R.id.menu_conversation);
        // Bookmarks the first two conversation lessons.
        row(lessons, 0).findViewById(R.id.imgPlayList).performClick();
        row(lessons, 1).findViewById(R.id.imgPlayList).performClick();

        View screen = open(a, R.id.menu_play_list);
        RecyclerView playlist = (RecyclerView) screen.findViewById(R.id.listView);
        assertEquals(2, playlist.getAdapter().getItemCount());
        assertEquals("Introducing yourself", title(playlist, 0));

        // drag the first row below the second: a tap then opens the lesson tapped, and the new order is kept
        ItemTouchHelper.Callback touch = touchCallback(playlist);
        RecyclerView.ViewHolder dragged = playlist.findViewHolderForAdapterPosition(0);
        // onMove swaps adapter positions 0 and 1 while the dragged holder keeps its view. Clicking
        // that holder checks that a tap follows the row's lesson and not its old position.
        touch.onMove(playlist, dragged, playlist.findViewHolderForAdapterPosition(1));
        dragged.itemView.findViewById(R.id.layout_holder).performClick();
        // Playback begins off the click, so waitFor pumps the looper until the service has a song.
        waitFor(() -> service.getCurrentSong() != null);
        assertEquals("Introducing yourself", service.getCurrentSong().getName());
        // Reopening rebuilds the list from the stored playlist, which now starts with the other
        // lesson.
        playlist = (RecyclerView) open(a, R.id.menu_play_list).findViewById(R.id.listView);
        assertEquals("At the cafe", title(playlist, 0));

        // swipe both rows away
        touch = touchCallback(playlist);
        // A swipe in either direction removes the row from the adapter at once and from the stored
        // playlist.
        touch.onSwiped(playlist.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals(1, playlist.getAdapter().getItemCount());
        assertEquals("Introducing yourself", title(playlist, 0));
        touch.onSwiped(playlist.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        assertEquals(0, PlaylistManager.getInstance(a).getSongs().length);

        // After the swipes the empty box is still hidden; only a refresh re-reads the empty
        // playlist and shows it.
        screen = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        final TextView box = (TextView) screen.findViewById(R.id.box_error_load_data);
        assertEquals(View.GONE, box.getVisibility());
        refresh(screen);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.playlist_empty), box.getText().toString());
    }

    @Test
    public void downloadFromListSavesCancelsAndDeletes() throws Exception {
        // Mounted and emptied before launch so download paths resolve under SongFiles.storageDir.
        storage();
        final MainActivity a = launch();
        Application app = a.getApplication();
        ShadowNotificationManager notes = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
        RecyclerView lessons = lessons(a, R.id.menu_conversation);

        // without the storage permission a tap only asks for it
        shadowOf(app).clearStartedServices();
        // The started-service list was cleared, so a null next service proves this tap started
        // nothing.
        row(lessons, 1).findViewById(R.id.imgDownload).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Granted here so the taps below start DownloadService.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // cancel from the progress notification while the audio is being fetched (its request is held
        // back until the cancel is sent)
        final CountDownLatch fetching = new CountDownLatch(1);
        // fetching opens when the audio request is made and resume releases it. Together they hold
        // the download mid-fetch, so the cancel arrives while it is running.
        final CountDownLatch resume = new CountDownLatch(1);
        ProxySelector system = ProxySelector.getDefault();
        // HTTP connections ask the default ProxySelector before connecting. Blocking here, on the
        // download's thread, stalls only the first audio request for this lesson, for up to 10 s.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("conv-at-the-cafe.mp3") && fetching.getCount() > 0) {
                    fetching.countDown();
                    try {
                        resume.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Every URI connects directly; the selector only delays.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        Song cafe;
        try {
            row(lessons, 1).findViewById(R.id.imgDownload).performClick();
            Intent intent = shadowOf(app).getNextStartedService();
            cafe = (Song) intent.getSerializableExtra("SONG_DOWNLOAD");
            // The recorded intent is handed to a service built here; startCommand(0, 1) passes
            // flags 0 and start id 1.
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            // Once the audio fetch is blocked, the progress notification with id 1000 must already
            // be posted.
            assertTrue(fetching.await(10, TimeUnit.SECONDS));
            Notification progress = notes.getNotification(1000);
            assertEquals("Downloading", progress.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(200, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals("Cancel", progress.actions[0].title);
            // Fires the notification's Cancel action while the fetch is still held.
            progress.actions[0].actionIntent.send();
            idle();
        } finally {
            // Released in finally so a failed assertion can't leave the download thread blocked or
            // the default selector replaced.
            resume.countDown();
            ProxySelector.setDefault(system);
        }
        // After the cancel the notification is gone, no partial audio file remains and no download
        // is listed.
        waitFor(() -> notes.size() == 0);
        assertFalse(new File(SongFiles.getLocalPath(cafe.getAudio_link())).exists());
        assertEquals(0, DownloadManager.getInstance(a).getSongs().length);

        // a whole download, after that cancel: transcript, audio and timed lyrics saved, the lesson listed
        row(lessons, 0).findViewById(R.id.imgDownload).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        final Song song = (Song) intent.getSerializableExtra("SONG_DOWNLOAD");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        waitFor(() -> DownloadManager.getInstance(a).getSongs().length == 1);
        // Each link maps to its own local file through the link's last segment.
        String[] links = {song.getHtml_link(), song.getAudio_link(), song.getLyric_link()};
        for (String link : links) {
            assertTrue(link, new File(SongFiles.getLocalPath(link)).length() > 0);
        }
        assertEquals(song.getUrl(), DownloadManager.getInstance(a).getSongs()[0].getUrl());
        // The finished notification reuses id 1000.
        waitFor(() -> "Download Success!".equals(notes.getNotification(1000).extras.getString(Notification.EXTRA_TITLE)));

        // the row now offers delete, which removes the files and the entry
        lessons = lessons(a, R.id.menu_conversation);
        // A downloaded row's button now asks for deletion, and the positive button confirms it.
        row(lessons, 0).findViewById(R.id.imgDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (String link : links) {
            assertFalse(link, new File(SongFiles.getLocalPath(link)).exists());
        }
        assertEquals(0, DownloadManager.getInstance(a).getSongs().length);
    }

    @Test
    public void downloadedScreenDropsMissingFilesAndRefreshesFromCachedLists() throws Exception {
        storage();
        MainActivity a = launch();
        // The cached lesson list, read straight from the adapter.
        Song[] cached = songs(lessons(a, R.id.menu_conversation));
        // Empty transcript and audio files make the first lesson count as downloaded, while the
        // second is only registered and has no files.
        assertTrue(new File(SongFiles.getHtmlPath(cached[0])).createNewFile());
        assertTrue(new File(SongFiles.getLocalPath(cached[0].getAudio_link())).createNewFile());
        DownloadManager.getInstance(a).addSong(cached[1]);

        View screen = open(a, R.id.menu_download);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView);
        TextView box = (TextView) screen.findViewById(R.id.box_error_load_data);
        // Opening the screen drops the registered lesson whose files are missing. The list is left
        // empty because the first lesson was never registered.
        assertEquals(a.getString(R.string.download_empty), box.getText().toString());
        assertEquals(0, DownloadManager.getInstance(a).getSongs().length);

        // A refresh finds the first lesson in the cached lists with its files present, then lists
        // and registers it.
        refresh(screen);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(cached[0].getName(), title(list, 0));
        assertEquals(cached[0].getUrl(), DownloadManager.getInstance(a).getSongs()[0].getUrl());

        // its file gone, a refresh empties the list; back, it is listed again
        File audio = new File(SongFiles.getLocalPath(cached[0].getAudio_link()));
        assertTrue(audio.delete());
        refresh(screen);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(audio.createNewFile());
        refresh(screen);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // with no network the lesson plays its downloaded file
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TranscriptTest.bindableService();
        final List<DataSource> played = new ArrayList<>();
        // Records each data source the media player receives; MediaInfo(10000, 0) gives a 10 s
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        row(list, 0).findViewById(R.id.layout_holder).performClick();
        waitFor(() -> !played.isEmpty());
        // The source is the file URL built from the local path, not the remote link.
        assertEquals(DataSource.toDataSource(SongFiles.getAudioUrl(cached[0])), played.get(0));
    }

    @Test
    public void songFilesAreNamedByTheLinksLastSegment() throws Exception {
        storage();
        File dir = new File(SongFiles.storageDir);
        // A trailing slash is ignored; the last non-empty segment, "b", names the file.
        assertEquals(new File(dir, "b").getPath(), SongFiles.getLocalPath("http://h/a/b/"));
        // lesson turns the single quotes into double quotes; lyric_links is the key for the lyric
        // link.
        Song song = lesson("'html_link':'http://h/t/x.html','audio_link':'http://h/a/x.mp3','lyric_links':'http://h/l/x.txt'");
        assertEquals(new File(dir, "x.html").getPath(), SongFiles.getHtmlPath(song));
        assertEquals(new File(dir, "x.mp3"), new File(Uri.parse(SongFiles.getAudioUrl(song)).getPath()));
        // Null and empty paths are treated as present.
        assertTrue(SongFiles.areFilesPresent(null, ""));

        assertTrue(new File(dir, "x.html").createNewFile());
        // The transcript alone is not enough; with transcript and audio the lesson counts as
        // downloaded, and the lyric file is not needed.
        assertFalse(SongFiles.isDownloaded(song));
        assertTrue(new File(dir, "x.mp3").createNewFile());
        assertTrue(SongFiles.isDownloaded(song));
        // the lyric file is missing: the transcript and audio still go
        assertTrue(SongFiles.deleteSongFiles(song));
        // Both files were removed, and a second delete with nothing left returns false.
        assertEquals(0, dir.list().length);
        assertFalse(SongFiles.deleteSongFiles(song));
        // a lesson without a transcript link (a video) is never downloaded or deleted
        Song video = lesson("'url':'http://h/v','audio_link':'http://h/v.mp4'");
        assertTrue(new File(dir, "v.mp4").createNewFile());
        assertFalse(SongFiles.isDownloaded(video));
        assertFalse(SongFiles.deleteSongFiles(video));
    }

    @Test
    public void storesMatchLessonsByUrlIgnoringCase() {
        Context context = RuntimeEnvironment.getApplication();
        Song upper = lesson("'url':'http://h/A'");
        Song lower = lesson("'url':'http://h/a'");
        Song other = lesson("'url':'http://h/b'");
        DownloadManager downloads = DownloadManager.getInstance(context);
        // URLs that differ only in case count as one lesson: after both adds, and removing an
        // unrelated one, one entry is left.
        downloads.addSong(upper);
        downloads.addSong(lower);
        downloads.removeSong(other);
        assertEquals(1, downloads.getSongs().length);
        // Removing by the lower-case URL removes that entry.
        downloads.removeSong(lower);
        assertEquals(0, downloads.getSongs().length);
        downloads.addSong(other);
        // null clears the list but keeps what was stored
        downloads.replaceSongs(null);
        assertEquals(0, downloads.getSongs().length);
        // The last stored list stays under DownloadManagerData_ListSong2 in the
        // DownloadManagerData preferences.
        assertTrue(context.getSharedPreferences("DownloadManagerData", 0)
                .getString("DownloadManagerData_ListSong2", "").contains("http://h/b"));

        PlaylistManager playlist = PlaylistManager.getInstance(context);
        assertFalse(playlist.containsSong(upper));
        playlist.addSong(upper);
        // containsSong ignores case and returns false for null.
        assertTrue(playlist.containsSong(lower));
        assertFalse(playlist.containsSong(other));
        assertFalse(playlist.containsSong(null));
        // Removing a lesson without a url, or one not in the list, changes nothing.
        playlist.removeSong(lesson(""));
        playlist.removeSong(other);
        assertEquals(1, playlist.getSongs().length);
        playlist.removeSong(lower);
        assertEquals(0, playlist.getSongs().length);
    }

    private static Song lesson(String fields) {
        // Every single quote becomes a double quote, so field values given here can't contain
        // quotes.
        return Song.getSongFromJson("{" + fields.replace('\'', '"') + "}");
    }

    @After
    public void clearStorage() {
        // Runs after each test so files don't carry over into the next.
        storage();
    }

    /** Mounts the storage at SongFiles' directory (fixed when the class first loaded) and empties it. */
    static void storage() {
        File dir = new File(SongFiles.storageDir);
        // The parent becomes the external storage root, so SongFiles.storageDir lies inside the
        // mounted storage.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir.mkdirs();
        // File.delete doesn't recurse, so a subfolder that has content stays.
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    private static View open(MainActivity a, int item) {
        NavigationView nav = (NavigationView) a.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
        // The idle lets the fragment transaction commit, so this is the view of the newly opened
        // screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static RecyclerView lessons(MainActivity a, int item) {
        final RecyclerView list = (RecyclerView) open(a, item).findViewById(R.id.listView);
        // Waits until the adapter exists and has rows, since lists fill after replies arrive on
        // other threads.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static Song[] songs(RecyclerView list) {
        return ((com.obsalio.bbclearningenglish.adapter.ListSongAdapter) list.getAdapter()).songs;
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so pending layout binds the holder; an unbound position gives null and this
        // line throws.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.label)).getText().toString();
    }

    /**
     * Fires the toolbar's refresh item as a tap would; its results arrive later, so callers wait
     * for them.
     */
    private static void refresh(View screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_refresh, 0);
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback. The helper is the
        // list's first item decoration because attaching it adds it as one.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
    }
}
