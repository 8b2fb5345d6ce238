/*
 * Binds the song-list fragment's views to its fields and wires its refresh button. inject looks up
 * each view by id in the source, casts it where the field has a narrower type, and stores it on
 * the target; reset clears the same fields.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

public class ListSongFragment$$ViewInjector<T extends com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment> implements ButterKnife.Injector<T> {
    /**
     * Each findRequiredView call fails, naming the quoted field, if the id is absent from the
     * source layout. So all five views and the refresh button must exist in the inflated layout
     * before the fragment can use them.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (RecyclerView) finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxError'");
        target.viewBoxError = view;
        view = finder.findRequiredView(source, R.id.swipe, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (ListSwipeRefreshLayout) finder.castView(view, R.id.swipe, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.layout_root, "field 'rootLayout'");
        target.rootLayout = view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
        // The debouncing listener filters rapid repeated taps before calling the fragment's
        // onClick, which starts a user-visible reload.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View view) {
                    target.onClick(view);
                }
            });
    }

    /**
     * Nulls the five view fields so the fragment holds no views after teardown.
     */
    @Override public void reset(T target) {
        target.listView = null;
        target.viewBoxError = null;
        target.swipeRefreshLayout = null;
        target.rootLayout = null;
        target.toolbar = null;
    }
}
