/*
 * Shows the Google Play services error dialog for a stored code on the owning MainErrorListener's
 * activity; it is posted there with runOnUiThread.
 */
package net.garsatix.days.ui;

import com.google.android.gms.common.GooglePlayServicesUtil;

final class PlayServicesErrorRunnable implements Runnable {

    final MainErrorListener owner;
    final int errorCode;

    PlayServicesErrorRunnable(MainErrorListener owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        GooglePlayServicesUtil.getErrorDialog(errorCode, owner.activity,
                102).show();
    }
}
