/*
 * Opens ControlNewActivity from each of the main screen's four tiles in turn and checks which tab
 * is current, that only that tab's indicator shows its "on" icon, which screen activity the tab
 * content names, and the static firstMode. A saved mode is written to the shared preferences
 * before each click. The intent the main screen starts is then built into a fresh activity.
 */
package com.spark.tim.imistnew.control.tab_new;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIndicatorTabHost.class)
public class ControlNewActivityTest {

    /**
     * Four parallel arrays indexed by tab position 0 to 3: the tile, its on and off icons and its
     * screen class. Their order must match the tab host's order.
     */
    private static final int[] TILES = {R.id.main_auto_ll, R.id.main_manual_ll, R.id.main_alarm_ll, R.id.main_music_ll};
    private static final int[] ON = {R.mipmap.ctrol_auto_on_bt, R.mipmap.ctrol_manual_on_bt,
            R.mipmap.ctrol_alarm_on_bt, R.mipmap.ctrol_music_on_bt};
    private static final int[] OFF = {R.mipmap.ctrol_auto_off_bt, R.mipmap.ctrol_manual_off_bt,
            R.mipmap.ctrol_alarm_off_bt, R.mipmap.ctrol_music_off_bt};
    private static final Class<?>[] SCREENS = {ct_AutoActivity.class, ct_ManualActivity.class,
            ct_AlarmActivity.class, ct_MusicActivity.class};

    @Test
    public void eachTileOpensItsTabWithOnlyItsIconOn_alarmAndMusicTakeFirstModeFromTheSavedMode() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // saved mode per tile: 8 is manual, 3 is a scene; only alarms and music read it
        int[] saved = {8, 3, 8, 3};
        // Tabs 2 and 3 read the saved mode: 8 gives MANUAL_MODE for alarms and 3 gives AUTO_MODE
        // for music. Tabs 0 and 1 get the opposite saved values yet keep their own mode, which
        // shows that they ignore it.
        int[] firstMode = {ControlNewActivity.AUTO_MODE, ControlNewActivity.MANUAL_MODE,
                ControlNewActivity.MANUAL_MODE, ControlNewActivity.AUTO_MODE};
        for (int tab = 0; tab < 4; tab++) {
            // commit writes synchronously, so the value is stored before the click; the file and
            // key names must match the ones the app reads.
            main.getSharedPreferences("com.spark.tim.imistnew.SHARE_PRE_STR", Context.MODE_PRIVATE).edit()
                    .putInt("com.spark.tim.imistnew.conn.USER_TYPE_PROGRESS_MODE", saved[tab]).commit();
            main.findViewById(TILES[tab]).performClick();
            // getNextStartedActivity consumes the intent, so each iteration builds the activity
            // from its own tile's launch.
            ControlNewActivity control = Robolectric.buildActivity(ControlNewActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            TabHost host = control.tabHost;
            assertEquals(tab, host.getCurrentTab());
            // firstMode is static, so it holds the value set by the most recently created
            // activity.
            assertEquals(firstMode[tab], ControlNewActivity.firstMode);
            for (int i = 0; i < 4; i++) {
                // Each indicator's icon is found by the tag "tab_iv" inside that tab's widget
                // child.
                ImageView iv = (ImageView) host.getTabWidget().getChildAt(i).findViewWithTag("tab_iv");
                assertEquals("tab " + i + " opened on " + tab, i == tab ? ON[i] : OFF[i],
                        shadowOf(iv.getDrawable()).getCreatedFromResId());
            }
            // TabHost has no public getter for a spec's content intent, so the shadows are used to
            // read the screen it would show.
            TabHost.TabSpec spec = Shadow.<ShadowTabHost>extract(host).getCurrentTabSpec();
            Intent screen = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
            assertEquals(SCREENS[tab].getName(), screen.getComponent().getClassName());
        }
    }
}
