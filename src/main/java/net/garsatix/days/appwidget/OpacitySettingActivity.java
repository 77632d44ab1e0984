/*
 * Shows an opacity dialog for one widget over an otherwise empty activity, which a widget tap
 * launches. onCreate reads the widget id, loads its WidgetSetting, seeds the seek bar from the
 * saved opacity and shows the dialog. OK saves the new opacity with the existing day id and
 * redraws that widget at once. Cancel, an outside touch and the edit shortcut all dismiss the
 * dialog, and onDismiss then finishes the activity.
 */
package net.garsatix.days.appwidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.garsatix.days.R;
import net.garsatix.days.ui.BaseActivity;
import net.garsatix.days.ui.DayFormActivity;

public class OpacitySettingActivity extends BaseActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener,
        View.OnClickListener {
    private WidgetSetting settings;
    private TextView percentText;
    private SeekBar seekBar;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras this stays INVALID_APPWIDGET_ID, so it throws as well.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            throw new IllegalArgumentException("invaild appwidget_id");
        }
        settings = ExampleAppWidgetConfigure.loadSettings(this, appWidgetId);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.activity_opacity_setting, null);
        percentText = (TextView) layout.findViewById(R.id.percent);
        seekBar = (SeekBar) layout.findViewById(R.id.bar);
        // Progress is the opacity as a percent: a saved 0.5 starts at 50.
        seekBar.setProgress(settings.getOpacityPercent());
        seekBar.setOnSeekBarChangeListener(new OpacitySeekListener(this));
        // Fills the label once here, because the listener is attached after the initial value is
        // set and so never reports it.
        updatePercent();
        View titleView = View.inflate(this, R.layout.dialog_title_opacity_setting, null);
        titleView.findViewById(R.id.edit).setOnClickListener(this);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.opacity)
                .setCustomTitle(titleView)
                .setView(layout)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
        // Touching outside dismisses the dialog, which reaches onDismiss and finishes the
        // activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.show();
        // Taps on the activity's content area outside the dialog also close it.
        findViewById(android.R.id.content).setOnClickListener(this);
    }

    final void updatePercent() {
        int percent = seekBar.getProgress();
        percentText.setText(percent + "%");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // Progress 0 to 100 becomes 0 to 1: 60 gives 0.6.
                settings.opacity = seekBar.getProgress() / 100f;
                // The day id is written back unchanged, because saveSettings always stores both
                // keys.
                ExampleAppWidgetConfigure.saveSettings(settings.context, settings.appWidgetId, settings.dayId, settings.opacity);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(settings.context);
                ExampleAppWidgetProvider.updateAppWidget(settings.context, appWidgetManager, settings.appWidgetId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.content:
                dialog.dismiss();
                break;
                
            case R.id.edit:
                dialog.dismiss();
                // Dismissing finishes this activity, and the edit form then opens for the same
                // day.
                DayFormActivity.start(this, settings.dayId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
