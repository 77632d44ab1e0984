/*
 * Forwards item clicks from an adapter view to the host fragment's onListItemClick.
 */
package net.garsatix.days.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {

    final BaseListFragment host;

    ListItemClickListener(BaseListFragment host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the parent to be an AbsListView, such as a list or a grid.
        host.onListItemClick((AbsListView) parent, view, position, id);
    }
}
