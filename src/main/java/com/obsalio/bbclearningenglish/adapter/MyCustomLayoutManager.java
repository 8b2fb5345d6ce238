/*
 * Makes smoothScrollToPosition align the target row's top edge to a line sitting offset pixels
 * below the list's top. It does this by starting a LinearSmoothScroller whose fit calculation
 * ignores the snap preference.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll stops with the target row offset pixels
 * below the top of the list, instead of just bringing it into view.
 */
public class MyCustomLayoutManager extends LinearLayoutManager {
    /**
     * Distance in pixels from the list's top to the row scrolled to; 0 puts the row at the top.
     */
    public int offset = 0;

    public MyCustomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // The result is how far the row must move. With boxStart 0, offset 100 and the
                // row's top at 400, this gives -300: the row moves up 300 pixels and lands 100
                // below the top. A row already on screen is still moved to that line.
                return boxStart + offset - viewStart;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
