/*
 * Shows a date picker seeded from a Calendar and reports the chosen date to the hosting
 * DayFormActivity. The date is kept in the fragment arguments, so a recreated dialog opens on the
 * same day.
 */
package net.garsatix.days.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * 날짜 선택창
 */
public final class DatePickerFragment extends DialogFragment {

    public static DatePickerFragment newInstance(Calendar calendar) {
        final DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, the same base DatePickerDialog uses, so no shift is
        // needed.
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");

        // The host is cast to DayFormActivity as the date-set listener, so this fragment may only
        // be shown from that activity.
        return new DatePickerDialog(getActivity(),
                (DayFormActivity) getActivity(), year, month, day);
    }
}
