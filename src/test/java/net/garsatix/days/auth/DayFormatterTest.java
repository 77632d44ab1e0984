/*
 * Pins DayFormatter's shown number and label resource for a day offset. Positive offsets count
 * days left, whatever the start-one flag. Zero is "0" with d_day, or "1" with days_since when
 * counting starts at one. A negative offset shows its absolute value, plus one when counting
 * starts at one: -5 gives "5", or "6".
 */
package net.garsatix.days.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.garsatix.days.R;

public class DayFormatterTest {

    @Test
    public void aheadCountsTheDaysLeftWhateverStartOne() {
        assertEquals("3", DayFormatter.formatDayNumber(3, false));
        assertEquals("3", DayFormatter.formatDayNumber(3, true));
        assertEquals(R.string.days_left, DayFormatter.getDayLabelRes(3, false));
        assertEquals(R.string.days_left, DayFormatter.getDayLabelRes(3, true));
    }

    @Test
    public void todayIsDDayOrDayOne() {
        assertEquals("0", DayFormatter.formatDayNumber(0, false));
        assertEquals(R.string.d_day, DayFormatter.getDayLabelRes(0, false));
        assertEquals("1", DayFormatter.formatDayNumber(0, true));
        assertEquals(R.string.days_since, DayFormatter.getDayLabelRes(0, true));
    }

    @Test
    public void passedDaysCountWithoutSignAndOneMoreWithStartOne() {
        assertEquals("5", DayFormatter.formatDayNumber(-5, false));
        assertEquals("6", DayFormatter.formatDayNumber(-5, true));
        assertEquals(R.string.days_since, DayFormatter.getDayLabelRes(-5, false));
        assertEquals(R.string.days_since, DayFormatter.getDayLabelRes(-5, true));
    }
}
