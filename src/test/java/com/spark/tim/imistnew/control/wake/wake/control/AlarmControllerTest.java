/*
 * Checks how AlarmController.createAlarm turns a repeat bitmask into AlarmManager alarms. One
 * alarm is set per set bit, with the bit index as request code, at hh:mm:02 on the next such
 * weekday from local now. WeekClock moves now between cases. clearPreAlarm removes the earlier
 * alarms first, so scheduled() lists only the new set.
 */
package com.spark.tim.imistnew.control.wake.wake.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.spark.tim.imistnew.control.wake.WakeBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {

    @After
    public void realClock() {
        TimeZone.setDefault(null);
    }

    /** Weekday arithmetic: bit 0 is Monday ... bit 6 Sunday, each set for the next such day at hh:mm:02. */
    @Test
    public void weekdayAlarmGoesToTheNextOfEachChosenDay() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences spf = app.getSharedPreferences("com.spark.tim.imistnew.SHARE_PRE_STR", Context.MODE_MULTI_PROCESS);
        WakeBean bean = new WakeBean();
        bean.setStateOn(true);
        bean.setHour(7);
        // 0x61 sets bits 0, 5 and 6.
        bean.setRepeatData(0x61); // Monday, Saturday, Sunday
        AlarmController alarm = new AlarmController(app, spf, 0);

        // Sunday 06:00: Sunday's 07:00 is still today.
        WeekClock.set(Calendar.SUNDAY, 6, 0);
        alarm.createAlarm(bean, false);
        // From Sunday 06:00, Monday is +1, Saturday +6 and Sunday itself +0.
        assertEquals(Arrays.asList("0: +1 07:00:02", "5: +6 07:00:02", "6: +0 07:00:02"), WeekClock.scheduled());
        // After this create the preference under CLOCK_INDEX_SPF holds 7.
        assertEquals(7, spf.getInt(AlarmController.CLOCK_INDEX_SPF, 0));

        // Sunday 08:00: today's has passed, so Sunday is next week.
        WeekClock.set(Calendar.SUNDAY, 8, 0);
        alarm.clearPreAlarm();
        new AlarmController(app, spf, 0).createAlarm(bean, false);
        assertEquals(Arrays.asList("0: +1 07:00:02", "5: +6 07:00:02", "6: +7 07:00:02"), WeekClock.scheduled());

        // Wednesday: Monday lies five days ahead.
        WeekClock.set(Calendar.WEDNESDAY, 12, 0);
        alarm.clearPreAlarm();
        new AlarmController(app, spf, 0).createAlarm(bean, false);
        // From Wednesday: Thursday, Friday, Saturday, Sunday, Monday gives Monday +5, Saturday +3
        // and Sunday +4.
        assertEquals(Arrays.asList("0: +5 07:00:02", "5: +3 07:00:02", "6: +4 07:00:02"), WeekClock.scheduled());
    }
}
