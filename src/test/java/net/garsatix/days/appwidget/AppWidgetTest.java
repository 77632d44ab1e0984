/*
 * Robolectric tests of the home-screen day widget. Each test creates a widget through the shadow
 * AppWidgetManager, configures it by clicking a day in the configure activity's grid, and reads
 * the widget's rendered views back as text. From there the tests cover option changes, the opacity
 * dialog opened by tapping the widget, edits and deletions of the day made in other screens, the
 * provider's enabled, deleted and disabled broadcasts, and the daily update alarm. Work on
 * background threads is awaited with Waits.waitFor.
 */
package net.garsatix.days.appwidget;

import static net.garsatix.days.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import net.garsatix.days.R;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.provider.DaysProviderTest;
import net.garsatix.days.ui.DayFormActivity;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    private Context context;
    private ContentResolver resolver;
    private AppWidgetManager manager;
    /**
     * The shadow creates widgets and returns the view each one currently shows, which is how
     * rendered text is checked.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        manager = AppWidgetManager.getInstance(context);
        widgets = shadowOf(manager);
    }

    /**
     * Builds the intent a widget host would send, with the widget id extra that the activity
     * reads.
     */
    private Intent forWidget(Class<?> activity, int appWidgetId) {
        return new Intent(context, activity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    /** Adds a widget and picks the day at position in the configure screen's grid. */
    private int addWidget(int position) {
        // Creating the widget first gives the configure activity an id to record the chosen day
        // against.
        int appWidgetId = widgets.createWidget(ExampleAppWidgetProvider.class, R.layout.appwidget_item_day);
        ExampleAppWidgetConfigure configure = Robolectric.buildActivity(ExampleAppWidgetConfigure.class,
                forWidget(ExampleAppWidgetConfigure.class, appWidgetId)).setup().get();
        // The configure activity puts DaySelectFragment in android.R.id.content, so the fragment
        // is found by that container id.
        DaySelectFragment fragment = (DaySelectFragment) configure.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        AbsListView grid = fragment.getListView();
        // The grid fills from a loader on another thread, so the test waits until the row at
        // position exists before clicking it.
        waitFor(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        // A completed pick finishes the activity with RESULT_OK and echoes the widget id, which is
        // how a host learns that configuration succeeded.
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(appWidgetId, shadowOf(configure).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return appWidgetId;
    }

    /**
     * Reads the text of one TextView in the widget's latest rendered layout.
     */
    private String shown(int appWidgetId, int viewId) {
        return ((TextView) widgets.getViewFor(appWidgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Sends the broadcast directly to the provider component. The id goes in both as a single
     * extra and as a one-element array, because AppWidgetProvider reads EXTRA_APPWIDGET_IDS for
     * enabled and deleted actions and EXTRA_APPWIDGET_ID with the options bundle for option
     * changes.
     */
    private void sendToProvider(String action, int appWidgetId, Bundle options) {
        Intent intent = new Intent(action).setComponent(new ComponentName(context, ExampleAppWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        context.sendBroadcast(intent);
        // Drains the looper so the broadcast is delivered before the caller asserts.
        waitFor(() -> true);
    }

    @Test
    public void configurePicksADayAndTheWidgetShowsIt() {
        // The fresh database already holds the default day, so "Holiday" is the second row, and
        // buildDayUri(2) below addresses it.
        DaysProviderTest.insertDay(resolver, "Holiday");
        int appWidgetId = widgets.createWidget(ExampleAppWidgetProvider.class, R.layout.appwidget_item_day);
        // A widget with no configured day renders the failed_to_load text.
        assertEquals(context.getString(R.string.failed_to_load), shown(appWidgetId, R.id.memo));

        int configured = addWidget(0);
        assertEquals("Holiday", shown(configured, R.id.memo));
        // Holiday is dated 20200101, which is in the past, so the status label is days_since.
        assertEquals(context.getString(R.string.days_since), shown(configured, R.id.status));
        assertNotNull(((ImageView) widgets.getViewFor(configured).findViewById(R.id.days)).getDrawable());

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        // The new size is stored first; the memo is then changed directly in the provider, so only
        // the OPTIONS_CHANGED re-render can bring "Long holiday" onto the widget.
        manager.updateAppWidgetOptions(configured, options);
        ContentValues values = new ContentValues();
        values.put("day_memo", "Long holiday");
        resolver.update(DayContract.buildDayUri(2), values, null, null);
        sendToProvider(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, configured, options);
        assertEquals("Long holiday", shown(configured, R.id.memo));

        try {
            // Started without a widget id extra, the configure activity throws
            // IllegalArgumentException during setup.
            Robolectric.buildActivity(ExampleAppWidgetConfigure.class).setup();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void opacityDialogSnapsSavesAndOpensTheDay() {
        int appWidgetId = addWidget(0);
        // Tapping the widget's item view starts OpacitySettingActivity with the intent checked
        // next.
        widgets.getViewFor(appWidgetId).findViewById(R.id.item).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpacitySettingActivity.class.getName(), tap.getComponent().getClassName());

        OpacitySettingActivity activity = Robolectric.buildActivity(OpacitySettingActivity.class, tap).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.bar);
        // With nothing saved for this widget, the dialog opens at 100, full opacity.
        assertEquals(100, bar.getProgress());
        bar.setProgress(47);
        // The bar snaps its progress: setting 47 leaves 40, and the label reads "40%".
        assertEquals(40, bar.getProgress());
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.percent)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The positive button stores the value per widget as the fraction 0.4.
        assertEquals(0.4f, new WidgetSetting(context, appWidgetId).opacity, 0.001f);
        assertTrue(activity.isFinishing());

        OpacitySettingActivity again = Robolectric.buildActivity(OpacitySettingActivity.class, tap).setup().get();
        // The edit view opens DayFormActivity for day id 1, the default day picked at grid
        // position 0, and the opacity activity then finishes.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(again).getNextStartedActivity();
        assertEquals(DayFormActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1L, edit.getLongExtra("id", 0));
        waitFor(again::isFinishing);
    }

    @Test
    public void savingDeletingAndRemovingFollowTheDay() {
        Uri uri = DaysProviderTest.insertDay(resolver, "Party");
        int appWidgetId = addWidget(0);

        // DayFormActivity.start only queues an intent, so the test builds the form from that
        // queued intent.
        DayFormActivity.start(context, Long.parseLong(DayContract.getDayId(uri)));
        DayFormActivity form = Robolectric.buildActivity(DayFormActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((TextView) form.findViewById(R.id.memo)).setText("Big party");
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Saving the form re-renders the widget off the main thread, so the test waits for the new
        // memo.
        waitFor(() -> "Big party".equals(shown(appWidgetId, R.id.memo)));

        int other = addWidget(1);
        // Deleting the second widget drops its stored day, and getDayId then returns 0.
        sendToProvider(AppWidgetManager.ACTION_APPWIDGET_DELETED, other, null);
        assertEquals(0, ExampleAppWidgetConfigure.getDayId(context, other));

        net.garsatix.days.ui.MainActivity main = Robolectric.buildActivity(net.garsatix.days.ui.MainActivity.class).setup().get();
        // MainActivity's list fragment is found by the "days_list" tag; its two rows are Party and
        // the default day.
        AbsListView list = ((net.garsatix.days.ui.BaseListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("days_list")).getListView();
        waitFor(() -> list.getChildCount() == 2);
        // A long press reveals the row's options, which contain the delete control.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitFor(() -> list.getChildAt(0).findViewById(R.id.options).isShown());
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting the widget's day makes the widget fall back to failed_to_load and clears its
        // stored day id to 0.
        waitFor(() -> context.getString(R.string.failed_to_load).equals(shown(appWidgetId, R.id.memo)));
        assertEquals(0, ExampleAppWidgetConfigure.getDayId(context, appWidgetId));
    }

    @Test
    public void theMidnightAlarmRendersEveryWidgetAgain() {
        PackageManager packageManager = context.getPackageManager();
        ComponentName receiver = new ComponentName(context, ExampleBroadcastReceiver.class);
        int appWidgetId = addWidget(0);
        // The enabled broadcast turns ExampleBroadcastReceiver on, and the disabled broadcast at
        // the end turns it off.
        sendToProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED, appWidgetId, null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packageManager.getComponentEnabledSetting(receiver));

        ContentValues values = new ContentValues();
        values.put("day_memo", "A new day");
        // The memo is changed in the provider without any broadcast, so only the alarm's re-render
        // can show it.
        resolver.update(DayContract.buildDayUri(1), values, null, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the daily repeating alarm carrying the widget update action is fired.
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY
                    && "net.garsatix.days.ACTION_APPWIDGET_UPDATED".equals(
                            shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        waitFor(() -> "A new day".equals(shown(appWidgetId, R.id.memo)));

        sendToProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED, appWidgetId, null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packageManager.getComponentEnabledSetting(receiver));
    }
}
