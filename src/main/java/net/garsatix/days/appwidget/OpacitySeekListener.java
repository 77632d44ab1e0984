/*
 * Passes seek bar changes in the opacity dialog to OpacitySettingActivity, snapping progress down
 * to a multiple of ten before the shown percent is refreshed.
 */
package net.garsatix.days.appwidget;

import android.widget.SeekBar;

final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final OpacitySettingActivity activity;

    OpacitySeekListener(OpacitySettingActivity activity) {
        this.activity = activity;
    }
    
    // Snaps the progress to steps of ten percent
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division rounds down, so 47 becomes 40.
        int percent = progress / 10 * 10;
        seekBar.setProgress(percent);
        activity.updatePercent();
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        
    }
}
