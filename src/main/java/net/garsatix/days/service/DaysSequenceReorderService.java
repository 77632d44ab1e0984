/*
 * Background service that finds the first repeated day_sequence value among saved days and
 * renumbers every later row so the sequences count up without repeats. Rows are read in sequence
 * order, with creation time breaking ties. The updates are sent together in one applyBatch call,
 * and failures are only printed.
 */
package net.garsatix.days.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Calendar;

import net.garsatix.days.TraceLog;
import net.garsatix.days.provider.DayContract;

public class DaysSequenceReorderService extends IntentService {

  public DaysSequenceReorderService() {
    super("DaysSequenceReorderService");
  }

  public static void reorderSequences(Context context) {
    TraceLog.verbose("start");

    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(DayContract.daysUri,
          new String[] {"_id", "day_sequence"},
          "day_sequence", null,
          "day_sequence ASC, day_created_at ASC");
      int prev = Integer.MIN_VALUE;
      // With sequences 1, 2, 3, 3, 4 the scan stops at the second 3 with prev 3 and steps back
      // onto the first 3. A scan that finds no repeat ends after the last row, and the method
      // returns before logging "end".
      while (cursor.moveToNext()) {
        int current = cursor.getInt(1);
        if (prev == current) {
          cursor.moveToPrevious();
          break;
        }
        prev = current;
      }
      if (cursor.isAfterLast()) {
        TraceLog.debug("no duplicated sequences");
        return;
      } else {
        TraceLog.debug("duplicated sequence start position: " + prev);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        long updatedAt = Calendar.getInstance().getTimeInMillis();
        // Continuing the example, the second 3 becomes 4 and the old 4 becomes 5. All changed rows
        // share one updatedAt timestamp.
        for (int i = prev + 1; cursor.moveToNext(); i++) {
          long id = cursor.getLong(0);
          Uri uri = DayContract.buildDayUri(id);
          ContentProviderOperation.Builder operation = ContentProviderOperation.newUpdate(uri);
          operation.withValue("day_sequence", i);
          operation.withValue("day_updated_at", updatedAt);
          operations.add(operation.build());
        }

        try {
          context.getContentResolver().applyBatch("net.garsatix.days", operations);
        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (OperationApplicationException e) {
          e.printStackTrace();
        }
      }
    } finally {
      if (cursor != null) cursor.close();
    }

    TraceLog.verbose("end");
  }

  public static void startReorder(Context context) {
    context.startService(new Intent(context, DaysSequenceReorderService.class));
  }

  @Override protected void onHandleIntent(Intent intent) {
    reorderSequences(getApplicationContext());
  }

}
