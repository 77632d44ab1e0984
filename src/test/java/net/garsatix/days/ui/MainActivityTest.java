/*
 * Robolectric tests for the main screen. They cover the order and hiding of days, the row adapter
 * on its own, the navigation drawer, scrolling back to the top after a new day, tap, long-press,
 * edit and delete on rows, switching between grid and list and keeping that choice, reorder mode,
 * and the Play services error dialog. GridViewPreference is a shared instance that outlives each
 * activity, so tests that depend on the layout call useGrid first. useGrid, start and shownMemos
 * are static so DayFormActivityTest can use them too.
 */
package net.garsatix.days.ui;

import static net.garsatix.days.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import net.garsatix.days.R;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.provider.DaysProviderTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The preference can only be toggled, so it is flipped only when the current mode differs from
     * the one asked for. Calling this twice with the same value changes nothing.
     */
    static void useGrid(boolean grid) {
        if (GridViewPreference.getInstance().isGridView() != grid) {
            GridViewPreference.getInstance().toggleGridView();
        }
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks up the fragment by its "days_list" tag each time, because switching layouts can
     * replace the fragment.
     */
    static DaysListFragment daysList(MainActivity activity) {
        return (DaysListFragment) activity.getSupportFragmentManager().findFragmentByTag("days_list");
    }

    /** The memos of the rows on screen, top first, once the list holds count rows. */
    static String shownMemos(MainActivity activity, int count) {
        // Waits until the list exists and has exactly count child views. The result ends with a
        // trailing comma, for example "Trip,Days started,".
        waitFor(() -> daysList(activity).getListView() != null
                && daysList(activity).getListView().getChildCount() == count);
        AbsListView list = daysList(activity).getListView();
        StringBuilder memos = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            memos.append(((TextView) list.getChildAt(i).findViewById(R.id.memo)).getText()).append(',');
        }
        return memos.toString();
    }

    /**
     * Passes the row's child view, its position and the adapter's id, as a real click would.
     */
    private static void tap(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Calls the long-click listener directly, with the same arguments tap uses.
     */
    private static void longPress(AbsListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
    }

    /**
     * Advances the main looper by 100 ms so timed work such as the drawer animation can move
     * forward.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startShowsTheDaysHighestSequenceFirstWithoutDeletedOnes() {
        // "gone" is flagged deleted, so only "later" and the starting row show, newest first.
        useGrid(true);
        DaysProviderTest.insertDay(resolver, "later");
        Uri gone = DaysProviderTest.insertDay(resolver, "gone");
        ContentValues deleted = new ContentValues();
        deleted.put("day_deleted", true);
        resolver.update(gone, deleted, null, null);

        MainActivity activity = start();
        assertEquals("later,Days started,", shownMemos(activity, 2));
        AbsListView list = daysList(activity).getListView();
        TextView memo = (TextView) list.getChildAt(1).findViewById(R.id.memo);
        TextView days = (TextView) list.getChildAt(1).findViewById(R.id.days);
        TextView status = (TextView) list.getChildAt(1).findViewById(R.id.status);
        // The starting row shows 0 days and the d_day status. Its memo text uses the skin's
        // background color and its day count uses the skin's memo color, with the skin looked up
        // from the style stored for row 1.
        assertEquals("0", days.getText().toString());
        assertEquals(activity.getString(R.string.d_day), status.getText().toString());
        Cursor cursor = resolver.query(DayContract.buildDayUri(1), DayCursorUtils.getColumns(), null, null, null);
        cursor.moveToFirst();
        Skin skin = Skin.getSkin(DayCursorUtils.getStyleId(cursor));
        cursor.close();
        assertEquals(skin.getBackgroundColor(), memo.getCurrentTextColor());
        assertEquals(skin.getMemoColor(), days.getCurrentTextColor());
    }

    @Test
    public void theCursorListAdapterShowsNoOptionsUntilARowIsSelected() {
        // The adapter is built and fed a cursor directly, outside any activity; a fresh row keeps
        // its options view GONE.
        DayListAdapter adapter = new DayListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_day);
        adapter.changeCursor(resolver.query(DayContract.daysUri, DayCursorUtils.getColumns(), null, null, null));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Days started", ((TextView) row.findViewById(R.id.memo)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.options).getVisibility());
    }

    @Test
    public void theDrawerOpensFromHomeAndItsRowsStartTheirScreens() {
        useGrid(true);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        shadow.clickMenuItem(android.R.id.home);
        // Runs at most 20 rounds of looper time and drawer scrolling, stopping early once the
        // drawer reports open; the assertion then fails if it never opened.
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            idle();
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView rows = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer has five rows. Row 0 starts the form for result with request code 1, rows 2
        // and 4 start VIEW intents, and row 3 starts a mailto SENDTO intent.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(activity.getString(R.string.google_sync), rows.getAdapter().getItem(1));

        rows.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult form = shadow.getNextStartedActivityForResult();
        assertEquals(DayFormActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(1, form.requestCode);

        rows.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        rows.performItemClick(null, 3, 3);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        rows.performItemClick(null, 4, 4);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void aNewDayScrollsTheListToItsTop() {
        // 29 inserts plus the starting row make 30 rows, enough to scroll away from the top with
        // setSelection(25).
        useGrid(false);
        for (int i = 0; i < 29; i++) {
            DaysProviderTest.insertDay(resolver, "day " + i);
        }
        MainActivity activity = start();
        AbsListView list = daysList(activity).getListView();
        waitFor(() -> list.getCount() == 30);
        list.setSelection(25);
        waitFor(() -> list.getFirstVisiblePosition() > 0);

        ShadowActivity shadow = shadowOf(activity);
        ListView rows = (ListView) activity.findViewById(R.id.left_drawer);
        rows.performItemClick(null, 0, 0);
        // An OK result with no data stands in for a saved form; the list is expected to return to
        // position 0.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
    }

    @Test
    public void tapOpensLongPressSelectsAndDeleteRemovesTheDay() {
        useGrid(true);
        Uri uri = DaysProviderTest.insertDay(resolver, "mine");
        long id = Long.parseLong(DayContract.getDayId(uri));
        MainActivity activity = start();
        shownMemos(activity, 2);
        AbsListView list = daysList(activity).getListView();
        ShadowActivity shadow = shadowOf(activity);

        // A plain tap opens the form with the row's id.
        tap(list, 0);
        Intent open = shadow.getNextStartedActivity();
        assertEquals(DayFormActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("id", 0));

        // A long press shows the row's options; a tap while they show hides them and starts
        // nothing, so getNextStartedActivity returns null.
        longPress(list, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.options).isShown());
        tap(list, 0);
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.options).isShown());
        assertNull(shadow.getNextStartedActivity());

        longPress(list, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.options).isShown());
        // Edit opens the form for the same id and hides the options.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        assertEquals(id, shadow.getNextStartedActivity().getLongExtra("id", 0));
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.options).isShown());

        longPress(list, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.options).isShown());
        // Delete removes the row from the list but keeps it in the provider with day_deleted set
        // to 1.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("Days started,", shownMemos(activity, 1));
        Cursor cursor = resolver.query(uri, new String[] {"day_deleted"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void theMenuSwitchesBetweenGridAndListAndTheChoiceStays() {
        useGrid(true);
        MainActivity activity = start();
        shownMemos(activity, 1);
        // In grid mode the list is not a DragSortListView; the menu item switches to one, and a
        // newly started activity keeps that mode.
        assertFalse(daysList(activity).getListView() instanceof DragSortListView);

        shadowOf(activity).clickMenuItem(R.id.action_view_type);
        waitFor(() -> daysList(activity) != null && daysList(activity).getView() != null);
        assertTrue(daysList(activity).getListView() instanceof DragSortListView);
        assertEquals("Days started,", shownMemos(activity, 1));

        MainActivity restarted = start();
        shownMemos(restarted, 1);
        assertTrue(daysList(restarted).getListView() instanceof DragSortListView);
    }

    @Test
    public void reorderModeMovesADayAndTheOrderStays() {
        // a, b and c show as "c,b,a,", newest first, and dragging is off until the edit menu item
        // turns reorder mode on.
        useGrid(false);
        DaysProviderTest.insertDay(resolver, "a");
        DaysProviderTest.insertDay(resolver, "b");
        DaysProviderTest.insertDay(resolver, "c");
        MainActivity activity = start();
        assertEquals("c,b,a,Days started,", shownMemos(activity, 4));
        DragSortListView list = (DragSortListView) daysList(activity).getListView();
        DayAdapter adapter = (DayAdapter) daysList(activity).dayAdapter;
        assertFalse(list.isDragEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertTrue(adapter.isReorderMode());
        assertTrue(list.isDragEnabled());

        // Moving position 0 to 2 puts c after b and a, giving "b,a,c,".
        list.moveItem(0, 2);
        assertEquals("b,a,c,Days started,", shownMemos(activity, 4));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertFalse(adapter.isReorderMode());
        assertFalse(list.isDragEnabled());
        // Turning reorder mode off stores the order. The test expects c, the fourth row inserted,
        // to end with sequence 1, just above the starting row, and a fresh activity shows the same
        // order.
        waitFor(() -> {
            Cursor c = resolver.query(DayContract.buildDayUri(4), new String[] {"day_sequence"}, null, null, null);
            c.moveToFirst();
            boolean moved = c.getInt(0) == 1;
            c.close();
            return moved;
        });
        assertEquals("b,a,c,Days started,", shownMemos(start(), 4));
    }

    @Test
    public void playServicesErrorsShowTheirDialog() {
        MainActivity activity = start();
        // Reporting the SERVICE_MISSING code through onProgress is expected to open a dialog.
        new MainErrorListener(activity).onProgress(com.google.android.gms.common.ConnectionResult.SERVICE_MISSING);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
