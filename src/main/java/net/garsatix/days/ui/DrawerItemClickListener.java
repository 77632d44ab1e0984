/*
 * Handles taps in the navigation drawer by row position. Row 0 opens the new-day form for a
 * result, row 1 signs out or starts Google account selection, row 2 opens an external web page,
 * row 3 shows feedback, and row 4 opens an online spreadsheet. Row 1 branches three ways. With an
 * account already chosen, it asks to confirm sign-out. If Google Play services are unavailable, it
 * shows the Play error dialog. Otherwise it lists the device's Google accounts, and the choice
 * goes back to MainActivity through AccountChooseListener.
 */
package net.garsatix.days.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import net.garsatix.days.R;
import net.garsatix.days.auth.AccountHelper;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the AccountManager order, so an index from the choice dialog maps back to the same
     * account; with no Google accounts on the device, the dialog has no items.
     */
    private String[] getAccountNames() {
        AccountManager manager = AccountManager.get(activity.getApplicationContext());
        Account[] accounts = manager.getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(activity, DayFormActivity.class);
                // The result comes back to MainActivity's onActivityResult with request code 1.
                activity.startActivityForResult(intent, 1);
                return;
            case 1:
                if (AccountHelper.hasChosenAccount(activity)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.confirm_sign_out_title)
                            .setMessage(R.string.confirm_sign_out_message)
                            .setPositiveButton(R.string.ok, new SignOutListener(this))
                            .setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                    return;
                }
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                if (code != ConnectionResult.SUCCESS) {
                    // The platform dialog is shown through PlayErrorDialogFragment; when no dialog
                    // is returned, the tap ends without any feedback.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, activity, 103);
                    if (dialog != null) {
                        PlayErrorDialogFragment errorDialogFragment = new PlayErrorDialogFragment();
                        errorDialogFragment.setDialog(dialog);
                        errorDialogFragment.show(activity.getSupportFragmentManager(), "play_error");
                    }
                    return;
                }
                final String[] accountNames = getAccountNames();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.choose_google_account)
                        .setItems(accountNames, new AccountChooseListener(this, accountNames));
                builder.create().show();
                return;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/pages/sample-page/000000000000000"));
                activity.startActivity(intent);
                return;
            case 3:
                MainActivity.showFeedback(activity);
                return;
            case 4:
                Intent tran = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/spreadsheet/ccc?key=YOUR_SPREADSHEET_KEY&usp=sharing"));
                // If no handler exists for the view intent, the error is logged and the tap is
                // otherwise ignored.
                try {
                    activity.startActivity(tran);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            default:
                //do nothing
        }
    }
}
