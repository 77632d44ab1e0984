package net.garsatix.days.ui;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Scrolls slowly near the middle of the drag-scroll zone and jumps at its very edge.
 */
final class DayDragSpeedListener implements DragSortListView.DragScrollProfile {

    final DaysListFragment fragment;

    DayDragSpeedListener(DaysListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public float getSpeed(float w, long t) {
        if (w > 0.8f) {
            return fragment.dayAdapter.getCount() / 0.001f;
        }
        return 10.0f * w;
    }
}
