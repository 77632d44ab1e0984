package net.garsatix.days.ui;

/**
 * What the day form asks of its screen.
 */
interface DayFormCallbacks {
	void showDatePicker();

	void setStyleId(int styleId);
}
