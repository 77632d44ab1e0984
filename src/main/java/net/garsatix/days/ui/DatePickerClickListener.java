/*
 * Dialog confirm handler: copies the date chosen in the picker view into the activity's day state,
 * then shows that stored date in the form.
 */
package net.garsatix.days.ui;

import android.content.DialogInterface;

final class DatePickerClickListener implements DialogInterface.OnClickListener {
	final DayFormActivity activity;
	final DatePickerDialogView picker;

	DatePickerClickListener(DayFormActivity activity, DatePickerDialogView picker) {
		this.activity = activity;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dayState.date = picker.date;
		activity.formView.setDate(activity.dayState.getDate());
	}
}
