/*
 * Sync entry point that defers to the account the user chose. With no chosen account it marks the
 * given account unsyncable and turns off automatic sync for the authority, so it is not scheduled
 * again.
 */
package net.garsatix.days.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import net.garsatix.days.auth.AccountHelper;

public final class DaysSyncAdapter extends AbstractThreadedSyncAdapter {

  private Context context;

  public DaysSyncAdapter(Context context) {
    super(context, false);
    this.context = context;
  }

  @Override
  public final void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    if (!AccountHelper.hasChosenAccount(context)) {
      ContentResolver.setIsSyncable(account, "net.garsatix.days", 0);
      ContentResolver.setSyncAutomatically(account, "net.garsatix.days", false);
    } else {
      // Syncing always uses the chosen account from AccountHelper, not the account the framework
      // passed in.
      Account chosenAccount = AccountHelper.getAccount(context);
      DriveSyncAdapter driveSyncAdapter =
          new DriveSyncAdapter(context, provider, chosenAccount);

      driveSyncAdapter.sync();
    }
  }
}
