package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import com.obsalio.bbclearningenglish.utils.ToastUtils;

/**
 * Main-thread failure path for follow. The menu item keeps its unfollowed look.
 */
final class SubCategoryFragment$1$2$2 implements Runnable {
    final SubCategoryFragment$1$2 task;

    SubCategoryFragment$1$2$2(SubCategoryFragment$1$2 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(this.task.listener.fragment.getContext(), "There is an error occur, try again later!");
        this.task.dialog.dismiss();
        this.task.dialog.dismiss();
    }
}
