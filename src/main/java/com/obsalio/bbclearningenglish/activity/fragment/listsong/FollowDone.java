/*
 * Reaches the menu item, fragment and progress dialog through FollowTask's listener, so it acts on
 * the same objects that started the subscribe.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

/**
 * Main-thread step after a successful follow. It switches the item to its following look, confirms
 * to the user, and closes the dialog.
 */
final class FollowDone implements Runnable {
    final FollowTask task;

    FollowDone(FollowTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Runs only after the follow state was saved, so the icon and the stored state agree.
        this.task.listener.menuItem.setIcon(R.drawable.ic_following);
        this.task.listener.menuItem.setTitle("Following feature");
        ToastUtils.showToast(this.task.listener.fragment.getContext(), "Turn on notification for this feature");
        this.task.dialog.dismiss();
    }
}
