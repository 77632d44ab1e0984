/*
 * Process-wide holder for whether lists show as a grid. The value is read once from the default
 * shared preferences and written back on each toggle.
 */
package net.garsatix.days.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.garsatix.days.DaysApplication;

final class GridViewPreference {

    /**
     * Must stay above INSTANCE: static fields initialise in order, and the instance initialiser
     * below reads prefs.
     */
    private static final SharedPreferences prefs
            = PreferenceManager.getDefaultSharedPreferences(DaysApplication.getContext());
    private static final GridViewPreference INSTANCE = new GridViewPreference();

    private boolean isGridView = prefs.getBoolean("is_grid_view_type", true);

    private GridViewPreference() {
    }

    public static GridViewPreference getInstance() {
        return INSTANCE;
    }

    public final boolean isGridView() {
        return isGridView;
    }

    public final void toggleGridView() {
        isGridView = !isGridView;
        // apply writes asynchronously, but the cached field is already updated for readers.
        prefs.edit().putBoolean("is_grid_view_type", isGridView).apply();
    }
}
