/*
 * Posted from FollowTask's catch block. It reaches the context and the progress dialog through
 * that task, and it closes the dialog so it does not stay open after an error.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import com.obsalio.bbclearningenglish.utils.ToastUtils;

/**
 * Main-thread failure path for follow. The menu item keeps its unfollowed look.
 */
final class FollowFailed implements Runnable {
    final FollowTask task;

    FollowFailed(FollowTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(this.task.listener.fragment.getContext(), "There is an error occur, try again later!");
        this.task.dialog.dismiss();
    }
}
