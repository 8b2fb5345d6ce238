/*
 * Menu click handler that runs PlaylistFragment's inner UpdateSongsTask. That task needs the
 * fragment instance as its outer object, which is why it is created with the fragment.new syntax.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.view.MenuItem;

final class RefreshMenuListener implements MenuItem.OnMenuItemClickListener {
    final PlaylistFragment fragment;

    RefreshMenuListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Each click starts a new refresh task. Returning false leaves the event unconsumed.
        this.fragment.new UpdateSongsTask().execute();
        return false;
    }
}
