/*
 * Drives the alarm tab the way a user would, under Robolectric. alarmTab opens ct_AlarmActivity
 * from the intent that ControlNewActivity's tab host holds. Each screen started after that is
 * built with next, and a picker's result goes back to the screen that asked for it through answer.
 * The first test checks what the editor shows with shown, which joins time, repeat, label and
 * sound into one string. The second seeds rows through WakeDao and checks the row switch and the
 * swipe-to-delete against the database. Both check that a change ends with an ORDER_WAKE_UP
 * broadcast, read with lastBroadcast.
 */
package com.spark.tim.imistnew.control.wake;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.tab_new.ControlNewActivity;
import com.spark.tim.imistnew.control.tab_new.ct_AlarmActivity;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIndicatorTabHost.class)
public class AlarmTabTest {
    /**
     * JUnit makes a new test object for each method, so this is the application Robolectric set up
     * for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 1: add an alarm with the editor and its pickers, then open it from the list and change it. */
    @Test
    public void addAndEditAnAlarm() {
        // Every data source reports a 60 s duration and no preparation delay, so any sound the
        // screens set can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records the players in the order they are made, so the preview assertions below can pick
        // them by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<ct_AlarmActivity> tab = alarmTab();
        ListView list = tab.get().findViewById(R.id.wake_lv);

        // With no alarm given, the editor opens on the defaults asserted next: 08:30, every day,
        // the title string and no music.
        tab.get().findViewById(R.id.ctrol_ble_ib).performClick();
        Activity editor = next(tab.get(), WakeAddActivity.class);
        assertEquals("08:30 | Every day | " + app.getString(R.string.wakeup_title) + " | "
                + app.getString(R.string.wake_music_none), shown(editor));

        TimePicker picker = editor.findViewById(R.id.wake_add_tp);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        // Days: untick Tuesday and Thursday to Sunday, leaving Monday and Wednesday.
        editor.findViewById(R.id.wake_add_repeat_ll).performClick();
        Activity days = next(editor, WakeRepeatActivity.class);
        ListView daysList = days.findViewById(R.id.wake_days_lv);
        // Position 0 is Monday, as the comment above and the 0x05 read at the end show. Clicking
        // positions 1 and 3 to 6 toggles those days off, which leaves bits 0 and 2.
        for (int day : new int[]{1, 3, 4, 5, 6}) {
            daysList.performItemClick(daysList.getChildAt(day), day, day);
        }
        // Saving finishes the day picker with a result, which answer then delivers to the editor.
        days.findViewById(R.id.wake_select_day_save_tv).performClick();
        answer(editor, days);
        editor.findViewById(R.id.wake_add_label_ll).performClick();
        Activity label = next(editor, WakeLabelDialogActivity.class);
        // The label dialog opens pre-filled with the editor's current label.
        assertEquals(app.getString(R.string.wakeup_title), text(label, R.id.mode_rename_et));
        ((EditText) label.findViewById(R.id.mode_rename_et)).setText("Run");
        label.findViewById(R.id.mode_rename_yes_bt).performClick();
        answer(editor, label);
        editor.findViewById(R.id.wake_add_sound_ll).performClick();
        Activity sound = next(editor, WakeSoundActivity.class);
        sound.findViewById(R.id.wake_sound_wind_ll).performClick();
        sound.findViewById(R.id.wake_sound_rain_ll).performClick();
        // Each row previews its sound; the preview before is let go.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        sound.findViewById(R.id.wake_sound_save_tv).performClick();
        answer(editor, sound);
        // Expected after the pickers: the time, Monday and Wednesday, the new label, and rain.
        String chosen = "07:05 | Monday, Wednesday | Run | " + app.getString(R.string.wake_music_rain);
        assertEquals(chosen, shown(editor));

        // Saving closes the editor and broadcasts ORDER_WAKE_UP, which is what lastBroadcast
        // reads.
        editor.findViewById(R.id.wake_add_save_tv).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(ConnBLEservice.ORDER_WAKE_UP, lastBroadcast());
        // The list is read again only after the tab goes through pause and resume and the main
        // looper is idled, so work posted on resume has run before the count is taken.
        tab.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals("07:05", text(list.getChildAt(0), R.id.wake_item_time));
        assertEquals("Run", text(list.getChildAt(0), R.id.wake_item_label));

        // Tapping the row opens it in the editor; a new time saved shows in the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        editor = next(tab.get(), WakeAddActivity.class);
        assertEquals(chosen, shown(editor));
        ((TimePicker) editor.findViewById(R.id.wake_add_tp)).setCurrentHour(6);
        editor.findViewById(R.id.wake_add_save_tv).performClick();
        tab.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row, so saving an opened alarm updates it rather than adding a second.
        assertEquals(1, list.getCount());
        assertEquals("06:05", text(list.getChildAt(0), R.id.wake_item_time));
        // 0x05 is bits 0 and 2, Monday and Wednesday; changing only the hour kept the stored
        // repeat days.
        assertEquals(0x05, new WakeDao(app).findAllWakeRecord().get(0).getRepeatData());
    }

