/*
 * Reads day rows from a cursor by column position and works out how many calendar days a row's
 * date lies from today. Every getter assumes the cursor was queried with getColumns(), whose order
 * fixes the indexes 0 to 6.
 */
package net.garsatix.days.ui;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DayCursorUtils {

    /**
     * Order matters: each getter below reads by index into this array, so inserting or moving a
     * column shifts every read.
     */
    private static String[] COLUMNS = {
            BaseColumns._ID,
            "day_date",
            "day_memo",
            "day_style_id",
            "day_sequence",
            "day_notifition",
            "day_start_one"
    };

    public static int daysFromToday(Calendar target) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long milliDiffs = target.getTimeInMillis() - today.getTimeInMillis();
        // Integer division truncates toward zero. A target less than a full day from midnight
        // gives 0 either way, and a span shortened by a clock change loses a day.
        return (int) (milliDiffs / DateUtils.DAY_IN_MILLIS);
    }

    public static long getId(Cursor cursor) {
        return cursor.getLong(0);
    }

    public static String[] getColumns() {
        return COLUMNS;
    }

    public static String getMemo(Cursor cursor) {
        return cursor.getString(2);
    }

    public static int getDayOffset(Cursor cursor) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(cursor));

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        long milliDiffs = calendar.getTimeInMillis() - today.getTimeInMillis();
        // First estimate only: a clock change in between can make the span an hour short, so 30
        // days and 23 hours gives 30 instead of 31.
        int daysFromToday = (int) (milliDiffs / DateUtils.DAY_IN_MILLIS);
        //initial state
        Calendar daysCalendar = (Calendar) today.clone();
        daysCalendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        long currentTime = daysCalendar.getTimeInMillis();
        long target = calendar.getTimeInMillis();

        // Steps one calendar day at a time toward the target until the instants match exactly.
        // Both are local midnights, so calendar arithmetic lands on the target where millisecond
        // division may not. In the example above, today plus 30 is still before the target, and
        // one step makes it 31.
        if (currentTime != target) {
            int amount = currentTime < target ? 1 : -1;
            do {
                daysCalendar.add(Calendar.DAY_OF_MONTH, amount);
                daysFromToday += amount;
                currentTime = daysCalendar.getTimeInMillis();
            } while (currentTime != target);
        }

        return daysFromToday;
    }

    public static int getStyleId(Cursor cursor) {
        return cursor.getInt(3);
    }

    public static Date getDate(Cursor cursor) throws ParseException {
        // The int column's digits are turned into text and parsed as yyyyMMdd, giving local
        // midnight of that day.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(
                cursor.getInt(1) + "");
    }

    public static Calendar getCalendar(Cursor cursor) throws ParseException {
        Date date = getDate(cursor);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getSequence(Cursor cursor) {
        return cursor.getInt(4);
    }

    public static boolean isNotificationOn(Cursor cursor) {
        return cursor.getInt(5) > 0;
    }

    public static boolean isStartOne(Cursor cursor) {
        return cursor.getInt(6) > 0;
    }
}
