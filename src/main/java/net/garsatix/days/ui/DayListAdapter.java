/*
 * Binds day rows from a cursor into list items. newView inflates the row, attaches a DayItemHolder
 * as its tag and sets the drag listener. bindView then fills that holder from DayCursorUtils,
 * colours it from the row's Skin, and shows the edit and delete options only on the row at
 * selectedPosition. No cursor is given at construction, so the list stays empty until one is set.
 */
package net.garsatix.days.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.text.ParseException;

import net.garsatix.days.auth.DayFormatter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class DayListAdapter extends ResourceCursorAdapter {

    /**
     * INVALID_POSITION means no row shows its options.
     */
    private int selectedPosition = AbsListView.INVALID_POSITION;
    private View.OnDragListener dragListener;
    private View.OnClickListener clickListener;

    protected DayListAdapter(Context context, int layout) {
        super(context, layout, null);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        final DayItemHolder holder = (DayItemHolder) view.getTag();

        final String memo = DayCursorUtils.getMemo(cursor);
        final int styleId = DayCursorUtils.getStyleId(cursor);
        final Skin skin = Skin.getSkin(styleId);
        final boolean notification = DayCursorUtils.isNotificationOn(cursor);
        final boolean startOne = DayCursorUtils.isStartOne(cursor);
        int dayOffset = 0;
        try {
            dayOffset = DayCursorUtils.getDayOffset(cursor);
        } catch (ParseException e) {
            // A date that does not parse leaves the offset at 0, so the row is still bound instead
            // of the whole bind failing.
            e.printStackTrace();
        }

        holder.daysView.setText(DayFormatter.formatDayNumber(dayOffset, startOne));
        holder.memoView.setText(memo);
        holder.statusView.setText(DayFormatter.getDayLabelRes(dayOffset, startOne));

        holder.memoView.setTextColor(skin.getBackgroundColor());
        holder.statusView.setTextColor(skin.getDaysColor());
        holder.daysView.setTextColor(skin.getMemoColor());

        holder.position = cursor.getPosition();
        holder.notificationIconView.setVisibility(notification ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundResource(skin.getSelectorRes());

        boolean isSelected = selectedPosition == cursor.getPosition();
        holder.optionsView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // Click listeners are attached only while the options are visible; a recycled row keeps
        // whatever listeners it had before.
        if (holder.optionsView.getVisibility() == View.VISIBLE) {
            holder.editView.setOnClickListener(clickListener);
            holder.deleteView.setOnClickListener(clickListener);
        }
    }

    @Override
    public final long getItemId(int position) {
        final Cursor cursor = (Cursor) getItem(position);
        // Returns 0 for a missing, closed or exhausted cursor; otherwise returns the row's _ID
        // column.
        return cursor == null || cursor.isClosed() || cursor.isAfterLast() ?
                0 : DayCursorUtils.getId(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // bindView reads this tag back, so a row view inflated anywhere else would have no holder.
        view.setTag(new DayItemHolder(view));
        view.setOnDragListener(dragListener);
        return view;
    }
}
