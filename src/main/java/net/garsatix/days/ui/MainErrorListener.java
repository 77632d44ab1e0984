/*
 * Receives authentication callbacks for MainActivity. Failure calls MainActivity.showFailure, and
 * success only logs the account name. Progress posts a Play services error dialog to the UI
 * thread.
 */
package net.garsatix.days.ui;

import android.util.Log;

import net.garsatix.days.auth.AuthCallback;

final class MainErrorListener implements AuthCallback {

    final MainActivity activity;

    MainErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String accountName) {
        Log.w("LOG", "Encountered unrecoverable exception: " + accountName);
    }

    @Override
    public final void onFailure() {
        MainActivity.showFailure(activity);
    }

    @Override
    public final void onProgress(int progress) {
        activity.runOnUiThread(new PlayServicesErrorRunnable(this, progress));
    }
}
