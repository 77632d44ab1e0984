/*
 * Robolectric tests for the day form screen. They cover creating a day from the main screen's
 * drawer, rejecting a blank memo, loading and resaving an existing row, picking a date and jumping
 * by days, choosing a style from the strip or the grid screen, and keeping input across
 * recreation. Each test builds the activity from an intent, changes widgets or clicks menu items
 * through shadows, and then checks the activity's dayState, the shown views and the rows read back
 * through the content resolver. waitFor polls a condition so saves and list loads can finish
 * before the assertions run. The cancel test expects the resolver to start with exactly one day.
 */
package net.garsatix.days.ui;

import static net.garsatix.days.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import net.garsatix.days.R;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.provider.DaysProviderTest;

@RunWith(RobolectricTestRunner.class)
public class DayFormActivityTest {

    /**
     * Set in setUp before every test; the helpers query through resolver.
     */
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * The "id" extra is added only for a positive id, so form(0) opens an empty new-day form.
     * setup() drives the activity through its lifecycle to a resumed, visible state.
     */
    private ActivityController<DayFormActivity> form(long id) {
        Intent intent = new Intent(context, DayFormActivity.class);
        if (id > 0) {
            intent.putExtra("id", id);
        }
        return Robolectric.buildActivity(DayFormActivity.class, intent).setup();
    }

