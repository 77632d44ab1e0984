/*
 * Clears the adapter's selected row and notifies it, so the rows bind again and the options panel
 * is hidden.
 */
package net.garsatix.days.ui;

import android.widget.AbsListView;

final class ResetSelectionRunnable implements Runnable {
	final ItemClickListener listener;

	ResetSelectionRunnable(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.adapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		listener.adapter.notifyDataSetChanged();
	}
}
