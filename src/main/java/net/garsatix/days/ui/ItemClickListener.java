/*
 * Handles the edit and delete buttons of the selected day row, using the adapter's selected
 * position to find the day id.
 */
package net.garsatix.days.ui;

import android.view.View;
import android.widget.AbsListView;

import net.garsatix.days.R;

final class ItemClickListener implements View.OnClickListener {
	final DragSortDayListAdapter adapter;

	ItemClickListener(DragSortDayListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = adapter.selectedPosition;
		// Does nothing when no row is selected.
		if (position >= 0) {
			long id = adapter.getItemId(position);
			switch(v.getId()) {
			case R.id.edit:
				DayFormActivity.start(v.getContext(), id);
				// The selection is cleared half a second after the editor opens, through
				// ResetSelectionRunnable.
				v.postDelayed(new ResetSelectionRunnable(this), 500);
				if (v.getContext() instanceof EventTracker) {
					((EventTracker) v.getContext()).trackEvent(UiCategory.ui_action.toString(), UiEventType.button_click.toString(), UiElement.day_edit.toString(), (long) position);
				}
				break;
			case R.id.delete:
				// The delete runs asynchronously, and the selection is dropped right away; the
				// event value is the row position.
				new DeleteDaysTask(v.getContext()).execute(id);
				adapter.setSelectedPosition(AbsListView.INVALID_POSITION);
				if (v.getContext() instanceof EventTracker) {
					((EventTracker) v.getContext()).trackEvent(UiCategory.ui_action.toString(), UiEventType.button_click.toString(), UiElement.day_delete.toString(), (long) position);
				}
				break;
			}
		}
	}
}
