/*
 * Checks the presets ModeBean gives each mode. The six scenes are checked through their mist and
 * light labels and their minutes. The timer modes are checked by setting each one on an energy
 * bean: each sets the mode and time, while fog and brightness read high and red reads COLOR_MAX.
 */
package com.spark.tim.imistnew.control.Bean;

import android.content.res.Resources;

import com.spark.tim.imistnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModeBeanTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void theSixScenesReadTheirMistAsLowMediumHighAndTheirLightAsDimNormalBright() {
        // relax, sleep, energy, meditation, concentration, sensuality
        int[] mist = {R.string.medium, R.string.low, R.string.high, R.string.low, R.string.low, R.string.medium};
        // The arrays are indexed by the mode value itself, so the loop relies on the scene
        // constants running from 0 for relax to 5 for sensuality.
        int[] light = {R.string.normal, R.string.dim, R.string.bright, R.string.dim, R.string.dim, R.string.dim};
        int[] minutes = {30, 20, 60, 60, 20, 30};
        for (int mode = ModeBean.MODE_RELAX; mode <= ModeBean.MODE_SENSUALITY; mode++) {
            ModeBean bean = new ModeBean(mode, res);
            assertEquals("mode " + mode, res.getString(mist[mode]), bean.getFogLevel(res));
            assertEquals("mode " + mode, res.getString(light[mode]), bean.getBrightNessLevel(res));
            assertEquals("mode " + mode, minutes[mode], bean.getTime());
        }
    }

    @Test
    public void theTimerModesSetOnlyTheTime() {
        // Indexed from MODE_2H, so 2 h is 120 minutes, and MODE_ON, with 0xffff (65535), is the
        // last of six.
        int[] minutes = {120, 240, 480, 960, 1440, 0xffff};
        for (int mode = ModeBean.MODE_2H; mode <= ModeBean.MODE_ON; mode++) {
            // A fresh energy bean each round, so one timer mode's change cannot carry into the
            // next.
            ModeBean bean = new ModeBean(ModeBean.MODE_ENERGY, res);
            bean.setMode(mode, res);
            assertEquals(mode, bean.getMode());
            assertEquals(minutes[mode - ModeBean.MODE_2H], bean.getTime());
            assertEquals(ModeBean.FOG_HIGH_LEVEL, bean.getFog());
            assertEquals(ModeBean.BRIGHTNESS_HIGH_LEVEL, bean.getBrightness());
            assertEquals(ModeBean.COLOR_MAX, bean.getRed());
        }
    }
}
