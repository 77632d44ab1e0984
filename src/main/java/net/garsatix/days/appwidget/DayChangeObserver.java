/*
 * Forces a reload of the fragment's loader with id 0 whenever the observed content changes, and
 * does nothing while the fragment has no activity or that loader has not been created yet.
 */
package net.garsatix.days.appwidget;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.Loader;

final class DayChangeObserver extends ContentObserver {

	final DaySelectFragment fragment;
	
	DayChangeObserver(DaySelectFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		final Activity activity = fragment.getActivity();
		if (activity != null) {
			final Loader<Cursor> loader =
					fragment.getLoaderManager().getLoader(0);
			if (loader != null) {
				loader.forceLoad();
			}
		}
	}
}
