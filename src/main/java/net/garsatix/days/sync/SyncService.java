/*
 * Bound service that hands the sync framework one process-wide DaysSyncAdapter, created under a
 * lock in onCreate so that concurrent service creation still builds only one.
 */
package net.garsatix.days.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
  private static final Object lock = new Object();
  private static DaysSyncAdapter syncAdapter = null;

  @Override
  public IBinder onBind(Intent intent) {
      return syncAdapter.getSyncAdapterBinder();
  }

  @Override
  public void onCreate() {
      synchronized (lock) {
          if (syncAdapter == null) {
              syncAdapter = new DaysSyncAdapter(getApplicationContext());
          }
      }
  }
}
