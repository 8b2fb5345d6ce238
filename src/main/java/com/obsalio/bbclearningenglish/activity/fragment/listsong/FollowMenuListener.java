/*
 * Menu click handler shared by the follow and unfollow paths. It shows a ProgressDialog and passes
 * it, together with itself, to a background task. That task later posts a done or failed Runnable
 * back to the main thread.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.view.MenuItem;

/**
 * Toggles following for the fragment's category. The stored state decides the direction, not the
 * item's title. The work runs on a new thread, which dismisses the progress dialog when it
 * finishes.
 */
final class FollowMenuListener implements MenuItem.OnMenuItemClickListener {
    /**
     * The tasks and their result steps read categoryId, settings, the context and the activity
     * from this field.
     */
    final SubCategoryFragment fragment;
    final MenuItem menuItem;

    FollowMenuListener(SubCategoryFragment fragment, MenuItem menuItem) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem clickItem) {
        ProgressDialog dialog = new ProgressDialog(this.fragment.getContext());
        // The result steps restyle menuItem, the item given to the constructor, not clickItem.
        if (this.fragment.settings.isFollowFeature(this.fragment.categoryId)) {
            dialog.setMessage("UnSubscribing this feature");
            // The dialog is shown before the thread starts, and only the posted done or failed
            // step dismisses it.
            dialog.show();
            new Thread(new UnfollowTask(this, dialog)).start();
        } else {
            dialog.setMessage("Subscribing this feature");
            dialog.show();
            new Thread(new FollowTask(this, dialog)).start();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
