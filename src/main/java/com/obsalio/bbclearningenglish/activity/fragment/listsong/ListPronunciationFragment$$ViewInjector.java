/*
 * Binds ListPronunciationFragment's view fields to views looked up by id in the given source, and
 * routes clicks on the refresh button to the fragment's onClick. ButterKnife.inject in
 * BaseFragment.onCreateView reaches this through the Injector interface. reset clears the bound
 * fields afterwards.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

public class ListPronunciationFragment$$ViewInjector<T extends ListPronunciationFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is absent, and the quoted text names the field in
        // that error; castView checks the view's type.
        target.listView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        target.viewBoxError = (View) finder.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxError'");
        target.rootLayout = (View) finder.findRequiredView(source, R.id.layout_root, "field 'rootLayout'");
        target.swipeRefreshLayout = (ListSwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe, "field 'swipeRefreshLayout'"), R.id.swipe, "field 'swipeRefreshLayout'");
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        ((View) finder.findRequiredView(source, R.id.btn_refresh, "method 'onClick'"))
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        // The debouncing listener suppresses rapid repeated taps before handing
                        // the view to onClick.
                        target.onClick(view);
                    }
                });
    }

    @Override
    public void reset(T target) {
        // Only the field references are cleared; the click listener set in inject stays on the
        // button.
        target.listView = null;
        target.viewBoxError = null;
        target.rootLayout = null;
        target.swipeRefreshLayout = null;
        target.toolbar = null;
    }
}
