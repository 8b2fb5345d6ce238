/*
 * Shows a list of Song items with pull-to-refresh and a retry button. onViewReady sets up the
 * toolbar, top padding and refresh colours, then reads songs cached under the pair 8, 2015. When
 * the cache is missing or empty it fetches from the network instead; otherwise it shows the cached
 * songs. A non-empty fetch result replaces the songs, is displayed and is written back to the
 * cache. A failed or empty fetch keeps the previous songs and shows the error box if there are
 * none. Tapping an item asks MainActivity to play it.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.SongAdapter;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.network.SongsRequest;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

public class ListPronunciationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SongAdapter.OnSongClickListener {

    @InjectView(R.id.listView)
    RecyclerView listView;
    @InjectView(R.id.box_error_load_data)
    View viewBoxError;
    private SongAdapter adapter;
    @InjectView(R.id.layout_root)
    View rootLayout;
    @InjectView(R.id.swipe)
    ListSwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Stays null until the cache or a fetch supplies data; showSongs treats null and empty the
     * same way.
     */
    private Song[] songs;

    public static ListPronunciationFragment newInstance() {
        return new ListPronunciationFragment();
    }

    @Override
    public final void initViews(View rootView) {

    }

    @Override
    public final void onViewReady() {
        super.onViewReady();
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);
        toolbar.setTitle("Pronunciation");

        // getDimension returns pixels as a float, and the cast truncates the fraction.
        int margin = (int) getResources().getDimension(R.dimen.toolbar_padding);
        rootLayout.setPadding(0, margin, 0, 0);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright),
                getResources().getColor(R.color.holo_green_light),
                getResources().getColor(R.color.holo_blue_dark),
                getResources().getColor(R.color.holo_orange_light));
        swipeRefreshLayout.setRecyclerView(listView);
        viewBoxError.setVisibility(View.GONE);

        // Get Data

        try {
            // loadSongs and saveSongs use the same 8, 2015 pair, so reads and writes share one
            // cache entry.
            songs = SongListCache.loadSongs(8, 2015, getActivity());
            // The adapter and its click listener are set before any data arrives, because
            // showSongs assumes adapter is non-null.
            adapter = new SongAdapter(getActivity());
            adapter.onSongClickListener = this;
            listView.setAdapter(adapter);
            // An empty cached array is treated like a missing one. For example, length 0 triggers
            // a fetch, and the error box stays hidden until that fetch answers.
            if (songs == null || songs.length == 0) {
                loadSongs();
            } else {
                showSongs();
            }
        } catch (Exception e) {
            // Any setup failure is only logged, which leaves the list empty and the error box
            // hidden.
            AnalyticsHelper.logError(e);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_song;
    }

    @OnClick({R.id.btn_refresh})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                loadSongs();
                break;
            default:
                break;
        }
    }

    private void loadSongs() {
        // Each call starts a new request; pull-to-refresh and the retry button both come here.
        SongsRequest request = new SongsRequest(getContext(), 8, 2015);
        request.fetch(new Response.Listener<Song[]>() {
            @Override
            public final void onResponse(Song[] response) {
                // Both listeners stop the refresh spinner first, whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.length != 0) {
                    try {
                        // A missing activity makes this throw, which is caught and logged, and the
                        // songs are still updated below.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(getContext(), "Updated!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        AnalyticsHelper.logError(e);
                    }
                    songs = response;
                    showSongs();
                    // Only non-empty responses reach this point, so a failed fetch never
                    // overwrites the cache.
                    SongListCache.saveSongs(8, 2015, songs, getActivity());
                } else {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(getContext(), "Fail to load from server!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        AnalyticsHelper.logError(e);
                    }
                    // A null or empty response is handled like an error: the old songs are
                    // redisplayed, or the error box appears if there are none.
                    showSongs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(getContext(), "Fail to load from server!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
                showSongs();
            }
        });
    }


    private void showSongs() {
        // This path only shows the error box and leaves the adapter's previous data in place.
        if (songs == null || songs.length == 0) {
            viewBoxError.setVisibility(View.VISIBLE);
        } else {
            viewBoxError.setVisibility(View.GONE);
            adapter.songs = songs;
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    @Override
    public final void onSongClick(Song[] songList, int position) {
        // Uses the activity field set in BaseFragment.onActivityCreated, with position indexing
        // the array that the adapter passes in.
        activity.playVideo(songList[position]);
    }

    @Override
    public void onRefresh() {
        loadSongs();
    }
}
