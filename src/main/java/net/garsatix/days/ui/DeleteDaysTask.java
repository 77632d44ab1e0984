/*
 * Marks days deleted on a background thread by updating their rows, not removing them, and stamps
 * the update time. When at least one row changed it notifies the backup manager and removes the
 * widgets tied to each id; otherwise it shows a failure toast.
 */
package net.garsatix.days.ui;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Calendar;

import net.garsatix.days.R;
import net.garsatix.days.appwidget.ExampleAppWidgetProvider;
import net.garsatix.days.provider.DayContract;

final class DeleteDaysTask extends AsyncTask<Long, Object, Object> {
	private Context context;
	private Long[] ids;

	public DeleteDaysTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Object doInBackground(Long... ids) {
		// Kept for onPostExecute, which runs on the UI thread after this method returns.
		this.ids = ids;
		// Joins the ids into one OR clause, e.g. ids 3 and 7 give _id = 3 OR _id = 7.
		String where = "_id = " + TextUtils.join(" OR _id = ", ids);
		ContentValues values = new ContentValues();
		values.put("day_deleted", true);
		values.put("day_updated_at", Calendar.getInstance().getTimeInMillis());
		return context.getContentResolver().update(DayContract.daysUri, values, where, null);
	}
	
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		Integer num = (Integer) object;
		if (num == null || num <= 0) {
			Toast.makeText(context, R.string.failed_to_request, Toast.LENGTH_SHORT).show();
		} else {
			new BackupManager(context).dataChanged();
			for (Long id : ids) {
				ExampleAppWidgetProvider.deleteByDayId(context, id);
			}
		}
	}
}
