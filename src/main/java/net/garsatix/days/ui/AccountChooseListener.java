/*
 * Turns a tap in the account-picking dialog into an account selection on the main activity.
 */
package net.garsatix.days.ui;

import android.content.DialogInterface;

final class AccountChooseListener implements DialogInterface.OnClickListener {

    final DrawerItemClickListener owner;
    final String[] accounts;

    AccountChooseListener(DrawerItemClickListener owner, String[] accounts) {
        this.owner = owner;
        this.accounts = accounts;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes the same array that was given to setItems, so the tapped row maps back to
        // its account name.
        owner.activity.selectAccount(accounts[which]);
    }
}
