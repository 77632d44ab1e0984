package net.garsatix.days.ui;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.mobeta.android.dslv.DragSortListView;

/**
 * The reorder mode: while it lasts the list drags and the adapter ignores taps.
 */
final class DayActionModeCallback implements ActionMode.Callback {

    final DragSortListView listView;
    final DayAdapter adapter;

    DayActionModeCallback(DragSortListView listView, DayAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        adapter.setReorderMode(true);
        adapter.setSelectedPosition(AbsListView.INVALID_POSITION);
        listView.setDragEnabled(true);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.setReorderMode(false);
        listView.setDragEnabled(false);
        adapter.notifyDataSetChanged();
    }
}
