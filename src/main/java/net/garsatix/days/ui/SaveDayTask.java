/*
 * Writes a DayData to the day provider on a background thread: an existing id is updated at its
 * own URI, otherwise a new row is inserted. A null result shows a failure toast; any other result
 * tells the backup manager that data changed.
 */
package net.garsatix.days.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import net.garsatix.days.R;
import net.garsatix.days.appwidget.ExampleAppWidgetProvider;
import net.garsatix.days.provider.DayContract;

final class SaveDayTask extends AsyncTask<Object, Object, Object> {
	private Activity activity;
	private DayData dayData;

	public SaveDayTask(Activity activity, DayData dayData) {
		this.activity = activity;
		this.dayData = dayData;
	}
	
	@Override
	protected Object doInBackground(Object... object) {
		ContentValues values = dayData.toContentValues();
		Uri uri = null;
		if (dayData.hasId()) {
			uri = DayContract.buildDayUri(dayData.id);
			int affected = activity.getContentResolver().update(uri, values, null, null);
			if (affected > 0) {
				// Widgets tied to this day are refreshed only after an update that changed a row.
				ExampleAppWidgetProvider.updateByDayId(activity, dayData.id);
			} else {
				// A zero row count becomes null, so onPostExecute reports failure.
				uri = null;
			}
		} else {
			uri = activity.getContentResolver().insert(DayContract.daysUri, values);
		}
		return uri;
	}
	
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		Uri response = (Uri) object;
		if (response == null) {
			Toast.makeText(activity, R.string.failed_to_request, Toast.LENGTH_SHORT).show();
		} else {
			new BackupManager(activity).dataChanged();
		}
	}
}
