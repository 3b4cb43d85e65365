/*
 * Runs the manual screen's time dialog once per choice. The manual screen starts MnTimeActivity
 * for a result, and the dialog returns the minutes as its result code. That code is handed back to
 * the manual screen, which sets its time label and its bean's mode from it.
 */
package com.spark.tim.imistnew.control.dialog;

import android.content.Intent;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.control.tab_new.ct_ManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MnTimeActivityTest {

    @Test
    public void eachChoiceReturnsItsMinutes_theManualScreenShowsItAndTakesItsMode_closeChangesNothing() {
        ct_ManualActivity manual = Robolectric.setupActivity(ct_ManualActivity.class);
        int[] choices = {R.id.dlg_2_tv, R.id.dlg_4_tv, R.id.dlg_8_tv, R.id.dlg_16_tv, R.id.dlg_24_tv, R.id.dlg_on_tv, R.id.dlg_close_ib};
        // The result code is the minutes themselves, from 120 for 2 hours up to 65535 for steady
        // on; the close button returns RESULT_CANCELED.
        int[] codes = {120, 240, 480, 960, 1440, 65535, RESULT_CANCELED};
        int[] texts = {R.string.mn_hours2, R.string.mn_hours4, R.string.mn_hours8, R.string.mn_hours16,
                R.string.mn_hours24, R.string.steady_on, R.string.steady_on};
        // Close comes last and repeats steady on and mode 11: a cancelled result leaves what the
        // previous choice set.
        int[] modes = {6, 7, 8, 9, 10, 11, 11};
        for (int i = 0; i < choices.length; i++) {
            manual.findViewById(R.id.mn_time_ll).performClick();
            Intent ask = shadowOf(manual).getNextStartedActivityForResult().intent;
            MnTimeActivity time = Robolectric.buildActivity(MnTimeActivity.class, ask).setup().get();
            time.findViewById(choices[i]).performClick();
            assertEquals(codes[i], shadowOf(time).getResultCode());
            // Passes null data, so the manual screen must work from the result code alone.
            shadowOf(manual).receiveResult(ask, shadowOf(time).getResultCode(), null);
            assertEquals(manual.getString(texts[i]), ((TextView) manual.findViewById(R.id.mn_time_tv)).getText().toString());
            // modeBean is private, so it is read by reflection.
            assertEquals(modes[i], ReflectionHelpers.<ModeBean>getField(manual, "modeBean").getMode());
        }
    }
}
