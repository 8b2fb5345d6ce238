/*
 * SwipeRefreshLayout calls canChildScrollUp to decide whether a downward pull starts a refresh.
 * This subclass answers from the RecyclerView it is given instead of its direct child, and falls
 * back to the default until one is set.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull to refresh around a list that may not be its direct child: a pull starts a refresh only
 * when the RecyclerView given to setRecyclerView is scrolled to its top.
 */
public class ListSwipeRefreshLayout extends SwipeRefreshLayout {
    private RecyclerView recyclerView;

    public ListSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (recyclerView != null) {
            // Direction -1 asks about scrolling towards the top. true means the list is not at its
            // top, so the pull scrolls the list instead of refreshing.
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
