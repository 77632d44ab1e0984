/*
 * Stores each widget's chosen day id and opacity in a private preferences file, keyed by widget
 * id, and hosts the screen where a new widget picks its day. saveSettings, getDayId and
 * clearSettings use the same two keys that WidgetSetting reads, so the key names must stay in step
 * across these places. onCreate reads the widget id from the launching intent, marks the result as
 * cancelled, and adds a DaySelectFragment for that id once. A touch outside the window finishes
 * the screen.
 */
package net.garsatix.days.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import net.garsatix.days.R;
import net.garsatix.days.auth.AndroidVersions;
import net.garsatix.days.ui.BaseActivity;

/**
 * The configuration screen for the {@link ExampleAppWidgetProvider ExampleAppWidgetProvider} AppWidget.
 */
public class ExampleAppWidgetConfigure extends BaseActivity {
    static void saveSettings(Context context, int appWidgetId, long dayId, float opacity) {
        SharedPreferences prefs = context.getSharedPreferences("ExampleAppWidgetProvider", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // For widget 7 the keys are "prefix_7" for the day and "prefix_opacity7" for the opacity.
        editor.putLong("prefix_" + appWidgetId, dayId);
        editor.putFloat("prefix_opacity" + appWidgetId, opacity);
        // commit writes the change before returning, unlike apply.
        editor.commit();
    }

    static WidgetSetting loadSettings(Context context, int appWidgetId) {
        return new WidgetSetting(context, appWidgetId);
    }
    
    static long getDayId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ExampleAppWidgetProvider", Context.MODE_PRIVATE);
        // 0 means no day is configured; renderWidget treats any id below 1 as nothing to show.
        return prefs.getLong("prefix_" + appWidgetId, 0L);
    }

    static void clearSettings(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ExampleAppWidgetProvider", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("prefix_" + appWidgetId);
        editor.remove("prefix_opacity" + appWidgetId);
        editor.commit();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Not-touch-modal together with watch-outside-touch lets touches outside the window reach
        // onTouchEvent as ACTION_OUTSIDE.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        if (AndroidVersions.isHoneycombOrLater()) {
            // On Honeycomb and later the platform also finishes the activity itself on an outside
            // touch.
            setFinishOnTouchOutside(true);
        }
        setTitle(R.string.title_select_day);
        // Stays cancelled until a day is picked, so leaving early tells the host not to place the
        // widget.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras this stays INVALID_APPWIDGET_ID, so it also throws below.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            throw new IllegalArgumentException("invaild appwidget_id");
        }
        FragmentManager fm = getSupportFragmentManager();
        // After a restart the fragment manager restores the existing fragment, so a second one is
        // not added.
        if (fm.findFragmentById(android.R.id.content) == null) {
            Fragment f = DaySelectFragment.newInstance(appWidgetId);
            fm.beginTransaction().add(android.R.id.content, f).commit();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
