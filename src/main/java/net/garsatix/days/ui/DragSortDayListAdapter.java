/*
 * Cursor adapter for the drag-sortable day list, binding each row through a cached holder and
 * tracking at most one selected position. The selected row shows its edit and delete options,
 * which share one ItemClickListener that reads the selection back from this adapter.
 */
package net.garsatix.days.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.text.ParseException;

import net.garsatix.days.auth.DayFormatter;

class DragSortDayListAdapter extends com.mobeta.android.dslv.ResourceDragSortCursorAdapter {
	/**
	 * INVALID_POSITION is negative and means no row is selected; hasSelection tests for zero or
	 * above.
	 */
	int selectedPosition = AbsListView.INVALID_POSITION;
	protected View.OnClickListener clickListener = new ItemClickListener(this);

	public DragSortDayListAdapter(Context context, int layout) {
		super(context, layout, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		// The holder is attached once per new row, so bindView can reuse it when the row is
		// recycled.
		v.setTag(new DragSortDayViewHolder(v));
		return v;
	}

	public final boolean hasSelection() {
		return selectedPosition >= 0;
	}

	public final boolean isSelected(int position) {
		return selectedPosition == position;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		DragSortDayViewHolder holder = (DragSortDayViewHolder) view.getTag();
		String memo = DayCursorUtils.getMemo(cursor);
		Skin skin = Skin.getSkin(DayCursorUtils.getStyleId(cursor));
		boolean notification = DayCursorUtils.isNotificationOn(cursor);
		boolean startOne = DayCursorUtils.isStartOne(cursor);
		// Stays 0 if the day offset can't be parsed, so the row still binds.
		int dayNumber = 0;
		try {
			dayNumber = DayCursorUtils.getDayOffset(cursor);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.daysView.setText(DayFormatter.formatDayNumber(dayNumber, startOne));
		holder.memoView.setText(memo);
		holder.statusView.setText(DayFormatter.getDayLabelRes(dayNumber, startOne));
		holder.memoView.setTextColor(skin.getBackgroundColor());
		holder.statusView.setTextColor(skin.getDaysColor());
		holder.daysView.setTextColor(skin.getMemoColor());
		holder.notificationIcon.setVisibility(notification ? View.VISIBLE : View.GONE);
		holder.root.setBackgroundResource(skin.getSelectorRes());

		int position = cursor.getPosition();
		// Options show only for the selected position, and the shared listener is attached only
		// while they are visible.
		holder.optionsView.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
		if (holder.optionsView.getVisibility() == View.VISIBLE) {
			holder.editButton.setOnClickListener(clickListener);
			holder.deleteButton.setOnClickListener(clickListener);
		}
	}

	public final void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public final int getStyleId(int position) {
		// The position must lie within the current cursor, since the cursor row there is read
		// directly.
		return DayCursorUtils.getStyleId((Cursor) getItem(position));
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		Cursor cursor = (Cursor) getItem(position);
		// Returns 0 instead of reading when the cursor is missing, closed, or before or after its
		// rows.
		if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
			id = DayCursorUtils.getId(cursor);
		}
		return id;
	}
}
