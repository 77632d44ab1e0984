/*
 * Caches the child views of one day row, so the list adapter can rebind a recycled row without
 * looking each view up again.
 */
package net.garsatix.days.ui;

import android.view.View;
import android.widget.TextView;

import net.garsatix.days.R;

final class DayItemHolder {

    View itemView;
    TextView memoView;
    TextView daysView;
    TextView statusView;
    View optionsView;
    View notificationIconView;

    View editView;
    View deleteView;

    /**
     * Set by DayListAdapter on every bind to the cursor position that the row now shows.
     */
    int position;

    public DayItemHolder(View view) {
        itemView = view.findViewById(R.id.item);
        memoView = (TextView) view.findViewById(R.id.memo);
        daysView = (TextView) view.findViewById(R.id.days);
        statusView = (TextView) view.findViewById(R.id.status);
        optionsView = view.findViewById(R.id.options);
        // Edit and delete are looked up inside the options panel, which the adapter shows only for
        // the selected row.
        editView = optionsView.findViewById(R.id.edit);
        deleteView = optionsView.findViewById(R.id.delete);
        notificationIconView = view.findViewById(R.id.notificationIcon);
    }
}
