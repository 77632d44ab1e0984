/*
 * Form callbacks that act on the activity's day state: opening a date picker seeded with a copy of
 * the current date, and storing a chosen style index.
 */
package net.garsatix.days.ui;

final class DayFormPresenter implements DayFormCallbacks {
	final DayFormActivity activity;

	DayFormPresenter(DayFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void showDatePicker() {
		DatePickerFragment.newInstance(activity.dayState.getDate()).show(activity.getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void setStyleId(int styleId) {
		activity.dayState.styleId = styleId;
	}
}