    /**
     * Counts every row behind daysUri with no selection, so rows flagged as deleted in a column
     * would still count. The cursor is closed here, so callers get only the number.
     */
    private int dayCount() {
        Cursor c = resolver.query(DayContract.daysUri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns the index of the style child whose checked marker is visible, or -1 if none is. The
     * assertEquals inside the loop fails the test if a second marker is visible, so this also
     * asserts that at most one style is marked.
     */
    private static int checkedStyle(DayFormActivity activity) {
        LinearLayout styles = (LinearLayout) activity.findViewById(R.id.styles);
        int checked = -1;
        for (int i = 0; i < styles.getChildCount(); i++) {
            if (styles.getChildAt(i).findViewById(R.id.checked).getVisibility() == View.VISIBLE) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }

    private static String shownDate(DayFormActivity activity) {
        return ((TextView) activity.findViewById(R.id.date)).getText().toString();
    }

    /**
     * Formats only the date part, so the time left in a Calendar from getInstance() does not
     * affect comparisons with the shown date text.
     */
    private static String format(Calendar date) {
        return DateFormat.getDateInstance().format(date.getTime());
    }

    @Test
    public void addADayFromTheDrawerAndSaveIt() {
        // Drawer row 0 starts the form for a result; the test takes that real intent instead of
        // building one, so it runs exactly what the main screen sends.
        MainActivityTest.useGrid(true);
        MainActivity main = MainActivityTest.start();
        android.widget.ListView rows = (android.widget.ListView) main.findViewById(R.id.left_drawer);
        rows.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DayFormActivity activity = Robolectric.buildActivity(DayFormActivity.class, intent).setup().get();

        // A new day defaults to today and to the style held in dayState, and the soft keyboard is
        // expected to open on its own.
        assertEquals(format(Calendar.getInstance()), shownDate(activity));
        assertEquals(activity.dayState.styleId, checkedStyle(activity));
        waitFor(() -> shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        ((EditText) activity.findViewById(R.id.memo)).setText("  Trip  ");
        ((CheckBox) activity.findViewById(R.id.notification)).setChecked(true);
        // The memo is padded with spaces; the later query for exactly "Trip" shows the memo is
        // trimmed before it is stored.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 2 is the starting row plus the new one.
        waitFor(() -> dayCount() == 2);
        Cursor c = resolver.query(DayContract.daysUri, DayCursorUtils.getColumns(), "day_memo = ?",
                new String[] {"Trip"}, null);
        assertTrue(c.moveToFirst());
        assertTrue(DayCursorUtils.isNotificationOn(c));
        assertEquals(activity.dayState.styleId, DayCursorUtils.getStyleId(c));
        c.close();
        // The new day is listed above the starting row, and its style and notification flag were
        // stored as set in the form.
        assertEquals("Trip,Days started,", MainActivityTest.shownMemos(main, 2));
    }

    @Test
    public void cancelAndAnEmptyMemoWriteNothing() {
        // A memo of only spaces counts as empty. Save leaves the activity open, validate() reports
        // MEMO_REQUIRED, and an animation is set on the memo field.
        DayFormActivity activity = form(0).get();
        ((EditText) activity.findViewById(R.id.memo)).setText("   ");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertFalse(activity.isFinishing());
        assertEquals(ValidationError.MEMO_REQUIRED, activity.validate());
        assertNotNull(activity.findViewById(R.id.memo).getAnimation());

        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertTrue(activity.isFinishing());
        waitFor(() -> true);
        // Cancel finishes the form, and the count stays at 1, the starting row only.
        assertEquals(1, dayCount());
    }

    @Test
    public void editLoadsTheDayAndSavesTheSameRow() {
        // The inserted row is given style 5 and both flags so the form can be checked for loading
        // each field.
        Uri uri = DaysProviderTest.insertDay(resolver, "Exam");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("day_style_id", 5);
        values.put("day_notifition", 1);
        values.put("day_start_one", 1);
        resolver.update(uri, values, null, null);
        long id = Long.parseLong(DayContract.getDayId(uri));

        // Goes through the static start helper and reads the intent it sent from the application
        // shadow, so the id extra the helper writes is part of what is tested.
        DayFormActivity.start(context, id);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DayFormActivity activity = Robolectric.buildActivity(DayFormActivity.class, started).setup().get();
        EditText memo = (EditText) activity.findViewById(R.id.memo);
        assertEquals("Exam", memo.getText().toString());
        assertEquals(5, checkedStyle(activity));
        assertTrue(((CheckBox) activity.findViewById(R.id.notification)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.start_one)).isChecked());
        // clear() zeroes all fields before the date is set; the test expects the inserted day to
        // show January 1, 2020.
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2020, Calendar.JANUARY, 1);
        assertEquals(format(date), shownDate(activity));

        memo.setText("Final exam");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Polls the same uri until the memo changes; the count of 2 afterwards shows the edit
        // updated that row instead of adding one.
        waitFor(() -> {
            Cursor c = resolver.query(uri, new String[] {"day_memo"}, null, null, null);
            c.moveToFirst();
            boolean saved = "Final exam".equals(c.getString(0));
            c.close();
            return saved;
        });
        assertEquals(2, dayCount());
    }

    @Test
    public void pickADateAndJumpByDays() {
        DayFormActivity activity = form(0).get();
        // Clicking the day view shows a dialog fragment tagged "datePicker"; pressing its positive
        // button applies the date chosen with updateDate.
        activity.findViewById(R.id.day).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(2030, Calendar.MARCH, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Calendar picked = Calendar.getInstance();
        picked.set(2030, Calendar.MARCH, 15);
        // The date number packs the date as yyyymmdd, with a one-based month: Calendar.MARCH is 2,
        // but the number is 2030*10000 + 3*100 + 15 = 20300315.
        assertEquals(20300315, activity.dayState.getDateNumber());
        assertEquals(format(picked), shownDate(activity));

        // setValue does not call the change listener, so the test calls it by hand with the new
        // value. The test expects picker value 2 to move the date back 100 days, from March 15,
        // 2030 to December 5, 2029, both in the shown text and in dayState.
        shadowOf(activity).clickMenuItem(R.id.action_add_days);
        AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker days = (NumberPicker) jump.findViewById(R.id.days);
        days.setValue(2);
        shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, 2);
        jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        picked.add(Calendar.DATE, -100);
        assertEquals(format(picked), shownDate(activity));
        assertEquals(format(picked), format(activity.dayState.getDate()));
    }

    @Test
    public void pickAStyleInTheStripOrFromTheGrid() {
        DayFormActivity activity = form(0).get();
        LinearLayout styles = (LinearLayout) activity.findViewById(R.id.styles);
        // The strip has one child per skin; clicking child 3 sets style 3 in the state and moves
        // the single visible marker to it.
        assertEquals(Skin.getCount(), styles.getChildCount());
        styles.getChildAt(3).performClick();
        assertEquals(3, activity.dayState.styleId);
        assertEquals(3, checkedStyle(activity));

        // The select-style menu item starts StyleSelectActivity for a result. Its grid fragment
        // sits in android.R.id.content, and the wait for more than 8 children makes sure child 8
        // exists before it is clicked.
        shadowOf(activity).clickMenuItem(R.id.action_select_style);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StyleSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        StyleSelectActivity grid = Robolectric.buildActivity(StyleSelectActivity.class, request.intent).setup().get();
        StyleSelectFragment fragment = (StyleSelectFragment) grid.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        AbsListView list = fragment.getListView();
        waitFor(() -> list.getChildCount() > 8);
        // Position 3 is already checked, so the grid opens on the form's current style.
        assertEquals(3, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(8), 8, 8);
        assertTrue(grid.isFinishing());
        Intent result = shadowOf(grid).getResultIntent();
        // Picking item 8 finishes the grid with a "style_id" long extra of 8. Passing that result
        // back to the form updates both the state and the strip marker.
        assertEquals(8L, result.getLongExtra("style_id", -1));

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(8, activity.dayState.styleId);
        assertEquals(8, checkedStyle(activity));
    }

    @Test
    public void rotationKeepsTheForm() {
        // The style, memo and date are set first; onDateSet with JUNE, which is 5 zero-based,
        // gives the number 20310602. All of these must survive recreate().
        ActivityController<DayFormActivity> controller = form(0);
        DayFormActivity activity = controller.get();
        ((LinearLayout) activity.findViewById(R.id.styles)).getChildAt(6).performClick();
        ((EditText) activity.findViewById(R.id.memo)).setText("Kept");
        activity.onDateSet(null, 2031, Calendar.JUNE, 2);

        controller.recreate();
        DayFormActivity recreated = controller.get();
        assertEquals(6, recreated.dayState.styleId);
        assertEquals(20310602, recreated.dayState.getDateNumber());
        assertEquals(6, checkedStyle(recreated));
        assertEquals("Kept", ((EditText) recreated.findViewById(R.id.memo)).getText().toString());
    }
}
