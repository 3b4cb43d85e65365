package com.spark.tim.imistnew.control.wake.wake.control;

import android.app.AlarmManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test help: the app reads the wall clock through Calendar.getInstance(), so a test picks the local
 * weekday and time by setting a default time zone (without daylight saving) whose offset makes now
 * that time. Reset with TimeZone.setDefault(null).
 */
class WeekClock {

    /** Local now becomes this weekday (Calendar.SUNDAY ...) at hour:minute, this week. */
    static void set(int weekday, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar wanted = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wanted.setTimeInMillis(now);
        wanted.set(Calendar.DAY_OF_WEEK, weekday);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        wanted.set(Calendar.SECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "WeekClock"));
    }

    /** The scheduled alarms as "request code: +days HH:mm:ss", days counted from local today, by code. */
    static List<String> scheduled() {
        ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        List<String> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            long days = (alarm.triggerAtTime - today.getTimeInMillis()) / (24 * 3600 * 1000L);
            list.add(String.format(Locale.ROOT, "%d: +%d %02d:%02d:%02d", shadowOf(alarm.operation).getRequestCode(),
                    days, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
        }
        Collections.sort(list);
        return list;
    }
}
