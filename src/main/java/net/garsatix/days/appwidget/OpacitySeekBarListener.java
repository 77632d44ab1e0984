/*
 * Keeps the day adapter's alpha in step with the opacity seek bar, with progress rounded down to a
 * multiple of ten.
 */
package net.garsatix.days.appwidget;

import android.widget.SeekBar;

final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final DaySelectFragment fragment; 
	
	OpacitySeekBarListener(DaySelectFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Snap the progress to steps of 10
		seekBar.setProgress(progress / 10 * 10);
		// For example, progress 47 is set back to 40, which gives alpha 0.4, and the adapter is
		// then told to redraw.
		fragment.dayAdapter.setAlpha(seekBar.getProgress() / 100f);
        fragment.dayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
