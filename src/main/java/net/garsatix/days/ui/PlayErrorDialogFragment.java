/*
 * Wraps a prebuilt dialog in a DialogFragment so it can be shown through a fragment manager.
 */
package net.garsatix.days.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class PlayErrorDialogFragment extends DialogFragment {

    private Dialog dialog = null;

    /**
     * Call this before show, because onCreateDialog returns whatever is stored here.
     */
    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
