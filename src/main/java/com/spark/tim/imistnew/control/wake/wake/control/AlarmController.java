/*
 * Schedules the wake alarms with AlarmManager, each as a PendingIntent that opens AlarmActivity
 * under a request code taken from the running counter clockIndex. createAlarm chooses one of three
 * paths from the weekday bits of repeatData: once, every day, or selected weekdays. The first two
 * use one code each; the weekday path uses seven consecutive codes, one per weekday, whether the
 * day is selected or not. After each call the counter is saved under CLOCK_INDEX_SPF, so
 * clearPreAlarm can cancel every code below it. The extras carry the starting code, and
 * AlarmActivity rebuilds a controller from it to book the next firing.
 */
package com.spark.tim.imistnew.control.wake.wake.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.spark.tim.imistnew.control.wake.WakeBean;

import java.util.Calendar;

/**
 * 该类主要功能管理闹铃，可以清除，和创建闹铃的功能
 * clearPreAlarm()：清除所有的闹铃
 * createAlarm(WakeBean bean, boolean moreDay):传入的一个闹铃实体bean，根据此闹铃创建一个闹铃，是否要创建更多天的闹铃，如果为true,创建更多天的闹铃
 */
public class AlarmController {
    private Context context;
    public static final String REPEAT_DATA_STR = "com.spark.imist.aroma.diffuser.wake.alarm.REPEAT_DATA_STR";
    public static final String CLOCK_INDEX_SPF = "com.spark.imist.aroma.diffuser.wake.alarm.CLOCK_INDEX_SPF";
    public static final String REQUEST_CODE_STR = "com.spark.imist.aroma.diffuser.wake.alarm.REQUEST_CODE_STR";
    /**
     * Next request code to hand out; createAlarm advances it by 1, or by 7 for a weekday alarm.
     */
    private int clockIndex = 0;
    private SharedPreferences spf;
    private static final String TAG = AlarmController.class.getSimpleName();
    /**
     * 86,400,000 ms; even seven days (604,800,000) stays within int range, so the sums below do
     * not overflow.
     */
    private final int ONE_DAY_TIME = 1000 * 60 * 60 * 24;

    /**
     * @param clockIndex 该类各种参数存储的起始（第一个）闹铃下标值，后面闹铃的下标值依次加1
     */
    public AlarmController(Context context, SharedPreferences spf, int clockIndex) {
        this.context = context;
        this.spf = spf;
        this.clockIndex = clockIndex;
    }

    /**
     * 用户创建闹铃
     * @param bean 闹铃实体
     * @param moreDay 闹铃是否需要创建更多的闹铃
     */
    public void createAlarm(WakeBean bean, boolean moreDay) {
        Log.e(TAG, "createAlarm 创建闹钟:" + bean.toString());
        // A switched-off alarm schedules nothing and leaves the saved counter unchanged.
        if (!bean.isStateOn()) {
            return;
        }
        int repeatData = bean.getRepeatData();
        int alarmHour = bean.getHour();
        int alarmMinute = bean.getMinute();
        String music = bean.getSound();
        Calendar currentTime = Calendar.getInstance();//现在的时间,系统当前的时间
        if (repeatData == 0) {//如果闹铃时间属性是固定的
            setAlarmOnce(music, alarmHour, alarmMinute, currentTime, repeatData);

            clockIndex++;
        } else if (repeatData == 0x7F) {//如果闹铃时间属性是每天重复的
            setRepeatEver(music, alarmHour, alarmMinute, currentTime, repeatData, moreDay);
            clockIndex++;
        } else {//如果闹铃时间属性是某一个或某几个天重复的
            // setRepeatSome advances clockIndex itself, once for each of the seven weekdays.
            setRepeatSome(music, repeatData, alarmHour, alarmMinute, currentTime, moreDay);
        }
        // Saves the advanced counter, which clearPreAlarm uses as the upper bound of the codes it
        // cancels.
        spf.edit().putInt(CLOCK_INDEX_SPF, clockIndex).apply();
    }

