/*
 * Exercises the day content provider through a ContentResolver: the default day in a fresh
 * database, insert, query and update on the list uri and on single-day uris, MIME types, errors
 * for unknown uris, moving a day's sequence, soft deletion through day_deleted, hard deletes and
 * batch rollback. insertDay is shared with the widget and sync tests. memosBySequence, which lists
 * the visible days top first, is how each ordering outcome is checked.
 */
package net.garsatix.days.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.garsatix.days.R;

@RunWith(RobolectricTestRunner.class)
public class DaysProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Supplies the columns the table requires, but no day_sequence, so the provider assigns the
     * next one; it returns the new day's uri.
     */
    public static Uri insertDay(ContentResolver resolver, String memo) {
        ContentValues values = new ContentValues();
        values.put("day_date", 20200101);
        values.put("day_memo", memo);
        values.put("day_style_id", 1);
        values.put("day_created_at", 1L);
        return resolver.insert(DayContract.daysUri, values);
    }

    private int sequenceOf(Uri uri) {
        // Reads only the first row, so the uri is expected to name a single day.
        Cursor c = resolver.query(uri, new String[] {"day_sequence"}, null, null, null);
        c.moveToFirst();
        int sequence = c.getInt(0);
        c.close();
        return sequence;
    }

    private String memosBySequence() {
        // Skips soft-deleted days and lists the highest sequence first, each memo followed by a
        // comma, as in "b,Days started,".
        Cursor c = resolver.query(DayContract.daysUri, new String[] {"day_memo"}, "NOT day_deleted",
                null, "day_sequence DESC");
        StringBuilder memos = new StringBuilder();
        while (c.moveToNext()) {
            memos.append(c.getString(0)).append(',');
        }
        c.close();
        return memos.toString();
    }

    @Test
    public void freshDatabaseHoldsTheDefaultDayDatedToday() {
        Cursor c = resolver.query(DayContract.daysUri, null, null, null, null);
        // A fresh database holds exactly one row, dated today as yyyyMMdd and at sequence 0.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.days_started),
                c.getString(c.getColumnIndex("day_memo")));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()),
                c.getString(c.getColumnIndex("day_date")));
        assertEquals(0, c.getInt(c.getColumnIndex("day_sequence")));
        c.close();
    }

    @Test
    public void insertQueryUpdateAndGetType() {
        Uri first = insertDay(resolver, "first");
        Uri second = insertDay(resolver, "second");
        assertEquals("days", first.getPathSegments().get(0));
        // Assigned sequences continue above the default day's 0: 1 for the first insert, 2 for the
        // second.
        assertEquals(1, sequenceOf(first));
        assertEquals(2, sequenceOf(second));

        Cursor one = resolver.query(second, new String[] {"day_memo"}, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("second", one.getString(0));
        one.close();

        // a selection on a single-day uri is combined with its id
        Cursor none = resolver.query(second, null, "day_memo = ?", new String[] {"first"}, null);
        assertEquals(0, none.getCount());
        none.close();
        Cursor selected = resolver.query(DayContract.daysUri, null, "day_memo = ? OR day_memo = ?",
                new String[] {"first", "second"}, null);
        assertEquals(2, selected.getCount());
        selected.close();

        ContentValues values = new ContentValues();
        values.put("day_memo", "changed");
        assertEquals(1, resolver.update(first, values, null, null));
        Cursor changed = resolver.query(first, new String[] {"day_memo"}, null, null, null);
        changed.moveToFirst();
        assertEquals("changed", changed.getString(0));
        changed.close();

        // The list uri gets a dir type and a single-day uri gets an item type.
        assertEquals("vnd.android.cursor.dir/vnd.days.day", resolver.getType(DayContract.daysUri));
        assertEquals("vnd.android.cursor.item/vnd.days.day", resolver.getType(first));
        // An unknown path yields a null type, while querying the same uri throws.
        assertEquals(null, resolver.getType(Uri.parse("content://net.garsatix.days/other")));
    }

    @Test
    public void unknownUrisAndInsertOnOneDayThrow() {
        try {
            resolver.query(Uri.parse("content://net.garsatix.days/other"), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Insert is accepted only on the list uri.
            resolver.insert(DayContract.buildDayUri(1), new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void moveShiftsTheDaysInBetween() {
        Uri a = insertDay(resolver, "a");
        insertDay(resolver, "b");
        insertDay(resolver, "c");
        Uri d = insertDay(resolver, "d");
        // The starting sequences are d 4, c 3, b 2, a 1 and the default day 0.
        assertEquals("d,c,b,a,Days started,", memosBySequence());

        // a (sequence 1) to the top (sequence 4)
        ContentValues up = new ContentValues();
        up.put("day_sequence", 4);
        // day_pre_sequence gives the day's current place. Moving a from 1 to 4 shifts d, c and b
        // down one step, to 3, 2 and 1.
        up.put("day_pre_sequence", 1);
        assertEquals(1, resolver.update(a, up, null, null));
        assertEquals("a,d,c,b,Days started,", memosBySequence());

        // d (now sequence 3) down to sequence 1
        ContentValues down = new ContentValues();
        down.put("day_sequence", 1);
        // Moving d from 3 to 1 shifts c from 2 to 3 and b from 1 to 2, giving a 4, c 3, b 2, d 1.
        down.put("day_pre_sequence", 3);
        resolver.update(d, down, null, null);
        assertEquals("a,c,b,d,Days started,", memosBySequence());
    }

    @Test
    public void softDeleteOverSeveralIds() {
        Uri a = insertDay(resolver, "a");
        Uri b = insertDay(resolver, "b");
        insertDay(resolver, "c");
        ContentValues values = new ContentValues();
        values.put("day_deleted", true);
        String where = "_id = " + DayContract.getDayId(a) + " OR _id = " + DayContract.getDayId(b);
        // An update on the list uri with a selection flags both days; they disappear from
        // memosBySequence but stay in the table.
        assertEquals(2, resolver.update(DayContract.daysUri, values, where, null));
        assertEquals("c,Days started,", memosBySequence());
        Cursor all = resolver.query(DayContract.daysUri, null, null, null, null);
        // The unfiltered query still counts all four rows: the default day plus the three inserted
        // ones.
        assertEquals(4, all.getCount());
        all.close();
    }

    @Test
    public void deleteOfOneDayAndOfTheRootUri() {
        Uri a = insertDay(resolver, "a");
        insertDay(resolver, "b");
        assertEquals(1, resolver.delete(a, null, null));
        assertEquals("b,Days started,", memosBySequence());

        // Deleting the provider's root content uri removes the one remaining inserted day and
        // leaves the default day.
        assertEquals(1, resolver.delete(ProviderContract.CONTENT_URI, null, null));
        assertEquals("Days started,", memosBySequence());

        insertDay(resolver, "c");
        // The bare authority uri behaves the same way, removing "c" and keeping the default day.
        assertEquals(1, resolver.delete(Uri.parse("content://net.garsatix.days"), null, null));
        assertEquals("Days started,", memosBySequence());
    }

    @Test
    public void applyBatchRollsBackWhenAnOperationFails() throws Exception {
        // The first insert is valid and the second fails, so the whole batch throws and "kept?" is
        // not left behind; the operations run in one transaction.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(DayContract.daysUri)
                .withValue("day_date", 20200101).withValue("day_memo", "kept?")
                .withValue("day_style_id", 0).withValue("day_created_at", 1L).build());
        // no day_memo: NOT NULL fails
        operations.add(ContentProviderOperation.newInsert(DayContract.daysUri)
                .withValue("day_date", 20200101).withValue("day_style_id", 0)
                .withValue("day_created_at", 1L).build());
        try {
            resolver.applyBatch("net.garsatix.days", operations);
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals("Days started,", memosBySequence());

        operations.remove(1);
        // With the failing insert removed, the batch returns one result and the day is kept.
        assertEquals(1, resolver.applyBatch("net.garsatix.days", operations).length);
        assertEquals("kept?,Days started,", memosBySequence());
    }
}
