/*
 * Reacts to the offset wheel: reads the selected label, adds that many days to the fixed base
 * date, shows the result and stores it as the dialog's date.
 */
package net.garsatix.days.ui;

import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

final class DayOffsetChangeListener implements NumberPicker.OnValueChangeListener {
	final DatePickerDialogView owner;
	final Date baseDate;
	final TextView dateView;

	DayOffsetChangeListener(DatePickerDialogView owner, Date baseDate, TextView dateView) {
		this.owner = owner;
		this.baseDate = baseDate;
		this.dateView = dateView;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		String day = picker.getDisplayedValues()[newVal];
		int num = 0;
		try {
			num = Integer.parseInt(day);
		} catch(NumberFormatException e) {
			// A label that isn't a number leaves the text and the stored date as they were.
			return;
		}
		Calendar date = Calendar.getInstance();
		// Always offsets from the base date, not the last result, so picking -50 and then 100
		// gives base plus 100.
		date.setTime(baseDate);
		date.add(Calendar.DATE, num);
		String text = DateFormat.getDateInstance().format(date.getTime());
		dateView.setText(text);

		owner.date = date;
	}
}
