/*
 * Forwards RecyclerView touch gestures to a SelectionCallback. A long-press drag moves a row up or
 * down, a swipe to either side dismisses it, and each result reaches the listener as adapter
 * positions.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.obsalio.bbclearningenglish.listeners.SelectionCallback;

/**
 * Class that handles all pre-defined callbacks in relation to touch interaction.
 *
 */
public final class ItemTouchCallback extends ItemTouchHelper.Callback {

	private final SelectionCallback listener;

	/**
	 * Create new instance and assign target {@link SelectionCallback}.
	 *
	 * @param listener to send touch events to
	 */
	public ItemTouchCallback(SelectionCallback listener) {
		this.listener = listener;
	}

	@Override public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override public boolean isItemViewSwipeEnabled() {
		return true;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
			RecyclerView.ViewHolder target) {
		// Both positions are read while the drag is under way. Returning true tells
		// ItemTouchHelper the move took place, so the listener has to have reordered its data to
		// match.
		listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		listener.onItemSwiped(viewHolder.getAdapterPosition());
	}
}
