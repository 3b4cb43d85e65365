/*
 * Follows one alarm from being set to ringing. AlarmController.createAlarm sets one AlarmManager
 * alarm per chosen weekday, and the test fires the earliest one through the shadow alarm manager.
 * It then builds AlarmActivity from the intent that firing started and checks the sound, keyguard,
 * dialog and rescheduling. Exactly one ORDER_WAKE_CONF_STR broadcast must come from each alarm
 * closed, which confirmations counts over the whole run. WeekClock fixes the local weekday and
 * time by changing the default time zone, so realClock must reset it after each test.
 */
package com.spark.tim.imistnew.control.wake.wake.control;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.wake.WakeBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @After
    public void realClock() {
        // Passing null restores the system's own default zone.
        TimeZone.setDefault(null);
    }

    /** Job 4: the alarm AlarmController set goes off: sound, dialog, next time, one confirmation. */
    @Test
    public void alarmGoingOffRingsShowsDialogSetsNextTimeAndConfirmsOnce() {
        final Application app = RuntimeEnvironment.getApplication();
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SharedPreferences spf = app.getSharedPreferences("com.spark.tim.imistnew.SHARE_PRE_STR", Context.MODE_MULTI_PROCESS);
        WakeBean bean = new WakeBean();
        bean.setStateOn(true);
        bean.setHour(10);
        bean.setMinute(30);
        // Bits 0, 2 and 4 are set, with bit 0 as Monday.
        bean.setRepeatData(0x15); // Monday, Wednesday, Friday
        bean.setSound(app.getString(R.string.wake_music_rain));
        WeekClock.set(Calendar.WEDNESDAY, 10, 0);
        new AlarmController(app, spf, 0).createAlarm(bean, false);
        // At Wednesday 10:00, Wednesday's 10:30 is still today (+0), Friday is +2 and Monday +5.
        // Each is set at second 2, and the request codes follow the bit index (0, 2, 4).
        assertEquals(Arrays.asList("0: +5 10:30:02", "2: +0 10:30:02", "4: +2 10:30:02"), WeekClock.scheduled());

        // Wednesday's alarm goes off.
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm is Wednesday's, the earliest.
        am.fireAlarm(am.peekNextScheduledAlarm());
        Intent fired = shadowOf(app).getNextStartedActivity();
        ActivityController<AlarmActivity> ring = Robolectric.buildActivity(AlarmActivity.class, fired).setup();

        // The rain choice plays the raw rain resource through an android.resource URI on the first
        // player made.
        assertEquals(DataSource.toDataSource("android.resource://com.spark.tim.imistnew/" + R.raw.rain),
                shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // The lock screen is off while the alarm shows and back once it has closed.
        KeyguardManager.KeyguardLock keyguard = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        // While the ringing screen is up the keyguard reads as disabled; the same lock is read
        // again after destroy.
        assertFalse(shadowOf(keyguard).isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.wake_wake_up), shadowOf(dialog).getMessage());
        // Wednesday moves a week on; Monday and Friday keep their codes and times.
        assertEquals(Arrays.asList("0: +5 10:30:02", "2: +7 10:30:02", "4: +2 10:30:02"), WeekClock.scheduled());

        // OK stops the sound and finishes the screen once the looper has run the posted work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(players.get(0).isPlaying());
        assertTrue(ring.get().isFinishing());
        ring.pause().stop().destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
        // One confirmation for this alarm, although both OK and the close happened.
        assertEquals(1L, confirmations(app));

        // A one-time alarm without sound, closed without OK: silent, not set again, confirmed on close.
        Intent once = new Intent(app, AlarmActivity.class).putExtra("music", app.getString(R.string.wake_music_none))
                .putExtra("alarmHour", 6).putExtra("repeatData", 0).putExtra("clockIndex", 7);
        // The screen is set up and torn down with no button pressed.
        Robolectric.buildActivity(AlarmActivity.class, once).setup().pause().stop().destroy();
        // "None" makes no player, so the count stays at the one from the first alarm.
        assertEquals(1, players.size());
        // The one-time alarm adds nothing to the three already scheduled.
        assertEquals(3, WeekClock.scheduled().size());
        assertEquals(2L, confirmations(app));
    }

    private static long confirmations(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> ConnBLEservice.ORDER_WAKE_CONF_STR.equals(intent.getAction())).count();
    }
}