    /** Job 2: the row's switch stores its state; a row slid open and its delete area tapped is gone. */
    @Test
    public void switchAndDeleteAnAlarm() {
        WakeDao dao = new WakeDao(app);
        // Two daily rows (0x7F sets all seven day bits), switched on, at 07:00 and 08:00.
        dao.insertOneWake(WakeRows.row(7, 0x7F, true));
        dao.insertOneWake(WakeRows.row(8, 0x7F, true));
        ActivityController<ct_AlarmActivity> tab = alarmTab();
        ListView list = tab.get().findViewById(R.id.wake_lv);
        assertEquals(2, list.getChildCount());

        // Tapping the first row's switch turns that alarm off in the database and sends
        // ORDER_WAKE_UP again.
        list.getChildAt(0).findViewById(R.id.wake_item_state).performClick();
        assertFalse(dao.findAllWakeRecord().get(0).isStateOn());
        assertEquals(ConnBLEservice.ORDER_WAKE_UP, lastBroadcast());

        // Slide the second row to the left with a finger, then tap its delete area.
        View second = list.getChildAt(1);
        // The finger goes down in the middle of the second row, moves left 60 px every 20 ms five
        // times, then lifts 300 px left of where it started.
        float y = second.getTop() + second.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The row settles fully open at a 360 px scroll, further than the 300 px the finger moved.
        assertEquals(360, second.getScrollX());
        // The drag must not count as a tap that would open the editor.
        assertEquals(null, shadowOf(tab.get()).getNextStartedActivity());
        second.findViewById(R.id.right_holder).performClick();

        // Only the 07:00 row remains, both in the database and in the list.
        List<WakeBean> left = dao.findAllWakeRecord();
        assertEquals(1, left.size());
        assertEquals(7, left.get(0).getHour());
        assertEquals(1, list.getCount());
    }

    /** The alarm tab as ControlNewActivity opens it on curTab 2. */
    private ActivityController<ct_AlarmActivity> alarmTab() {
        // curTab 2 selects the tab whose tag is "3", which the assertion below checks.
        ControlNewActivity control = Robolectric.buildActivity(ControlNewActivity.class,
                new Intent(app, ControlNewActivity.class).putExtra("curTab", 2)).setup().get();
        TabHost.TabSpec spec = Shadow.<ShadowTabHost>extract(control.findViewById(android.R.id.tabhost)).getCurrentTabSpec();
        assertEquals("3", spec.getTag());
        // Building ct_AlarmActivity from the spec's content intent gives it the same intent and
        // extras the tab would start it with.
        Intent content = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
        ActivityController<ct_AlarmActivity> tab = Robolectric.buildActivity(ct_AlarmActivity.class, content).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** Builds the activity that from started, checking it is of this type. */
    private static Activity next(Activity from, Class<? extends Activity> type) {
        // Takes the next started intent off the queue, so each call consumes one start. If nothing
        // was started, getComponent fails on null and so does the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the picker's result back to the activity that started it. */
    private static void answer(Activity to, Activity picker) {
        assertTrue(picker.isFinishing());
        // The queued start-for-result carries the request code, which receiveResult needs to route
        // the result to onActivityResult.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The editor's time, repeat, label and sound as shown. */
    private static String shown(Activity editor) {
        TimePicker picker = editor.findViewById(R.id.wake_add_tp);
        // Zero-padded, so 7:05 reads "07:05" and matches the expected strings.
        return String.format("%02d:%02d | %s | %s | %s", picker.getCurrentHour(), picker.getCurrentMinute(),
                text(editor, R.id.wake_add_repeat_tv), text(editor, R.id.wake_add_label_tv),
                text(editor, R.id.wake_add_sound_tv));
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the action of the newest broadcast is returned; it throws if none was sent.
        return sent.get(sent.size() - 1).getAction();
    }
}