    /**
     * 如果是只响一次闹铃，用此来设置
     */
    private void setAlarmOnce(String music, int alarmHour, int alarmMinute, Calendar currentTime, int repeatData) {
        // The extras let AlarmActivity rebuild the alarm; repeatData is 0 on this path, so
        // AlarmActivity does not book it again.
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("music", music);
        intent.putExtra("alarmHour", alarmHour);
        intent.putExtra("alarmMinute", alarmMinute);
        intent.putExtra("repeatData", repeatData);
        intent.putExtra("clockIndex", clockIndex);
        // FLAG_CANCEL_CURRENT replaces any pending alarm with the same code and intent, so the new
        // extras take effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, clockIndex, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar targetTime = Calendar.getInstance();
        // Today at the alarm time, with seconds set to 2. Example: at 07:30 an alarm for 07:00 has
        // already passed, so it is set for tomorrow at 07:00:02; at 06:30 it is set for today.
        targetTime.set(targetTime.get(Calendar.YEAR), targetTime.get(Calendar.MONTH), targetTime.get(Calendar.DAY_OF_MONTH), alarmHour, alarmMinute, 2);
        long targetMill = targetTime.getTimeInMillis();
        long nowMill = currentTime.getTimeInMillis();
        AlarmManager myAlarmMan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (nowMill >= targetMill) {//当前的时间已经比目标的时间大，说明此时间已经是明天，所以要将目标时间加上一天，表示明天
            // From KitKat on, set() may be delivered inexactly, so setExact is used to keep the
            // alarm at its time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myAlarmMan.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + ONE_DAY_TIME, pendingIntent);
            } else {
                myAlarmMan.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + ONE_DAY_TIME, pendingIntent);
            }
        } else {//目标时间还没到，闹铃设在今天的目标时间
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myAlarmMan.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(), pendingIntent);
            } else {
                myAlarmMan.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * 如果是每天循环响一次闹铃，用此来设置
     */
    private void setRepeatEver(String music, int alarmHour, int alarmMinute, Calendar currentTime, int repeatData, boolean moreDay) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("music", music);
        intent.putExtra("alarmHour", alarmHour);
        intent.putExtra("alarmMinute", alarmMinute);
        intent.putExtra("repeatData", repeatData);
        intent.putExtra("clockIndex", clockIndex);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, clockIndex, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar targetTime = Calendar.getInstance();
        targetTime.set(targetTime.get(Calendar.YEAR), targetTime.get(Calendar.MONTH), targetTime.get(Calendar.DAY_OF_MONTH), alarmHour, alarmMinute, 2);
        long targetMill = targetTime.getTimeInMillis();
        long nowMill = currentTime.getTimeInMillis();
        AlarmManager myAlarmMan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // moreDay means this alarm has just gone off, so the next firing is always tomorrow, even
        // if the clock still reads before today's target.
        if (nowMill < targetMill && !moreDay) {//现在时间比目标时间小，说明现在之后的目标时间今天还要响闹铃，闹铃就设在此目标时间
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myAlarmMan.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(), pendingIntent);
            } else {
                myAlarmMan.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(), pendingIntent);
            }
        } else {//加一天时间，以此后的目标时间，就是明天的目标时间
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myAlarmMan.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + ONE_DAY_TIME, pendingIntent);
            } else {
                myAlarmMan.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + ONE_DAY_TIME, pendingIntent);
            }
        }
    }

    /**
     * 如果是某几天循环响一次闹铃，用此来设置
     */
    private void setRepeatSome(String music, int repeatData, int alarmHour, int alarmMinute, Calendar currentTime, boolean moreDay) {
        // Calendar counts Sunday as 1 through Saturday as 7, and bit i stands for DAY_OF_WEEK i+2,
        // so bit 0 is Monday and bit 6 is Sunday (8, which is 1 mod 7).
        int curWeekDay = currentTime.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 7; i++) {
            if (isSelect(repeatData, i)) {//如果此天被选中，那么就设置闹铃
                AlarmManager myAlarmMan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);//闹铃管理器
                // Days until that weekday. On a Wednesday (4), bit 0 gives 0+2-4 = -2, and adding
                // 7 gives 5 days ahead. Sunday (bit 6) on a Sunday gives 7, which % 7 makes 0.
                int daysAhead = (i + 2 - curWeekDay) % 7;
                if (daysAhead < 0) {
                    daysAhead = i + 2 - curWeekDay + 7;
                }

                Intent intent = new Intent(context, AlarmActivity.class);
                intent.putExtra("music", music);
                intent.putExtra("alarmHour", alarmHour);
                intent.putExtra("alarmMinute", alarmMinute);
                intent.putExtra("repeatData", repeatData);
                // The first of the seven codes, so that a firing sets this alarm's days again under
                // the same codes.
                intent.putExtra("clockIndex", clockIndex - i);
                // Each weekday gets its own code, the start plus i. Example: a start of 10 with
                // repeatData 5 (Monday and Wednesday) uses codes 10 and 12, both carrying 10 as
                // clockIndex, and the counter ends at 17.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, clockIndex, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                Calendar targetTime = Calendar.getInstance();
                targetTime.set(targetTime.get(Calendar.YEAR), targetTime.get(Calendar.MONTH), targetTime.get(Calendar.DAY_OF_MONTH), alarmHour, alarmMinute, 2);
                long targetMill = targetTime.getTimeInMillis();
                long nowMill = currentTime.getTimeInMillis();
                // A selected day that is today but whose time has already passed, or that has just
                // gone off (moreDay), moves to the same weekday next week.
                if (daysAhead == 0 && (nowMill >= targetMill || moreDay)) {//如果是当天的闹铃而目标时间已过或刚响过，则目标时间+7天
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        myAlarmMan.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + 7 * ONE_DAY_TIME, pendingIntent);
                    } else {
                        myAlarmMan.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + 7 * ONE_DAY_TIME, pendingIntent);
                    }
                } else {//利用天数差再加上目标时间
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // daysAhead is 0 here only when today's time is still ahead, and then the
                        // alarm is set for later today.
                        myAlarmMan.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + ONE_DAY_TIME * daysAhead, pendingIntent);
                    } else {
                        myAlarmMan.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis() + ONE_DAY_TIME * daysAhead, pendingIntent);
                    }
                }
            }
            // Runs for every weekday, selected or not, so the codes of one weekday alarm always
            // span seven.
            clockIndex++;
        }
    }

    /**
     * 清除闹铃
     */
    public void clearPreAlarm() {
        // Cancels every code handed out so far; with nothing saved, max is 0 and nothing is
        // cancelled.
        int max = spf.getInt(CLOCK_INDEX_SPF, 0);
        for (int i = 0; i < max; i++) {
            // A bare intent still matches the scheduled ones, because PendingIntent matching
            // compares the request code and the intent target and ignores extras.
            Intent intent = new Intent(context, AlarmActivity.class);
            PendingIntent sender = PendingIntent.getActivity(context, i, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * True when bit i is set. Example: repeatData 5 with i 2 gives (5 >> 2) & 1 = 1.
     */
    public boolean isSelect(int repeatData, int i) {
        return ((repeatData >> i) & 0x01) == 1;
    }

    /**
     * After createAlarm, the first code not yet handed out.
     */
    public int getClockIndex() {
        return clockIndex;
    }
}
