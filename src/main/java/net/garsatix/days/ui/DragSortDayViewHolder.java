/*
 * Looks up a day row's views once so the adapter can bind them without repeated searches; the edit
 * and delete buttons are found inside the options container.
 */
package net.garsatix.days.ui;

import android.view.View;
import android.widget.TextView;

import net.garsatix.days.R;

/**
 * Cached row views for DragSortDayListAdapter.
 */
final class DragSortDayViewHolder {
	TextView memoView;
	TextView daysView;
	TextView statusView;
	View root;
	View optionsView;
	View editButton;
	View deleteButton;
	View notificationIcon;

	public DragSortDayViewHolder(View view) {
		root = view.findViewById(R.id.item);
		memoView = (TextView) view.findViewById(R.id.memo);
		daysView = (TextView) view.findViewById(R.id.days);
		statusView = (TextView) view.findViewById(R.id.status);
		optionsView = view.findViewById(R.id.options);
		// Both buttons are looked up inside optionsView, so the row layout must nest them in that
		// container.
		editButton = optionsView.findViewById(R.id.edit);
		deleteButton = optionsView.findViewById(R.id.delete);
		notificationIcon = view.findViewById(R.id.notificationIcon);
	}
}
