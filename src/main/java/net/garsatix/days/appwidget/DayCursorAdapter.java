/*
 * Binds rows of a day cursor into cells of a grid that has one checked item. newView inflates the
 * cell layout and stores a DayViewHolder as its tag. bindView fills that holder with the memo, the
 * formatted day count, its label and the skin's colors and background. getView shows the check
 * mark only on the grid's checked position. The adapter starts with no cursor and registers a
 * content observer, so a cursor must be swapped in before any rows appear.
 */
package net.garsatix.days.appwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.text.ParseException;

import net.garsatix.days.R;
import net.garsatix.days.auth.AndroidVersions;
import net.garsatix.days.auth.DayFormatter;
import net.garsatix.days.ui.DayCursorUtils;
import net.garsatix.days.ui.Skin;
import net.garsatix.days.widget.GridViewCompat;

final class DayCursorAdapter extends ResourceCursorAdapter {
    /**
     * Opacity applied to each cell's skin on its next bindView call; changing it does not rebind
     * cells already on screen.
     */
    private float alpha = 1f;

    public DayCursorAdapter(Context context) {
        super(context, R.layout.grid_item_day2, null, FLAG_REGISTER_CONTENT_OBSERVER);
    }
    
    public final float getAlpha() {
        return alpha;
    }
    
    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        DayViewHolder holder = (DayViewHolder) view.getTag();
        
        String memo = DayCursorUtils.getMemo(cursor);
        Skin skin = Skin.getSkin(DayCursorUtils.getStyleId(cursor));
        boolean countToday = DayCursorUtils.isStartOne(cursor);
        int day;
        // A date that fails to parse is shown as offset 0 rather than failing the whole bind.
        try {
            day = DayCursorUtils.getDayOffset(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
            day = 0;
        }

        holder.days.setText(DayFormatter.formatDayNumber(day, countToday));
        holder.memo.setText(memo);
        holder.status.setText(DayFormatter.getDayLabelRes(day, countToday));
        holder.memo.setTextColor(skin.getBackgroundColor());
        holder.status.setTextColor(skin.getDaysColor());
        holder.days.setTextColor(skin.getMemoColor());
        holder.skin.setBackgroundResource(skin.getSelectorRes());
        
        // View.setAlpha exists only from Honeycomb; older releases get the same fixed opacity from
        // an animation that starts and ends at alpha, lasts zero time and keeps its end state.
        if (AndroidVersions.isHoneycombOrLater()) {
            holder.skin.setAlpha(alpha);
        } else {
            Animation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            holder.skin.startAnimation(animation);
        }
    }
    
    @Override
    public final long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // Returns 0 rather than reading a cursor that is missing, closed or not positioned on a
        // row.
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast() || cursor.isClosed()) {
            return 0;
        }
        return DayCursorUtils.getId(cursor);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        DayViewHolder holder = (DayViewHolder) view.getTag();
        // Views not created through newView carry no holder and are returned unchanged.
        if (holder != null) {
            // The cast requires the adapter to be attached to a GridViewCompat; its single checked
            // position decides which cell shows the check mark.
            int checkedPosition = ((GridViewCompat) parent).getCheckedItemPosition();
            boolean checked = position == checkedPosition;
            holder.checked.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new DayViewHolder(view));
        return view;
    }

}
