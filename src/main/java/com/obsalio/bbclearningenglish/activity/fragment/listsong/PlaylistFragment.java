/*
 * Shows a list of songs from either the saved playlist (type 0) or the downloaded store (any other
 * type), with swipe handling, an empty-state message and a guide overlay. onViewReady reads the
 * type from the arguments, sets up the toolbar, loads songs, wires the adapter and touch helper,
 * then calls updateEmptyState. Removals and UpdateSongsTask both reassign the shared songs array
 * and push it back into the adapter. The injected view fields must be bound before onViewReady
 * runs, because it uses them straight away.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.ItemTouchCallback;
import com.obsalio.bbclearningenglish.adapter.SongListAdapter;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements SongListAdapter.SongListener {

    @InjectView(R.id.listView)
    RecyclerView listView;
    @InjectView(R.id.box_error_load_data)
    TextView viewBoxEmpty;
    @InjectView(R.id.img_read)
    ImageView imgChecked;
    @InjectView(R.id.layout_guide)
    View layoutGuide;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    SongListAdapter adapter;
    PlaylistManager playlistStore;
    DownloadManager downloadedStore;

    Song[] songs;
    int type;

    /**
     * Stores type under the "TYPE" key that onViewReady reads back: 0 selects the playlist and any
     * other value selects the downloaded list.
     */
    public static PlaylistFragment newInstance(int type) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected final void initViews(View rootView) {
    }

    @Override
    protected final void onViewReady() {
        super.onViewReady();
        // getArguments() is not checked for null here, so the fragment has to be created through
        // newInstance.
        type = getArguments().getInt("TYPE");
        playlistStore = PlaylistManager.getInstance(getContext());
        downloadedStore = DownloadManager.getInstance(getContext());

        toolbar.inflateMenu(R.menu.menu_playlist);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_menu_refresh);
        menuItem.setOnMenuItemClickListener(new RefreshMenuListener(this));

        if (type == 0) {
            toolbar.setTitle("Playlist");
        } else {
            toolbar.setTitle("Downloaded");
        }
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // In downloaded mode, store entries whose files are gone are pruned before the list is
        // shown.
        if (type == 0) {
            songs = playlistStore.getSongs();
        } else {
            removeUndownloadedSongs();
        }

        adapter = new SongListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.itemListener = this;

        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(listView);

        adapter.actionListener = new PlaylistChangeListener(this);

        // This runs after the adapter exists, because every branch of updateEmptyState calls
        // adapter.setSongs.
        updateEmptyState();

        imgChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SongListCache.hideGuidePlaylist(getContext());
                layoutGuide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes each store entry that SongFiles reports as not downloaded, then rereads the store so
     * songs matches it. For example, a store holding A, B and C with only B on disk loses A and C,
     * and songs becomes [B].
     */
    void removeUndownloadedSongs() {
        for (Song song : downloadedStore.getSongs()) {
            if (!SongFiles.getInstance().isDownloaded(song)) {
                downloadedStore.removeSong(song);
            }
        }
        songs = downloadedStore.getSongs();
    }

    /**
     * Null and zero-length arrays both empty the list and show the empty message, with text chosen
     * by type. Otherwise the adapter is filled and the guide is shown while its flag is still set.
     */
    private void updateEmptyState() {
        if (songs != null) {
            if (songs.length == 0) {
                adapter.setSongs(songs);
                viewBoxEmpty.setVisibility(View.VISIBLE);
                if (type == 0) {
                    viewBoxEmpty.setText(getString(R.string.playlist_empty));
                } else {
                    viewBoxEmpty.setText(getString(R.string.download_empty));
                }
            } else {
                viewBoxEmpty.setVisibility(View.GONE);
                adapter.setSongs(songs);
                listView.invalidate();
                // the guide flag lives in the song list cache's preferences
                // An unset flag reads as true, so the guide shows until it has been hidden once.
                if (getContext().getSharedPreferences("LIST_SONG_PREF_SV3", Context.MODE_PRIVATE).getBoolean("show_guide_playlist", true)) {
                    layoutGuide.setVisibility(View.VISIBLE);
                }
            }
        } else {
            adapter.setSongs(new Song[0]);
            viewBoxEmpty.setVisibility(View.VISIBLE);
            if (type == 0) {
                viewBoxEmpty.setText(getString(R.string.playlist_empty));
            } else {
                viewBoxEmpty.setText(getString(R.string.download_empty));
            }
        }
    }

    @Override
    public final void onSongSelected(Song[] songs, int position) {
        // activity is not declared in this class; songs and position are passed through unchanged.
        activity.playSongs(songs, position);
    }

    /**
     * The position indexes both the store's list and songs, so the two must be in the same
     * order. Downloaded mode deletes the files first, while songs still holds the entry being
     * removed.
     */
    @Override
    public final void onSongRemoved(int position) {
        // For example, removing position 2 from a five-song playlist drops the third entry, saves
        // the store and rereads a four-song array.
        if (type == 0) {
            playlistStore.songs.remove(position);
            playlistStore.saveSongs();
            songs = playlistStore.getSongs();
        } else {
            SongFiles.getInstance().deleteSongFiles(songs[position]);
            downloadedStore.songs.remove(position);
            downloadedStore.saveSongs();
            songs = downloadedStore.getSongs();
        }
        adapter.setSongs(songs);
        listView.invalidate();

        // Once the list has emptied, the guide overlay is hidden.
        if (songs == null || songs.length == 0) {
            layoutGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads songs on a background thread while a progress dialog is shown, then refreshes the
     * view state. The dialog is created and shown in the constructor, so the task must be
     * constructed on the main thread.
     */
    final class UpdateSongsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        public UpdateSongsTask() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Updating data....");
            progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... params) {
            if (type == 0) {
                // Playlist mode only rereads the store.
                songs = playlistStore.getSongs();
            } else {
                // rescan every cached year and category, keeping only downloaded songs
                List<Song> songList = new ArrayList<>();
                // Years 2016 down to 2008 and category ids 0 to 12 give 117 cache lookups in
                // total.
                for (int year = 2016; year >= 2008; year--) {
                    for (int categoryId = 0; categoryId < 13; categoryId++) {
                        Song[] localSongs = SongListCache.loadSongs(categoryId, year, getContext());
                        if (localSongs != null && localSongs.length > 0) {
                            for (Song song : localSongs) {
                                if (SongFiles.getInstance().isDownloaded(song)) {
                                    songList.add(song);
                                }
                            }
                        }
                    }
                }
                // The array is sized exactly to the list, so toArray fills this same array, and
                // songs ends up holding the entries even though it is assigned before the copy.
                Song[] songArray = new Song[songList.size()];
                songs = songArray;
                songList.toArray(songArray);
                downloadedStore.replaceSongs(songArray);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // This runs on the main thread after songs was reassigned in the background, so the
            // adapter and the empty message reflect the reloaded data.
            updateEmptyState();
        }
    }
}
