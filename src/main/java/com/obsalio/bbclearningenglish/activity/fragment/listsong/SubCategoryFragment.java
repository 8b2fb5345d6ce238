/*
 * Shows one program category as a pager of year tabs beneath a toolbar with follow and search
 * actions. onViewReady reads the category id from the arguments, titles the toolbar from
 * ProgramCatalog and sets up the follow item from the current follow state. It then attaches the
 * search listener, builds the pager from the category's year list and links the tabs to it. The
 * injected views must be bound before onViewReady runs.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.SubCategoryPagerAdapter;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.cache.YearSettings;

import java.util.List;

public class SubCategoryFragment extends BaseFragment {
    @InjectView(R.id.pager)
    ViewPager pager;
    @InjectView(R.id.tabs)
    TabLayout tabs;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    SubCategoryPagerAdapter pagerAdapter;

    int categoryId;
    private List<Integer> years;

    public static SubCategoryFragment newInstance(int categoryId) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        // "param1" is the key that onViewReady reads back.
        args.putInt("param1", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void initViews(View rootView) {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_sub_category;
    }

    @Override
    protected final void onViewReady() {
        super.onViewReady();
        // Without arguments, categoryId keeps its default of 0.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("param1");
        }

        toolbar.setTitle(ProgramCatalog.getProgramTitle(categoryId));

        toolbar.inflateMenu(R.menu.menu_feature);
        final MenuItem item = toolbar.getMenu().findItem(R.id.action_menu_follow);
        String slug = ProgramCatalog.getProgramSlug(categoryId);
        // A program whose slug equals "global", ignoring case, gets no follow item. Every other
        // program shows an icon and a title that reflect whether it is currently followed.
        if (slug.equalsIgnoreCase("global")) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
            if (settings.isFollowFeature(categoryId)) {
                item.setIcon(R.drawable.ic_following);
                item.setTitle("Following feature");
            } else {
                item.setIcon(R.drawable.ic_unfollow);
                item.setTitle("Un-follow feature");
            }
            item.setOnMenuItemClickListener(new FollowMenuListener(this, item));
        }

        // The search listener is attached only on API level 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_menu_search);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SongSearchListener(this));
        }
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // The year list is kept in a field and passed to the pager adapter along with categoryId.
        years = YearSettings.getInstance(getContext()).getYears(categoryId);

        pagerAdapter = new SubCategoryPagerAdapter(getChildFragmentManager(), years, categoryId);
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager takes its tab titles from the pager's adapter, so it runs after
        // setAdapter.
        tabs.setupWithViewPager(pager);
    }
}
