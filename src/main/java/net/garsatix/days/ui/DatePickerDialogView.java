/*
 * Builds the add-days dialog content: a label with the starting date and a number wheel of fixed
 * day offsets. DayOffsetChangeListener writes each new result back into the date field, which
 * DatePickerClickListener reads when the dialog is confirmed.
 */
package net.garsatix.days.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.garsatix.days.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class DatePickerDialogView {
	View view;
	Calendar date;
	
	public DatePickerDialogView(LayoutInflater inflater, Calendar date) {
		view = inflater.inflate(R.layout.add_days, null);
		TextView dateText = (TextView) view.findViewById(R.id.date);
		NumberPicker picker = (NumberPicker) view.findViewById(R.id.days);
		
		// The wheel index maps to these labels; index 0 is a zero offset, so the starting
		// selection leaves the date unchanged.
		String[] offsets = new String[]{"0", "-50", "-100", "-500", "-1000", "1000", "500", "100", "50"};
		picker.setDisplayedValues(offsets);
		picker.setWrapSelectorWheel(false);
		picker.setMaxValue(offsets.length - 1);
		picker.setMinValue(0);

		dateText.setText(DateFormat.getDateInstance().format(date.getTime()));

		Date baseDate = date.getTime();
		// Shared with the change listener, which replaces it on each wheel move; baseDate stays
		// fixed as the starting point.
		this.date = date;
		picker.setOnValueChangedListener(new DayOffsetChangeListener(this, baseDate, dateText));
	}
}
