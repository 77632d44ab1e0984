package net.garsatix.days.ui;

import android.widget.ListView;

import com.mobeta.android.dslv.SimpleFloatViewManager;

/**
 * Floats a snapshot of the dragged row.
 */
final class DayDragFloatViewListener extends SimpleFloatViewManager {

    DayDragFloatViewListener(DaysListFragment fragment) {
        super((ListView) fragment.getListView());
    }
}
