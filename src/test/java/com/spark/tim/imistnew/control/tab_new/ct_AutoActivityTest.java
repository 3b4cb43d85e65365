/*
 * Runs one scenario on the scene screen, reached the way the app reaches it: main screen, auto
 * tile, ControlNewActivity, then its current tab's content intent built into ct_AutoActivity. Each
 * scene tap opens DialogAutoActivity for a result. Results are handed back by hand with
 * receiveResult, from notice to dialog and from dialog to scenes. The FakeDiffuser shadow collects
 * the packets the connection service writes, and each section clears it before waiting, so a
 * packet from an earlier step cannot satisfy a later check. The last step builds a second screen
 * from the same intent to check what was saved.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.tim.imistnew.FakeDiffuser;
import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.control.dialog.DialogAutoActivity;
import com.spark.tim.imistnew.control.dialog.DialogDisConnectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeDiffuser.class, ShadowIndicatorTabHost.class})
public class ct_AutoActivityTest {
    // Device address sent in the connect broadcast and answered by the fake.
    private static final String ADDR = "00:11:22:33:44:55";
    // The exact bytes the sleep scene must write; the check compares all of them.
    private static final byte[] SLEEP_PACKET = {0x12, 1, 20, 0, 52, 16, 0, (byte) 250, (byte) 210, 0};

    @Test
    public void sceneShowsItsDetails_needsTheDiffuser_isWrittenTurnedOffAppliedAtOnceAndLitOnNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set up before MainActivity starts, so the connection service is ready when the main
        // screen needs it.
        FakeDiffuser.serveConnService(app);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_auto_ll).performClick();
        ControlNewActivity control = Robolectric.buildActivity(ControlNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent tab = Shadow.<ShadowTabHost.ShadowTabSpec>extract(
                Shadow.<ShadowTabHost>extract(control.tabHost).getCurrentTabSpec()).getContentAsIntent();
        // The tab host does not start its content here, so the scene screen is built from the
        // tab's intent directly.
        ct_AutoActivity scenes = Robolectric.buildActivity(ct_AutoActivity.class, tab).setup().get();

        // not connected: confirming opens the notice, whose OK closes both and lights nothing
        scenes.findViewById(R.id.auto_sleep_ll).performClick();
        // The dialog is started for a result; its intent is kept as ask so the result can be sent
        // back to the scene screen.
        Intent ask = shadowOf(scenes).getNextStartedActivityForResult().intent;
        DialogAutoActivity dialog = Robolectric.buildActivity(DialogAutoActivity.class, ask).setup().get();
        // Each detail line is the resource string after ":", so the checks hold in any locale.
        assertEquals(app.getString(R.string.auto_sleep), text(dialog, R.id.auto_dlg_title_tv));
        assertEquals(":" + app.getString(R.string.auto_lavender), text(dialog, R.id.auto_oil_tv));
        assertEquals(":5-10" + app.getString(R.string.drops), text(dialog, R.id.auto_oil_num_tv));
        assertEquals(":20" + app.getString(R.string.mins), text(dialog, R.id.auto_time_tv));
        assertEquals(":" + app.getString(R.string.low), text(dialog, R.id.auto_mist_tv));
        assertEquals(":" + app.getString(R.string.dim), text(dialog, R.id.auto_briness_tv));
        assertEquals(R.mipmap.dlg_sleep_big, icon(dialog, R.id.auto_dlg_iv));
        dialog.findViewById(R.id.dlg_conf_tv).performClick();
        Intent notice = shadowOf(dialog).getNextStartedActivityForResult().intent;
        DialogDisConnectedActivity disconnected = Robolectric.buildActivity(DialogDisConnectedActivity.class, notice).setup().get();
        disconnected.findViewById(R.id.disconnect_ok_bt).performClick();
        assertTrue(disconnected.isFinishing());
        // The notice's result code goes to the dialog, which then finishes too; without this
        // hand-off the dialog would stay open.
        shadowOf(dialog).receiveResult(notice, shadowOf(disconnected).getResultCode(), null);
        assertTrue(dialog.isFinishing());
        // The dialog's result reaches the scene screen, but with no connection the icon stays the
        // unlit auto_sleep.
        shadowOf(scenes).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        assertEquals(R.mipmap.auto_sleep, icon(scenes, R.id.auto_sleep_iv));

        // connected: confirming (with "don't show again" ticked) lights the scene and writes it
        app.sendBroadcast(new Intent(MainActivity.IMIST_ORDER_CONNECT).putExtra("address", ADDR));
        // Idled so the broadcast receiver runs before the fake answers the connection.
        shadowOf(Looper.getMainLooper()).idle();
        FakeDiffuser.answer(ADDR);
        // isConnected is a static flag, so it stays true for the rest of this test.
        assertTrue(MainActivity.isConnected);
        scenes.findViewById(R.id.auto_sleep_ll).performClick();
        ask = shadowOf(scenes).getNextStartedActivityForResult().intent;
        dialog = Robolectric.buildActivity(DialogAutoActivity.class, ask).setup().get();
        // a touch outside the dialog is no choice: it stays open
        long now = SystemClock.uptimeMillis();
        // A down and up pair at (-50, -50), outside the dialog's window.
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -50, -50, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, -50, 0));
        assertFalse(dialog.isFinishing());
        // Ticks "don't show again" before confirming, which is what makes the later tap skip the
        // dialog.
        dialog.findViewById(R.id.auto_check_tv).performClick();
        dialog.findViewById(R.id.dlg_conf_tv).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(scenes).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        assertEquals(R.mipmap.dlg_sleep, icon(scenes, R.id.auto_sleep_iv));
        // awaitPacket is given the leading byte of the expected packet, and the whole returned
        // packet must equal SLEEP_PACKET.
        assertArrayEquals(SLEEP_PACKET, FakeDiffuser.awaitPacket(0x12));

        // tapping the lit scene turns it off
        FakeDiffuser.WRITTEN.clear();
        scenes.findViewById(R.id.auto_sleep_ll).performClick();
        assertEquals(R.mipmap.auto_sleep, icon(scenes, R.id.auto_sleep_iv));
        // Turning the scene off writes the two bytes 0x15, 0x00 and puts back the unlit icon.
        assertArrayEquals(new byte[]{0x15, 0x00}, FakeDiffuser.awaitPacket(0x15));

        // "don't show again": the next tap applies at once
        FakeDiffuser.WRITTEN.clear();
        // Cleared so that a null next activity means this tap started nothing.
        shadowOf(scenes).clearNextStartedActivities();
        scenes.findViewById(R.id.auto_sleep_ll).performClick();
        // No dialog this time: the scene lights and the same sleep packet is written at once.
        assertNull(shadowOf(scenes).getNextStartedActivity());
        assertEquals(R.mipmap.dlg_sleep, icon(scenes, R.id.auto_sleep_iv));
        assertArrayEquals(SLEEP_PACKET, FakeDiffuser.awaitPacket(0x12));

        // next start: the scene the service saved is lit again
        SharedPreferences spf = app.getSharedPreferences("com.spark.tim.imistnew.SHARE_PRE_STR", Context.MODE_PRIVATE);
        // Polls up to 100 times 20 ms, so 2 s, until the saved preset mode reads 1; -1 means it
        // has not been saved yet.
        for (int i = 0; i < 100 && spf.getInt(ct_AutoActivity.AUTO_PRESET_MODE_STR, -1) != 1; i++) {
            Thread.sleep(20);
        }
        // A new instance from the same tab intent reads the saved mode while it is set up.
        ct_AutoActivity next = Robolectric.buildActivity(ct_AutoActivity.class, tab).setup().get();
        assertEquals(R.mipmap.dlg_sleep, icon(next, R.id.auto_sleep_iv));
        // Only the saved scene is lit; relax keeps its unlit icon.
        assertEquals(R.mipmap.auto_relax, icon(next, R.id.auto_relax_iv));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Returns the resource id the drawable was created from, so icon checks compare ids rather
    // than bitmaps.
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
