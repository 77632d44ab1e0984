/*
 * Runs when sign-out is confirmed in the drawer dialog. It signs out through AccountHelper, then
 * rebuilds the drawer list so its rows reflect the new state.
 */
package net.garsatix.days.ui;

import android.content.DialogInterface;

import net.garsatix.days.auth.AccountHelper;

final class SignOutListener implements DialogInterface.OnClickListener {

    final DrawerItemClickListener owner;

    SignOutListener(DrawerItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AccountHelper.signOut(owner.activity);
        owner.activity.updateDrawerList();
    }
}
