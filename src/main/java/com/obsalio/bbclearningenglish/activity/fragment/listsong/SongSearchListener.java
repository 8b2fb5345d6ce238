/*
 * Finds the ListSongFragment on the pager's current page through the fragment manager and passes
 * each new query text to its filterSongs. Both callbacks return false, so the SearchView keeps its
 * default handling.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.v7.widget.SearchView;

import com.obsalio.bbclearningenglish.adapter.SubCategoryPagerAdapter;

/**
 * Filters the visible page's song list on every text change. Submitting does nothing extra.
 */
final class SongSearchListener implements SearchView.OnQueryTextListener {
    final SubCategoryFragment fragment;

    SongSearchListener(SubCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every change, so submit adds nothing and returns false to
        // let the SearchView run its default action.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        SubCategoryPagerAdapter pagerAdapter = this.fragment.pagerAdapter;
        // The tag is built from the pager's view id and the current position. For example, id 42
        // on page 1 gives "android:switcher:42:1".
        int id = this.fragment.pager.getId();
        // The tag lookup and the cast that follow assume every page in the pager is a
        // ListSongFragment.
        int currentItem = this.fragment.pager.getCurrentItem();
        // the pager adapter tags each page fragment with the ViewPager id and position
        ListSongFragment currentFragment = (ListSongFragment) pagerAdapter.fragmentManager.findFragmentByTag("android:switcher:" + id + ":"
                + currentItem);
        // The page fragment may not have been created yet, in which case the filter is skipped.
        if (currentFragment != null) {
            currentFragment.filterSongs(newText);
        }
        // An empty string is passed to filterSongs as well, for example when the query is cleared.
        return false;
    }
}
