/*
 * Runnable that tells the host fragment's list view it has a focusable view available.
 */
package net.garsatix.days.ui;

final class FocusRunnable implements Runnable {

    final BaseListFragment host;

    FocusRunnable(BaseListFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.listView.focusableViewAvailable(host.listView);
    }
}
