/*
 * Posted to the UI thread from UnfollowTask's catch block. It shows the same message as the follow
 * failure and reaches the context and dialog through the task.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import com.obsalio.bbclearningenglish.utils.ToastUtils;

/**
 * Main-thread failure path for unfollow. The menu item keeps its current look, and the dialog is
 * closed.
 */
final class UnfollowFailed implements Runnable {
    final UnfollowTask task;

    UnfollowFailed(UnfollowTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(this.task.listener.fragment.getContext(), "There is an error occur, try again later!");
        this.task.dialog.dismiss();
    }
}
