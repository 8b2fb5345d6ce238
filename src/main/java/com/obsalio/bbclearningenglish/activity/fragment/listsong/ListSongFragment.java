/*
 * Shows the songs of one program category for one year and decides whether the stored list is
 * fresh enough or must be fetched again. onViewReady reads the arguments, builds the adapter, then
 * calls either loadSongs or showSongs. loadSongs replaces the songs array only when a non-empty
 * response arrives, and both network outcomes end in showSongs. filterSongs also reads songs, so
 * songs always holds the full unfiltered list. The toolbar offers a follow toggle that subscribes
 * the category to a Firebase Messaging topic, plus a search box. Pull-to-refresh and the refresh
 * button both reload with user toasts.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.ListSongAdapter;
import com.obsalio.bbclearningenglish.manager.AdsManager;
import com.obsalio.bbclearningenglish.manager.HomeAdsManager;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.cache.YearSettings;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.config.NativeListSetting;
import com.obsalio.bbclearningenglish.network.SongsRequest;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.utils.ToastUtils;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ListSongFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, ListSongAdapter.SongClickListener {
    @InjectView(R.id.listView) RecyclerView listView;
    @InjectView(R.id.layout_root) View rootLayout;
    @InjectView(R.id.box_error_load_data) View viewBoxError;
    @InjectView(R.id.swipe) ListSwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    /**
     * Supplies the adapter's ad spacing (distance, item_start), and showSongs reads it again. It
     * must be set before either is used.
     */
    private NativeListSetting nativeListSetting;
    private HomeAdsManager adLoader;
    private int year;
    int categoryId;
    ListSongAdapter adapter;
    /**
     * The last full list, from cache or network. Search results go into the adapter only, never
     * here.
     */
    private Song[] songs;
    /**
     * When true, the toolbar is hidden and none of the menu, search or drawer setup runs.
     */
    private boolean insub;

    /**
     * The argument keys written here must match the ones onViewReady reads back.
     */
    public static ListSongFragment newInstance(int categoryId, int year, boolean insub) {
        ListSongFragment fragment = new ListSongFragment();

        Bundle args = new Bundle();
        args.putInt("ARG_PARAM_YEAR", year);
        args.putInt("ARG_PARAM_CATEGORY_ID", categoryId);
        args.putBoolean("ARG_PARAM_IS_INSUB", insub);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_song;
    }

    @Override
    protected final void initViews(View view) {
    }

    /**
     * Order matters: the arguments and ad settings are read first, and the adapter is created
     * before loadSongs or showSongs can touch it.
     */
    @Override
    protected final void onViewReady() {
        super.onViewReady();
        // Without arguments, categoryId and year stay 0 and insub stays false.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("ARG_PARAM_CATEGORY_ID");
            year = getArguments().getInt("ARG_PARAM_YEAR");
            insub = getArguments().getBoolean("ARG_PARAM_IS_INSUB");
        }
        nativeListSetting = settings.getAppConfig().getAdsSetting().nativeListSetting;

        AdsManager adsManager = AdsManager.getInstance(getContext());
        adLoader = adsManager.getHomeAdsManager();

        // pull-to-refresh setup
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.holo_blue_bright),
                getResources().getColor(R.color.holo_green_light),
                getResources().getColor(R.color.holo_blue_dark),
                getResources().getColor(R.color.holo_orange_light)
        );
        swipeRefreshLayout.setRecyclerView(listView);
        // The error box stays hidden until showSongs decides whether there is anything to show.
        viewBoxError.setVisibility(View.GONE);
        // Any failure in loading the cache or choosing a path is logged, and toolbar setup still
        // runs.
        try {
            // Starting at true means a missing or empty cached list always leads to a fetch.
            boolean needFetch = true;

            songs = SongListCache.loadSongs(categoryId, year, getActivity());
            adapter = new ListSongAdapter(getActivity(), nativeListSetting.distance, nativeListSetting.item_start);
            listView.setAdapter(adapter);
            if (songs != null && songs.length != 0) {
                // a flagged category is refetched unless another year than the first one is shown
                ProgramCatalog catalog = ProgramCatalog.getInstance();
                Context context = getContext();
                boolean providePreFetched;
                // The catalog flag counts only when currentIndex equals this category. For
                // example, if currentIndex is 3, categoryId is 3, and the year list for 3 starts
                // with the shown year, the list is fetched despite the cache. If another year is
                // shown, the age check below decides.
                if (catalog.currentIndex == categoryId) {
                    ArrayList<Integer> years = YearSettings.getInstance(context).getYears(categoryId);
                    providePreFetched = years == null || years.isEmpty() || year == years.get(0).intValue();
                } else {
                    providePreFetched = false;
                }
                if (providePreFetched) {
                    needFetch = true;
                } else {
                    // The timestamp key combines category and year; category 3 with year 5 reads
                    // "latest_update_list_song_3_5". The default of -1 means nothing was recorded,
                    // so a fetch follows.
                    long lastFetched = getContext().getSharedPreferences("LIST_SONG_PREF_SV3", Context.MODE_PRIVATE)
                            .getLong("latest_update_list_song_" + categoryId + "_" + year, -1L);
                    // cached list expires after a week
                    if (lastFetched < 0 || (System.currentTimeMillis() - lastFetched) > DateUtils.WEEK_IN_MILLIS) {
                        needFetch = true;
                    } else {
                        // A list saved three days ago is within the week, so the cached list is
                        // shown without a network call.
                        needFetch = false;
                    }
                }
            }
            if (needFetch) {
                // Without user toasts; if the fetch fails, showSongs still displays whatever the
                // cache put in songs.
                loadSongs(false);
            } else {
                showSongs();
            }
            adapter.songSelectListener = this;
        } catch (Exception ex) {
            AnalyticsHelper.logError(ex);
        }

        // setup toolbar
        if (insub) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.inflateMenu(R.menu.menu_feature);
            final MenuItem menu_follow = toolbar.getMenu().findItem(R.id.action_menu_follow);
            // The follow item is hidden for the category whose slug is "global"; for others it
            // appears.
            if (ProgramCatalog.getProgramSlug(categoryId).equalsIgnoreCase("global")) {
                menu_follow.setVisible(false);
            } else {
                menu_follow.setVisible(true);
                // The icon and title mirror the stored follow flag at the moment the view is
                // built.
                if (settings.isFollowFeature(categoryId)) {
                    menu_follow.setIcon(R.drawable.ic_following);
                    menu_follow.setTitle("Following feature");
                } else {
                    menu_follow.setIcon(R.drawable.ic_unfollow);
                    menu_follow.setTitle("Un-follow feature");
                }
                menu_follow.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        // Each click reads the stored flag again to pick unsubscribe or subscribe,
                        // so the choice does not depend on the icon.
                        if (settings.isFollowFeature(categoryId)) {
                            progressDialog.setMessage("UnSubscribing this feature");
                            progressDialog.show();
                            // The topic call and the settings write run off the main thread. Menu,
                            // toast and dialog changes are posted back with runOnUiThread, since
                            // views must be touched on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String topic = ProgramCatalog.getProgramSlug(categoryId);
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                        // The stored flag changes only if the topic call returned
                                        // without throwing.
                                        settings.setFollowFeature(categoryId, false);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                menu_follow.setIcon(R.drawable.ic_unfollow);
                                                menu_follow.setTitle("Un-follow feature");
                                                ToastUtils.showToast(getContext(), "Turn off notification for this feature");
                                                progressDialog.dismiss();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        AnalyticsHelper.logError(ex);
                                        // This guard also covers getActivity() returning null when
                                        // the fragment is no longer attached while the thread
                                        // runs.
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(getContext(), "There is an error occur, try again later!");
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        } catch (Exception ex2) {
                                            AnalyticsHelper.logError(ex2);
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            progressDialog.setMessage("Subscribing this feature");
                            progressDialog.show();
                            // Mirrors the unsubscribe branch, setting the flag to true and showing
                            // the following icon.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String topic = ProgramCatalog.getProgramSlug(categoryId);
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                        settings.setFollowFeature(categoryId, true);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                menu_follow.setIcon(R.drawable.ic_following);
                                                menu_follow.setTitle("Following feature");
                                                ToastUtils.showToast(getContext(), "Turn on notification for this feature");
                                                progressDialog.dismiss();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        AnalyticsHelper.logError(ex);
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(getContext(), "There is an error occur, try again later!");
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        } catch (Exception ex2) {
                                            AnalyticsHelper.logError(ex2);
                                        }
                                    }
                                }
                            }).start();
                        }
                        // Returning true marks the click as handled by this listener.
                        return true;
                    }
                });
            }
            // The search item's action view is used only on API level 11 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_menu_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Filters on every keystroke. Returning false leaves the SearchView's
                        // default handling in place.
                        filterSongs(newText);
                        return false;
                    }
                });
            }
            ((MainActivity)getActivity()).setupDrawerToggle(toolbar);
            toolbar.setTitle(ProgramCatalog.getProgramTitle(categoryId));
            // The top padding from toolbar_padding is applied only in this branch, where the
            // toolbar is visible.
            rootLayout.setPadding(0, (int) getResources().getDimension(R.dimen.toolbar_padding), 0, 0);
        }
    }

    /**
     * Matches case-insensitively on name or description after trimming. For example, "  News "
     * becomes "news" and matches "World News". An empty query matches every song, which restores
     * the full list. Before songs are loaded, the adapter is left untouched.
     */
    public final void filterSongs(String query) {
        query = query.trim().toLowerCase();
        List<Song> filteredSongList = new ArrayList<Song>();
        if (songs != null) {
            for (Song song : songs) {
                if (song.getName().toLowerCase().contains(query) || song.getDesc().toLowerCase().contains(query)) {
                    filteredSongList.add(song);
                }
            }
            // Only the adapter's copy is replaced, so clearing the search can rebuild from the
            // full songs array.
            adapter.songs = filteredSongList.toArray(new Song[filteredSongList.size()]);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.btn_refresh)
    public void onClick(View v) {
        // Only the refresh button is bound here, and it reloads with user toasts.
        switch(v.getId()) {
            case R.id.btn_refresh:
                loadSongs(true);
                break;
        }
    }

    /**
     * notifyUser controls only the toasts. Both callbacks stop the refresh spinner and end in
     * showSongs.
     */
    private void loadSongs(final boolean notifyUser) {
        SongsRequest request = new SongsRequest(getContext(), categoryId, year);
        request.fetch(new Response.Listener<Song[]>() {
            @Override
            public void onResponse(Song[] response) {
                swipeRefreshLayout.setRefreshing(false);
                // A null or empty response counts as a failure. The previous songs are kept and
                // shown again instead of being cleared.
                if (response != null && response.length != 0) {
                    try {
                        // The toast call is guarded because getActivity() can be null once the
                        // fragment is detached before the response arrives.
                        if (notifyUser) {
                            Toast.makeText(getActivity(), "Updated!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        AnalyticsHelper.logError(ex);
                    }
                    songs = response;
                    showSongs();
                    // The list is saved after it is shown, so the next view of this category and
                    // year can read it from the cache.
                    SongListCache.saveSongs(categoryId, year, songs, getActivity());
                    // the flagged category has now been fetched
                    ProgramCatalog catalog = ProgramCatalog.getInstance();
                    if (catalog.currentIndex == categoryId) {
                        // Clearing the flag means later visits to this category go through the
                        // week-long age check rather than refetching.
                        catalog.currentIndex = -100;
                    }
                } else {
                    try {
                        if (notifyUser) {
                            Toast.makeText(getActivity(), "Fail to load from server!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        AnalyticsHelper.logError(ex);
                    }
                    showSongs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error keeps the current songs and only reports the failure when the
                // user asked for it.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    if (notifyUser) {
                        Toast.makeText(getActivity(), "Fail to load from server!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    AnalyticsHelper.logError(ex);
                }
                showSongs();
            }
        });
    }

    /**
     * Shows the error box for an empty list, or binds the list to the adapter, and then attaches
     * ads.
     */
    private void showSongs() {
        if (songs == null || songs.length == 0) {
            viewBoxError.setVisibility(View.VISIBLE);
        } else {
            viewBoxError.setVisibility(View.GONE);
            adapter.songs = songs;
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
        // A distance of 0 or a purchased ad removal skips every ad step.
        if (nativeListSetting.distance > 0 && !settings.isPurchasedAds()) {
            try {
                // prefer the home ads, otherwise load native ads from Facebook
                if (adLoader != null && !adLoader.isNativeAdsExhausted(getContext())) {
                    adapter.homeAdsProvider = adLoader;
                    adapter.notifyDataSetChanged();
                } else {
                    // The configured placement id is used unless it is blank, in which case a
                    // fixed id string is used.
                    String placementId = nativeListSetting.fbAds_native;
                    if (StringUtils.isBlank(placementId)) {
                        placementId = "YOUR_FB_NATIVE_PLACEMENT_ID";
                    }
                    // Requests up to 5 native ads. Each call on this branch builds and loads a new
                    // manager.
                    final NativeAdsManager nativeAd = new NativeAdsManager(getContext(), placementId, 5);
                    nativeAd.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            // The adapter receives the manager only after its ads have loaded,
                            // then redraws to place them.
                            adapter.nativeAdsManager = nativeAd;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // No ad media is cached ahead of display.
                    nativeAd.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.NONE));
                }
            } catch (Exception ex) {
                AnalyticsHelper.logError(ex);
            }
        }
    }

    /**
     * The pull gesture reloads with toasts. loadSongs turns the spinner off in both outcomes.
     */
    @Override
    public void onRefresh() {
        loadSongs(true);
    }

    @Override
    public final void onSongClick(Song[] songs, int pos) {
        // Passes the array and position received from the adapter to the activity's playSongs.
        activity.playSongs(songs, pos);
    }
}
