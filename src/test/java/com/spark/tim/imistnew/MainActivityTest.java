/*
 * Tests the main screen under Robolectric, each test on a freshly set-up MainActivity. They check
 * that startup starts Service1, that the four tiles open ControlNewActivity at tab indexes 0 to 3,
 * that the link button opens ConnActivity and that share opens a chooser. They also check that
 * destroying the activity removes the connect loop from its handler, that the drawer opens and
 * closes, and that the tile text colors follow the mode saved in shared preferences. settle
 * advances the main looper clock and the drawer's scroller by hand, so the drawer's slide
 * completes within the test.
 */
package com.spark.tim.imistnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.spark.tim.imistnew.conn.ConnActivity;
import com.spark.tim.imistnew.control.tab_new.ControlNewActivity;
import com.spark.tim.imistnew.wakeService.Service1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenStartsServiceAndOpensEachScreen() {
        MainActivity main = start();
        ShadowActivity shadow = shadowOf(main);
        // getNextStartedService takes the oldest started service from the queue, so Service1 must
        // be the first service this launch starts.
        assertEquals(Service1.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        int[] tiles = {R.id.main_auto_ll, R.id.main_manual_ll, R.id.main_alarm_ll, R.id.main_music_ll};
        // A tile's position in the array is the tab it must request: auto 0, manual 1, alarm 2,
        // music 3; each getNextStartedActivity call takes one intent from the queue, so every
        // click is checked against its own intent.
        for (int tab = 0; tab < tiles.length; tab++) {
            main.findViewById(tiles[tab]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(ControlNewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tab, intent.getIntExtra("curTab", -1));
        }
        main.findViewById(R.id.main_ble_bt).performClick();
        assertEquals(ConnActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Share wraps an ACTION_SEND intent inside a chooser intent's EXTRA_INTENT, so both layers
        // and the message text are checked.
        main.findViewById(R.id.nav_share_tv).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheMainScreenEndsItsConnectLoop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // While the screen is up, connRun is queued on connHandler; after destroy no copy may
        // remain, or the loop would keep running for a dead activity.
        assertTrue(main.connHandler.hasCallbacks(main.connRun));
        controller.pause().stop().destroy();
        assertFalse(main.connHandler.hasCallbacks(main.connRun));
    }

    @Test
    public void navigationButtonAndDrawerItemsOpenAndCloseTheDrawer() {
        MainActivity main = start();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Every pass opens the drawer with the navigation button, then closes it with one item;
        // the first item is the navigation button itself, so that pass checks it toggles.
        int[] closers = {R.id.main_nav_bt, R.id.nav_diffuser_tv, R.id.nav_null_bt};
        for (int closer : closers) {
            main.findViewById(R.id.main_nav_bt).performClick();
            settle(main);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            main.findViewById(closer).performClick();
            settle(main);
            // isDrawerVisible, stricter than isDrawerOpen, fails while any part of the drawer is
            // still on screen, so the close slide must have finished.
            assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        }
    }

    @Test
    public void tileOfTheRunningModeIsLitUnlessPaused() {
        // As asserted here, mode 3 lights only the auto tile and mode 8 only the manual tile,
        // while a paused mode 8 lights neither.
        assertLit(3, false, true, false);
        assertLit(8, false, false, true);
        assertLit(8, true, false, false);
    }

    private static void assertLit(int mode, boolean paused, boolean autoLit, boolean manualLit) {
        // commit writes synchronously, so the preferences are in place before start() creates the
        // activity that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_PRE_STR, Context.MODE_PRIVATE).edit()
                .putInt("com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_MODE", mode)
                .putBoolean("com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_PAUSE", paused).commit();
        MainActivity main = start();
        // A lit tile shows white text and an unlit one black.
        assertEquals(autoLit ? Color.WHITE : Color.BLACK, ((TextView) main.findViewById(R.id.main_auto_tv)).getCurrentTextColor());
        assertEquals(manualLit ? Color.WHITE : Color.BLACK, ((TextView) main.findViewById(R.id.main_manual_tv)).getCurrentTextColor());
    }

    /** Lets the drawer's slide run to its end: nothing draws under Robolectric, so lay out and scroll by hand. */
    private static void settle(Activity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // 100 steps of 16 ms give 1.6 s of looper time, with one computeScroll each, so the
        // drawer's scroller reaches its end.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
