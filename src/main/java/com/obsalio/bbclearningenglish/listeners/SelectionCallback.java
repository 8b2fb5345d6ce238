/*
 * Two callbacks for list rows: a drag from one position to another, and a swipe at one position.
 */
package com.obsalio.bbclearningenglish.listeners;

/**
 * Receives drag (from one position to another) and swipe (one position) events on list rows.
 */
public interface SelectionCallback {
    void onItemMoved(int start, int end);

    void onItemSwiped(int position);
}
