/*
 * Tests the fragment-based ControlActivity. Before each test a real MusicPlayService is created,
 * and its binder is registered for its component, so any bind from the screen reaches it. In the
 * main test, a provider under the MediaStore authority supplies one song. The main test opens on
 * the alarm tab and then uses views from every tab: a scene tile, adding, editing and deleting an
 * alarm, the music tab's song, and extra fragments added to the tab container. It ends by checking
 * that destroying the screen releases both player bindings. A second test checks the tab 0
 * indicator.
 */
package com.spark.tim.imistnew.control.tab_old;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.dialog.DialogAutoActivity;
import com.spark.tim.imistnew.control.music.play.MusicPlayService;
import com.spark.tim.imistnew.control.wake.WakeAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIndicatorTabHost.class)
public class ControlActivityTest {

    /** The phone's music library: one song. */
    public static class Songs extends ContentProvider {
        /**
         * Returns a new cursor with one row for every query, whatever the URI, projection,
         * selection or sort.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM});
            cursor.addRow(new Object[]{"Rain", "/sdcard/Music/rain.mp3", "Nature"});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the other methods are empty stubs.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Kept so the test can check which songs the screen's binding gave the player.
     */
    private MusicPlayService music;

    @Before
    public void serveMusic() {
        Application app = RuntimeEnvironment.getApplication();
        // Created before any activity, so the screen's binds receive this service's binder.
        music = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                music.onBind(null));
    }

    private static ActivityController<ControlActivity> open(int curTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class).putExtra("curTab", curTab);
        // setup runs the activity through create, start and resume with curTab as the opening tab.
        return Robolectric.buildActivity(ControlActivity.class, intent).setup();
    }

    /** Asserts that tab index is shown current: its "on" icon and white text. */
    private static void assertTabOn(ControlActivity a, int index, int onIcon) {
        // The tab widget's children are the indicators in tab order, and each indicator is
        // searched by tag.
        View tab = ((TabWidget) a.findViewById(android.R.id.tabs)).getChildAt(index);
        assertEquals(Color.WHITE, ((TextView) tab.findViewWithTag("tab_tv")).getCurrentTextColor());
        assertEquals(onIcon, shadowOf(((ImageView) tab.findViewWithTag("tab_iv")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void oldControlScreenOpensOnItsTabAndRunsScenesAlarmsAndMusic() {
        // Registered under MediaStore.AUTHORITY, so the player's media queries reach Songs.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        ActivityController<ControlActivity> controller = open(2);
        ControlActivity a = controller.get();
        assertTabOn(a, 2, R.mipmap.ctrol_alarm_on_bt);

        // A scene tile opens the scene dialog with the tile's mode.
        a.findViewById(R.id.fg_auto).findViewById(R.id.auto_meditate_ll).performClick();
        Intent scene = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogAutoActivity.class.getName(), scene.getComponent().getClassName());
        // The meditate tile passes mode 3.
        assertEquals(3, scene.getIntExtra("curMode", -1));

        // The alarm tab's add button opens the editor; the saved alarm is listed on return.
        View alarm = a.findViewById(R.id.fg_alarm);
        ListView list = alarm.findViewById(R.id.wake_lv);
        assertEquals(0, list.getCount());
        alarm.findViewById(R.id.ctrol_ble_ib).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        // The add button opens the editor with isUpdate false in its bundle.
        assertFalse(add.getBundleExtra("bundle").getBoolean("isUpdate"));
        WakeAddActivity editor = Robolectric.buildActivity(WakeAddActivity.class, add).setup().get();
        // Saving with the editor's defaults finishes it; the alarm shows with label "Wakeup" and
        // hour 8.
        editor.findViewById(R.id.wake_add_save_tv).performClick();
        assertTrue(editor.isFinishing());
        // The screen is stopped and restarted, and the list shows the new alarm only after this
        // cycle.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Wakeup", ((TextView) row.findViewById(R.id.wake_item_label)).getText().toString());

        // Tapping the row opens the editor on that alarm.
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(WakeAddActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBundleExtra("bundle").getBoolean("isUpdate"));
        assertEquals(8, edit.getBundleExtra("bundle").getInt("hour"));

        // Its delete area removes it and has the alarms set again.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        row.findViewById(R.id.right_holder).performClick();
        assertEquals(0, list.getCount());
        // Deleting empties the list and broadcasts ORDER_WAKE_UP.
        assertEquals(ConnBLEservice.ORDER_WAKE_UP, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // The music tab bound the player, which took the phone's songs; the tab shows the song.
        assertEquals(1, music.getSongs().size());
        // 100 ms lets the tab's posted update show the song name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Rain", ((TextView) a.findViewById(R.id.fg_music).findViewById(R.id.music_song_name_tv)).getText().toString());

        // Each tab also shows when added into a container; a music tab's buttons wait for its player.
        Fragment music = new TabMusicFm();
        for (Fragment tab : new Fragment[]{new TabAutoFm(), new TabAlarmFm(), music}) {
            a.getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, tab).commitNow();
            // Each added fragment's view must sit directly in the tab content container.
            assertSame(a.findViewById(android.R.id.tabcontent), tab.getView().getParent());
        }
        for (int button : new int[]{R.id.music_play_ib, R.id.music_pre_ib, R.id.music_next_ib}) {
            music.getView().findViewById(button).performClick();
        }
        // Runs the added music fragment's bind before counting connections.
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the screen lets the player go.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void curTabZeroShowsAutoTabOnThoughTabHostCallsNoListener() {
        // Tab 0 is already current once the first tab is added, so selecting it changes nothing,
        // yet its indicator must still show the auto "on" icon.
        assertTabOn(open(0).get(), 0, R.mipmap.ctrol_auto_on_bt);
    }
}
