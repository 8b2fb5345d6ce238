/*
 * Reaches the menu item, fragment and dialog through UnfollowTask's listener. It is posted only
 * after the unfollowed state was saved, so the icon matches what is stored.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

/**
 * Main-thread step after a successful unfollow. It switches the item to its unfollowed look, tells
 * the user, and closes the progress dialog.
 */
final class UnfollowDone implements Runnable {
    final UnfollowTask task;

    UnfollowDone(UnfollowTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The item returns to its not-following look, which fits the next click: that click reads
        // the stored state and subscribes again.
        this.task.listener.menuItem.setIcon(R.drawable.ic_unfollow);
        this.task.listener.menuItem.setTitle("Un-follow feature");
        ToastUtils.showToast(this.task.listener.fragment.getContext(), "Turn off notification for this feature");
        this.task.dialog.dismiss();
    }
}
