package net.garsatix.days.auth;

import net.garsatix.days.R;

/**
 * Turns a day offset (above 0 ahead, 0 today, below 0 passed) into the count shown in big type and
 * the label under it. With startOne the day itself counts as day 1, so today and passed days show
 * one more.
 */
public final class DayFormatter {

    public static String formatDayNumber(int dayOffset, boolean startOne) {
        if (dayOffset > 0) {
            return String.valueOf(dayOffset);
        }
        return String.valueOf(startOne ? 1 - dayOffset : -dayOffset);
    }

    public static int getDayLabelRes(int dayOffset, boolean startOne) {
        if (dayOffset > 0) {
            return R.string.days_left;
        }
        if (dayOffset == 0 && !startOne) {
            return R.string.d_day;
        }
        return R.string.days_since;
    }
}
