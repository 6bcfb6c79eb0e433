/*
 * Checks TimeUtil's chat-time helpers. Expected strings are built with SimpleDateFormat in the
 * default locale and time zone, so they hold on any test machine.
 */
package com.meltabex.bglast.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * How chat times are shown: the hour today, month and day this year, the date before; the time
 * line above a message after a two-minute gap; times sent as text.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    @Test
    public void chatListTime() {
        long now = System.currentTimeMillis();
        assertEquals(format("HH:mm", now), TimeUtil.getChatTime(now));

        Calendar thisYear = Calendar.getInstance();
        // Moves to day 1 of this year, or to day 2 if today is day 1, so the time is in this year
        // but never today.
        thisYear.set(Calendar.DAY_OF_YEAR, thisYear.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        long t = thisYear.getTimeInMillis();
        assertEquals(format("MM-dd HH:mm", t), TimeUtil.getChatTime(t));

        Calendar lastYear = Calendar.getInstance();
        // One year back falls in last year, which gets the year-month-day form with no clock time.
        lastYear.add(Calendar.YEAR, -1);
        t = lastYear.getTimeInMillis();
        assertEquals(format("yyyy-MM-dd", t), TimeUtil.getChatTime(t));
    }

    @Test
    public void chatTimeLineAfterTwoMinutes() {
        long t1 = 1556685000000L;
        // A gap of 119999 ms, just under two minutes, gives 1; exactly 120000 ms gives 2.
        assertEquals(1, TimeUtil.getDateCount(t1 + 119999, t1));
        assertEquals(2, TimeUtil.getDateCount(t1 + 120000, t1));
    }

    @Test
    public void textTimeIsChinaTime() {
        // The result is the epoch-milliseconds value as text, not as a long.
        assertEquals("1556685000000", TimeUtil.getSZTime("2019-05-01 12:30:00"));
    }
}
