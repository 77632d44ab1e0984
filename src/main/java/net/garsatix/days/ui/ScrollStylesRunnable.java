/*
 * Deferred scroll of the form's style row to a horizontal offset computed by DayFormView.
 */
package net.garsatix.days.ui;

final class ScrollStylesRunnable implements Runnable {
	final DayFormView form;
	final int scrollX;
	
	ScrollStylesRunnable(DayFormView form, int scrollX) {
		this.form = form;
		this.scrollX = scrollX;
	}
	
	@Override
	public void run() {
		form.stylesScroll.scrollTo(scrollX, 0);
	}
}
