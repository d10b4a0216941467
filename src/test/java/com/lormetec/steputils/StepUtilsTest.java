/*
 * Checks how StepUtils builds a daily step list from stored RunData rows and watch values kept in
 * shared preferences, and how it reads time text. Rows are inserted through the DAO for a MAC
 * saved as the user's, at the current hour of a day relative to today. The tests then compare the
 * steps, distance and calorie of each returned day.
 */
package com.lormetec.steputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenlavik.btsmartdevice.data.greendao.RunData;
import com.zenlavik.btsmartdevice.util.DBHelper;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Formats today plus offset days as yyyy-MM-dd, the form used both for the date column and for
     * the query bounds.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** A row of that day at the current hour, which on an earlier day must not be taken for today's. */
    private void insert(String mac, int dayOffset, String step, String distance, String calorie) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        RunData row = new RunData();
        row.setMac(mac);
        row.setDate(day(dayOffset));
        row.setBinTime(day(dayOffset) + String.format(" %02d:00:00", hour));
        row.setStep(step);
        row.setDistance(distance);
        row.setCalorie(calorie);
        DBHelper.getInstance(context).getRunDao().insert(row);
    }

    private static List<String> steps(List<RunData> rows) {
        List<String> steps = new ArrayList<>();
        for (RunData row : rows) {
            steps.add(row.getStep());
        }
        return steps;
    }

    @Test
    public void pastDaysAreStoredRowsAndTodayIsSummedOrTakenFromTheWatch() {
        // Only rows of the saved MAC may count; the BB:02 row of yesterday, with 999 steps, must
        // not appear.
        SharedPreUtil.savePre(context, "USER", "MAC", "AA:01");
        insert("AA:01", -2, "100", "0.1", "1");
        insert("AA:01", -1, "200", "0.2", "2");
        insert("BB:02", -1, "999", "9", "9");
        insert("AA:01", 0, "30", "1.5", "10");
        insert("AA:01", 0, "40", "2", "5");
        // With both bounds in the past, each day gives its stored row: 100 for two days ago, 200
        // for yesterday.
        assertEquals(List.of("100", "200"), steps(StepUtils.getStartToEndDayStepData(context, day(-2), day(-1))));

        List<RunData> withToday = StepUtils.getStartToEndDayStepData(context, day(-2), day(0));
        // Today's two rows are summed: 30 + 40 = 70 steps, 1.5 + 2 = 3.5 distance, and 10 + 5 = 15
        // calories, shown as "15.0".
        assertEquals(List.of("100", "200", "70"), steps(withToday));
        RunData today = withToday.get(2);
        assertEquals("3.5", today.getDistance());
        assertEquals("15.0", today.getCalorie());
        assertEquals(day(0), today.getDate());

        // With SYNRUN, DISTANCE and CALORIE saved, today's distance is 4.5 from DISTANCE, no
        // longer 3.5 from the rows.
        SharedPreUtil.savePre(context, "BLEWATCHDATA", "SYNRUN", "500");
        SharedPreUtil.savePre(context, "BLEWATCHDATA", "DISTANCE", "4.5");
        SharedPreUtil.savePre(context, "BLEWATCHDATA", "CALORIE", "30");
        assertEquals("4.5", StepUtils.getStartToEndDayStepData(context, day(0), day(0)).get(0).getDistance());
        // With RUN, SYNDISTANCE and SYNCALORIE also saved, today's day step is 800 from RUN and
        // its distance 6 from SYNDISTANCE, shown as "6.0".
        SharedPreUtil.savePre(context, "BLEWATCHDATA", "RUN", "800");
        SharedPreUtil.savePre(context, "BLEWATCHDATA", "SYNDISTANCE", "6");
        SharedPreUtil.savePre(context, "BLEWATCHDATA", "SYNCALORIE", "40");
        RunData fromWatch = StepUtils.getStartToEndDayStepData(context, day(0), day(0)).get(0);
        assertEquals("800", fromWatch.getDayStep());
        assertEquals("6.0", fromWatch.getDistance());
    }

    @Test
    public void watchKind3ReadsOnlyStepZeroRowsAndEqualBoundsReadOneDay() {
        SharedPreUtil.savePre(context, "USER", "MAC", "AA:03");
        // With WATCH "3", only rows of step "0" are read: the 50 step row of three days ago is
        // left out, so two rows of "0" remain.
        SharedPreUtil.savePre(context, "USER", "WATCH", "3");
        insert("AA:03", -3, "0", "1", "1");
        insert("AA:03", -3, "50", "1", "1");
        insert("AA:03", -2, "0", "2", "2");
        assertEquals(List.of("0", "0"), steps(StepUtils.getStartToEndDayStepData(context, day(-3), day(-2))));
        // Equal bounds give exactly one day, here two days ago with distance "2".
        List<RunData> oneDay = StepUtils.getStartToEndDayStepData(context, day(-2), day(-2));
        assertEquals(1, oneDay.size());
        assertEquals("2", oneDay.get(0).getDistance());
    }

    @Test
    public void timeTextThatIsEmptyOrMalformedGivesZero() {
        // Empty text, a bare time and a word all give 0 rather than an exception.
        assertEquals(0L, StepUtils.Time2Long(""));
        assertEquals(0L, StepUtils.Time2Long("00:00:00"));
        assertEquals(0L, StepUtils.Time2Long("yesterday"));
        assertTrue(StepUtils.Time2Long("2024-03-01") > 0);
        assertEquals(0L, StepUtils.YMDHMS2Long(null));
        assertEquals(0L, StepUtils.YMDHMS2Long("2024-03-01"));
        // A time of 01:00:00 lies 3,600,000 ms, one hour, after the bare date, so both methods use
        // the same zone and base.
        assertEquals(StepUtils.Time2Long("2024-03-01") + 3_600_000L, StepUtils.YMDHMS2Long("2024-03-01 01:00:00"));
    }
}
