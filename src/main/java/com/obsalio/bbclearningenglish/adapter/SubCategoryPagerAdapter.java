/*
 * Feeds a ViewPager with one ListSongFragment per year, in the order of the years list.
 * FragmentPagerAdapter only calls getItem when no fragment with a page's tag exists yet, so the
 * pages it has already made are reused rather than rebuilt.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;

import java.util.List;

/**
 * One page and one tab per year of a program. Each page is that year's lesson list. The pages are
 * tagged "android:switcher:<pager id>:<position>" in fragmentManager, which is how the search box
 * finds the page on show.
 */
public class SubCategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Exposed so callers can look up the shown page by its tag in this same manager.
     */
    public FragmentManager fragmentManager;
    private final List<Integer> years;
    private final int categoryId;

    public SubCategoryPagerAdapter(FragmentManager fragmentManager, List<Integer> years, int categoryId) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.years = years;
        this.categoryId = categoryId;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the category and year are passed in, so a page does not
        // depend on this adapter afterwards.
        return ListSongFragment.newInstance(categoryId, years.get(position), true);
    }

    @Override
    public int getCount() {
        return years.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The year's number becomes the tab title, so 2015 shows as "2015".
        return String.valueOf(years.get(position));
    }
}
