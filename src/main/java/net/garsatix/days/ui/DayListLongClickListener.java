package net.garsatix.days.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press selects a row, except in reorder mode, where it belongs to the drag.
 */
final class DayListLongClickListener implements AdapterView.OnItemLongClickListener {

    final DaysListFragment fragment;

    DayListLongClickListener(DaysListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (((DayAdapter) fragment.dayAdapter).isReorderMode()) {
            return false;
        }
        return fragment.onItemLongClick(parent, view, position, id);
    }
}
