/*
 * Caches the skin, memo, day-count, status and check-mark views of a grid cell once, so
 * DayCursorAdapter can rebind the cell without looking them up again.
 */
package net.garsatix.days.appwidget;

import android.view.View;
import android.widget.TextView;

import net.garsatix.days.R;

final class DayViewHolder {
    View skin;
    TextView memo;
    TextView days;
    TextView status;
    View checked;

    public DayViewHolder(View layout) {
        skin = layout.findViewById(R.id.skin);
        memo = (TextView) layout.findViewById(R.id.memo);
        days = (TextView) layout.findViewById(R.id.days);
        status = (TextView) layout.findViewById(R.id.status);
        checked = layout.findViewById(R.id.checked);
    }
}
