/*
 * Covers the manual screen, reached through the main screen's manual tile and ControlNewActivity's
 * tab intent. Power is refused while disconnected; once connected it writes a full 0x12 packet.
 * Each later dialog (time, mist, light) changes one part of that packet, and the whole packet is
 * written again. assertWritten waits for each expected packet and clears the fake's record on a
 * match, so every check sees only later writes. The light bar's touches start sender threads, so
 * the test sleeps for them and counts them by stack trace. A fresh screen must then restore the
 * saved values and write them again. A second test maps mist dialog results to icon bands.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spark.tim.imistnew.FakeDiffuser;
import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.dialog.DialogDisConnectedActivity;
import com.spark.tim.imistnew.control.dialog.MnLightActivity;
import com.spark.tim.imistnew.control.dialog.MnMistActivity;
import com.spark.tim.imistnew.control.dialog.MnTimeActivity;
import com.spark.tim.library.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeDiffuser.class, ShadowIndicatorTabHost.class})
public class ct_ManualActivityTest {
    // Device address used for the connect broadcast and the fake's answer.
    private static final String ADDR = "00:11:22:33:44:55";

    @Test
    public void powerTimeMistAndLightAreWrittenWhileOn_andComeBackOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeDiffuser.serveConnService(app);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_manual_ll).performClick();
        ControlNewActivity control = Robolectric.buildActivity(ControlNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent tab = Shadow.<ShadowTabHost.ShadowTabSpec>extract(
                Shadow.<ShadowTabHost>extract(control.tabHost).getCurrentTabSpec()).getContentAsIntent();
        ct_ManualActivity manual = Robolectric.buildActivity(ct_ManualActivity.class, tab).setup().get();

        // not connected: the power tile shows the notice and stays off
        manual.findViewById(R.id.mn_power_ll).performClick();
        // With no connection the power tile starts the notice for a result and the icon stays
        // manual_power.
        assertEquals(DialogDisConnectedActivity.class.getName(),
                shadowOf(manual).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(R.mipmap.manual_power, icon(manual, R.id.manual_power_iv));

        app.sendBroadcast(new Intent(MainActivity.IMIST_ORDER_CONNECT).putExtra("address", ADDR));
        shadowOf(Looper.getMainLooper()).idle();
        FakeDiffuser.answer(ADDR);
        manual.findViewById(R.id.mn_power_ll).performClick();
        assertEquals(R.mipmap.dlg_power, icon(manual, R.id.manual_power_iv));
        // The starting packet once power is on. Later checks change one position each: 2 and 3
        // hold the minutes, low byte then high, 4 the mist, 5 the brightness, 6 the rainbow flag,
        // and 7 to 9 the colour.
        assertWritten(0x12, 6, 120, 0, 100, 50, 1, 250, 250, 250);

        // time: 8 hours, mode 8, 480 minutes
        manual.findViewById(R.id.mn_time_ll).performClick();
        Intent ask = shadowOf(manual).getNextStartedActivityForResult().intent;
        MnTimeActivity time = Robolectric.buildActivity(MnTimeActivity.class, ask).setup().get();
        // The 8 hours option; the choice travels back as the dialog's result code.
        time.findViewById(R.id.dlg_8_tv).performClick();
        shadowOf(manual).receiveResult(ask, shadowOf(time).getResultCode(), null);
        assertEquals(app.getString(R.string.mn_hours8), ((TextView) manual.findViewById(R.id.mn_time_tv)).getText().toString());
        // 480 % 256 = 224 and 480 / 256 = 1, so 224, 1 stays in positions 2 and 3 in every later
        // packet.
        assertWritten(0x12, 8, 480 % 256, 480 / 256, 100, 50, 1, 250, 250, 250);

        // mist: from the preset 100, progress 0 (fog 50, sent as 0) and progress 30 (fog 80) are
        // each written live; on return the icon shows its band
        manual.findViewById(R.id.mn_mist_ll).performClick();
        ask = shadowOf(manual).getNextStartedActivityForResult().intent;
        // The controller is kept so the dialog can be paused, stopped and destroyed after its
        // result has been delivered.
        ActivityController<MnMistActivity> mist = Robolectric.buildActivity(MnMistActivity.class, ask).setup();
        ((SeekBar) mist.get().findViewById(R.id.manual_mist_sb)).setProgress(0);
        // Writes happen while the bar moves, before the dialog closes.
        assertWritten(0x12, 8, 224, 1, 0, 50, 1, 250, 250, 250);
        ((SeekBar) mist.get().findViewById(R.id.manual_mist_sb)).setProgress(30);
        assertWritten(0x12, 8, 224, 1, 80, 50, 1, 250, 250, 250);
        mist.get().findViewById(R.id.dlg_close_ib).performClick();
        shadowOf(manual).receiveResult(ask, shadowOf(mist.get()).getResultCode(), null);
        mist.pause().stop().destroy();
        // The icon follows the last progress, 30: 30 / 5 + 1 = 7, so manual_mist_07.
        assertEquals(R.mipmap.manual_mist_07, icon(manual, R.id.mn_mist_iv));

        // light, first use: rainbow off and the brightness bar, each written live, are kept
        // without touching the wheel
        manual.findViewById(R.id.mn_light_ll).performClick();
        ask = shadowOf(manual).getNextStartedActivityForResult().intent;
        MnLightActivity light = Robolectric.buildActivity(MnLightActivity.class, ask).setup().get();
        // On first use the rainbow is on (position 6 is 1), so this click turns it off and writes
        // 0 there.
        light.findViewById(R.id.mn_rainbow_tv).performClick();
        assertWritten(0x12, 8, 224, 1, 80, 50, 0, 250, 250, 250);
        SeekBar bar = light.findViewById(R.id.mn_light_sb);
        // Touches 40 % across the bar; the resulting progress depends on the bar's layout, so it
        // is read back rather than fixed.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        int brightness = bar.getProgress();
        // The brightness just read lands in position 5.
        assertWritten(0x12, 8, 224, 1, 80, brightness, 0, 250, 250, 250);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        // the bar's sender thread sends once more after its 180 ms sleep; let it end before going on
        Thread.sleep(400);
        // Runs whatever the final send posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // lifted and at once touched again: the first touch's sender sends once more and ends,
        // leaving one sender, not two
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        // Touching 40 % again gives the same progress as before, so the same packet is expected.
        assertWritten(0x12, 8, 224, 1, 80, brightness, 0, 250, 250, 250);
        long senders = 0;
        // Polls up to 40 times 50 ms until exactly one thread's stack shows the light dialog's
        // sender runnable; two can be seen briefly while the first touch's sender ends.
        for (int i = 0; i < 40 && senders != 1; i++) {
            Thread.sleep(50);
            senders = Thread.getAllStackTraces().values().stream()
                    .filter(stack -> Arrays.toString(stack).contains("MnLightActivity$mRunnable")).count();
        }
        assertEquals(1, senders);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        // Lets the last sender finish its final send before the dialog closes.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        light.findViewById(R.id.dlg_close_ib).performClick();
        // Unlike the time and mist dialogs, the light dialog also returns a result intent, which
        // is passed along.
        shadowOf(manual).receiveResult(ask, shadowOf(light).getResultCode(), shadowOf(light).getResultIntent());
        // 0xFFFAFAFA is opaque 250, 250, 250, matching the colour bytes still in the packet, at
        // the kept brightness.
        assertLightBar(manual, false, 0xFFFAFAFA, brightness);

        // light again: a colour from the wheel at the kept brightness, then the rainbow switch
        manual.findViewById(R.id.mn_light_ll).performClick();
        ask = shadowOf(manual).getNextStartedActivityForResult().intent;
        light = Robolectric.buildActivity(MnLightActivity.class, ask).setup().get();
        View wheel = light.findViewById(R.id.mn_light_cpv);
        touch(wheel, MotionEvent.ACTION_DOWN, 0, wheel.getHeight() / 2f); // the wheel's left edge: cyan
        touch(wheel, MotionEvent.ACTION_UP, 0, wheel.getHeight() / 2f);
        // Positions 7 to 9 take cyan, 0, 255, 255, while brightness and rainbow off are kept.
        assertWritten(0x12, 8, 224, 1, 80, brightness, 0, 0, 255, 255);
        light.findViewById(R.id.mn_rainbow_tv).performClick();
        // Switching the rainbow on puts position 5 back to 50 and keeps the cyan bytes.
        assertWritten(0x12, 8, 224, 1, 80, 50, 1, 0, 255, 255);
        light.findViewById(R.id.dlg_close_ib).performClick();
        shadowOf(manual).receiveResult(ask, shadowOf(light).getResultCode(), shadowOf(light).getResultIntent());
        // The colour argument is 0 because the colour is not checked when the rainbow is on.
        assertLightBar(manual, true, 0, 50);

        // next start: the values the service saved come back and are written again
        SharedPreferences spf = app.getSharedPreferences("com.spark.tim.imistnew.SHARE_PRE_STR", Context.MODE_PRIVATE);
        // Waits up to 100 times 20 ms for the flag to be saved before a new screen reads the
        // preferences.
        for (int i = 0; i < 100 && !spf.getBoolean(ConnBLEservice.USER_TYPE_AUTO_SPF, false); i++) {
            Thread.sleep(20);
        }
        ct_ManualActivity next = Robolectric.buildActivity(ct_ManualActivity.class, tab).setup().get();
        assertEquals(R.mipmap.dlg_power, icon(next, R.id.manual_power_iv));
        assertEquals(app.getString(R.string.mn_hours8), ((TextView) next.findViewById(R.id.mn_time_tv)).getText().toString());
        assertEquals(R.mipmap.manual_mist_07, icon(next, R.id.mn_mist_iv));
        assertLightBar(next, true, 0, 50);
        // Starting the screen writes the restored state again, identical to the last packet.
        assertWritten(0x12, 8, 224, 1, 80, 50, 1, 0, 255, 255);
    }

    @Test
    public void theMistIconShowsBandsOfFiveAndTheTopBandAlsoTheText() {
        // Only the icon logic is tested here, so no connection or tab host is set up.
        ct_ManualActivity manual = Robolectric.setupActivity(ct_ManualActivity.class);
        manual.findViewById(R.id.mn_mist_ll).performClick();
        Intent ask = shadowOf(manual).getNextStartedActivityForResult().intent;
        // Up to 39 the icon is progress / 5 + 1 (4 gives 1, 5 gives 2, 39 gives 8); 40 to 47 all
        // give 9; 48 and up give 10 and also show the text. 20 comes last to check that leaving
        // the top band hides the text again.
        int[] progress = {4, 5, 39, 40, 47, 48, 50, 20};
        int[] icons = {R.mipmap.manual_mist_01, R.mipmap.manual_mist_02, R.mipmap.manual_mist_08, R.mipmap.manual_mist_09,
                R.mipmap.manual_mist_09, R.mipmap.manual_mist_10, R.mipmap.manual_mist_10, R.mipmap.manual_mist_05};
        for (int i = 0; i < progress.length; i++) {
            // The result code itself is the mist progress.
            shadowOf(manual).receiveResult(ask, progress[i], null);
            assertEquals("progress " + progress[i], icons[i], icon(manual, R.id.mn_mist_iv));
            assertEquals("progress " + progress[i], progress[i] >= 48 ? View.VISIBLE : View.INVISIBLE,
                    manual.findViewById(R.id.mn_mist_tv).getVisibility());
        }
    }

    /** Waits (up to 10 s) until the service has written this packet, then forgets what was written. */
    private static void assertWritten(int... packet) throws InterruptedException {
        byte[] expected = new byte[packet.length];
        for (int i = 0; i < packet.length; i++) {
            // Narrowed to bytes so values above 127 can be written unsigned: (byte) 250 is -6,
            // which is what the fake records.
            expected[i] = (byte) packet[i];
        }
        for (int i = 0; i < 200; i++) {
            // Each round idles the main looper so posted writes can run before the record is
            // searched.
            shadowOf(Looper.getMainLooper()).idle();
            // Locked because the record is filled from another thread.
            synchronized (FakeDiffuser.WRITTEN) {
                for (byte[] written : FakeDiffuser.WRITTEN) {
                    if (Arrays.equals(expected, written)) {
                        // Clearing everything on a match keeps older packets from matching a
                        // later, different expectation.
                        FakeDiffuser.WRITTEN.clear();
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("not written: " + Arrays.toString(packet));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time, at coordinates relative to
        // the view; it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The bar's fill: the rainbow, or else the colour (0xAARRGGBB), at that brightness. */
    private static void assertLightBar(Activity activity, boolean rainbow, int color, int progress) {
        // The bar's state is read from its private fields by reflection; mColor is checked only
        // when the rainbow is off.
        ProgressView bar = activity.findViewById(R.id.mn_light_pb);
        assertEquals(rainbow, ReflectionHelpers.<Boolean>getField(bar, "mRainBow"));
        if (!rainbow) {
            assertEquals(color, (int) ReflectionHelpers.<Integer>getField(bar, "mColor"));
        }
        assertEquals(progress, (int) ReflectionHelpers.<Integer>getField(bar, "mProgress"));
    }
}
