package net.garsatix.days.ui;

import android.database.ContentObserver;
import android.support.v4.content.Loader;

/**
 * Reloads the days list (loader 0) when the days table changes.
 */
final class DayContentObserver extends ContentObserver {

    final DaysListFragment fragment;

    DayContentObserver(DaysListFragment fragment, android.os.Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (fragment.getActivity() != null) {
            Loader loader = fragment.getLoaderManager().getLoader(0);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    }
}
