/*
 * Writes a day's new and previous list order to the content provider off the main thread. It shows
 * a failure toast when no row was changed.
 */
package net.garsatix.days.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.garsatix.days.R;
import net.garsatix.days.provider.DayContract;

final class DaySequenceTask extends AsyncTask {

    private Context context;
    private long dayId;
    private int preSequence;
    private int sequence;

    public DaySequenceTask(Context context, long dayId, int preSequence, int sequence) {
        this.context = context;
        this.dayId = dayId;
        this.preSequence = preSequence;
        this.sequence = sequence;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ContentValues values = new ContentValues();
        values.put("day_sequence", sequence);
        values.put("day_pre_sequence", preSequence);
        // Returns the number of rows updated, boxed as Object because the task is untyped. No
        // selection is given, since the URI names the one day.
        return context.getContentResolver().update(DayContract.buildDayUri(dayId), values, null, null);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Integer updated = (Integer) o;
        super.onPostExecute(updated);
        // A count of 0 means the day's URI matched nothing.
        if (updated == null || updated <= 0) {
            Toast.makeText(context, R.string.failed_to_request, Toast.LENGTH_SHORT).show();
        }
    }

}
