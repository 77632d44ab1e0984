/*
 * Checks the database helper's upgrade path. Each test writes days.db by hand in an older schema
 * version with one row, then opens it through DaysDatabaseHelper, which must leave the days table
 * with exactly the current eleven columns in this order. Upgrading from version 4 drops the old
 * row so only the default "Days started" day remains. Upgrading from version 6 or 8 keeps the
 * existing row.
 */
package net.garsatix.days.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaysDatabaseHelperTest {

    private static final List<String> COLUMNS = Arrays.asList("_id", "day_date", "day_memo",
            "day_style_id", "day_created_at", "day_updated_at", "day_sequence", "day_notifition",
            "day_file_id", "day_deleted", "day_start_one");

    /**
     * The version 6 CREATE TABLE is left without its closing parenthesis, so the version 8 test
     * can append its extra columns; each caller closes it.
     */
    private static final String V6 = "CREATE TABLE days (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "day_date INTEGER NOT NULL, day_memo TEXT NOT NULL, day_style_id INTEGER NOT NULL,"
            + "day_created_at INTEGER NOT NULL, day_updated_at INTEGER, day_sequence INTEGER NOT NULL";

    /** Leaves a database of the given version with one day, then opens it with the helper. */
    private List<String> upgradeFrom(int version, String createTable, String insert) {
        Context context = RuntimeEnvironment.getApplication();
        // The old-schema database is written directly to days.db, the file the helper is expected
        // to open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("days.db"), null);
        old.execSQL(createTable);
        old.execSQL(insert);
        // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with its own
        // version to decide whether to run the upgrade.
        old.setVersion(version);
        old.close();

        // Opening the database through the helper is what runs the upgrade being tested.
        SQLiteDatabase db = new DaysDatabaseHelper(context).getReadableDatabase();
        List<String> columns = new ArrayList<String>();
        Cursor info = db.rawQuery("PRAGMA table_info(days)", null);
        while (info.moveToNext()) {
            columns.add(info.getString(info.getColumnIndex("name")));
        }
        info.close();
        assertEquals(COLUMNS, columns);
        List<String> memos = new ArrayList<String>();
        Cursor days = db.rawQuery("SELECT day_memo FROM days ORDER BY _id", null);
        while (days.moveToNext()) {
            memos.add(days.getString(0));
        }
        days.close();
        return memos;
    }

    @Test
    public void fromVersion4TheTableIsRebuiltWithTheDefaultDay() {
        List<String> memos = upgradeFrom(4,
                "CREATE TABLE days (_id INTEGER PRIMARY KEY, day_date INTEGER, day_memo TEXT)",
                "INSERT INTO days (day_date, day_memo) VALUES (20120101, 'old')");
        // The version 4 row 'old' is gone, and the default day is the only row.
        assertEquals(Arrays.asList("Days started"), memos);
    }

    @Test
    public void fromVersion6TheDaysAreKept() {
        List<String> memos = upgradeFrom(6, V6 + ")",
                "INSERT INTO days (day_date, day_memo, day_style_id, day_created_at, day_sequence)"
                        + " VALUES (20120101, 'six', 1, 1, 1)");
        assertEquals(Arrays.asList("six"), memos);
    }

    @Test
    public void fromVersion8TheDaysAreKept() {
        List<String> memos = upgradeFrom(8, V6 + ", day_notifition INTEGER NOT NULL DEFAULT 0,"
                        + " day_file_id TEXT, day_deleted BOOL DEFAULT FALSE)",
                "INSERT INTO days (day_date, day_memo, day_style_id, day_created_at, day_sequence)"
                        + " VALUES (20120101, 'eight', 1, 1, 1)");
        assertEquals(Arrays.asList("eight"), memos);
    }
}
