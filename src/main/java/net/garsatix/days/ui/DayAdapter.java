package net.garsatix.days.ui;

import android.content.Context;
import android.database.Cursor;

import net.garsatix.days.R;

/**
 * The days as list rows. In reorder mode a dropped row takes the sequence of the row it landed on,
 * and DaySequenceTask saves the move.
 */
final class DayAdapter extends DragSortDayListAdapter {

    private final Context context;
    private boolean reorderMode;

    DayAdapter(Context context) {
        super(context, R.layout.list_item_day);
        this.context = context;
    }

    boolean isReorderMode() {
        return reorderMode;
    }

    void setReorderMode(boolean reorderMode) {
        this.reorderMode = reorderMode;
    }

    @Override
    public void drop(int from, int to) {
        Cursor cursor = (Cursor) getItem(from);
        long dayId = DayCursorUtils.getId(cursor);
        int preSequence = DayCursorUtils.getSequence(cursor);
        int sequence = DayCursorUtils.getSequence((Cursor) getItem(to));
        super.drop(from, to);
        if (from != to) {
            new DaySequenceTask(context, dayId, preSequence, sequence).execute();
        }
    }
}
