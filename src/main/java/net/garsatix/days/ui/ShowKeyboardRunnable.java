/*
 * Asks the input method service to show the soft keyboard for the form's memo field; DayFormView
 * posts it as a delayed task.
 */
package net.garsatix.days.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
	final DayFormView form;

	ShowKeyboardRunnable(DayFormView form) {
		this.form = form;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager)
				form.root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(form.memoEdit, InputMethodManager.SHOW_IMPLICIT);
	}
}
