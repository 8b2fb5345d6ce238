/*
 * Lists a playlist of songs and marks the current one. newInstance packs the song array as
 * compressed JSON bytes, or as a plain JSON string when compression yields nothing, along with the
 * current index. onViewReady unpacks them, builds the adapter, passes on any listener set
 * beforehand and selects the current row. Calling setCurrentIndex and then updateCurrentSong moves
 * the mark; the scrolled flag keeps repeated updateCurrentSong calls from redrawing for the same
 * index.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.PlaylistAdapter;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.StringUtils;

public class PlaylistInfoFragment extends BaseFragment {

    @InjectView(R.id.listView)ListView listView;
    /**
     * Must be set before onViewReady to reach the adapter; a listener set later is not passed on.
     */
    public PlaylistAdapter.PlaylistListener listener;

    private Song[] songs;
    private int currentIndex;
    private boolean scrolled;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_info;
    }

    public static PlaylistInfoFragment newInstance(Song[] songs, int currentSongIndex) {
        PlaylistInfoFragment f = new PlaylistInfoFragment();
        Bundle bundle = new Bundle();
        byte[] compress = StringUtils.compress(Song.toJsonString(songs));
        // An empty array is treated as no compressed data, and the boolean records which of the
        // two keys holds the JSON.
        if (compress.length > 0) {
            bundle.putByteArray("ARG_SONG_JSON_COMPRESSED", compress);
            bundle.putBoolean("ARG_IS_COMPRESSED", true);
        } else {
            bundle.putString("ARG_SONG_JSON", Song.toJsonString(songs));
            bundle.putBoolean("ARG_IS_COMPRESSED", false);
        }
        bundle.putInt("ARG_CUR_SONG_INDEX", currentSongIndex);
        f.setArguments(bundle);
        return f;
    }

    public PlaylistAdapter adapter;

    @Override
    protected void initViews(View v) {

    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        if (getArguments() != null) {
            scrolled = false;
            String jsonSong;
            if ( getArguments().getBoolean("ARG_IS_COMPRESSED") ) {
                byte[] bytes = getArguments().getByteArray("ARG_SONG_JSON_COMPRESSED");
                jsonSong = StringUtils.decompress(bytes);
            } else {
                jsonSong = getArguments().getString("ARG_SONG_JSON");
            }
            currentIndex = getArguments().getInt("ARG_CUR_SONG_INDEX");
            songs = Song.getListSongFromJson(jsonSong);
        }
        adapter = new PlaylistAdapter(getActivity(), songs, currentIndex);
        if (listener != null) {
            adapter.listener = listener;
        }
        listView.setAdapter(adapter);
        setCurrentIndex(currentIndex);
        updateCurrentSong();
        listView.setSelection(currentIndex);
    }

    /**
     * Only records the index; the list changes the next time updateCurrentSong runs.
     */
    public void setCurrentIndex(int currentIndex) {
        scrolled = false;
        this.currentIndex = currentIndex;
    }

    public void updateCurrentSong() {
        // Runs once per setCurrentIndex, because that method clears the flag and this one sets it;
        // it is skipped while the adapter or list view does not exist yet.
        if (!scrolled && adapter != null && listView != null) {
            adapter.selectedIndex = currentIndex;
            adapter.notifyDataSetChanged();
            listView.invalidate();
            scrolled = true;
        }
    }

}
