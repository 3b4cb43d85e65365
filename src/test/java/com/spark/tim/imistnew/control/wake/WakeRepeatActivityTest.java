package com.spark.tim.imistnew.control.wake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WakeRepeatActivityTest {

    /** The day bits: day n (from 1) is bit n-1; setting a set bit or clearing a clear one changes nothing. */
    @Test
    public void bitHelpersSetAndClearOneDay() {
        WakeRepeatActivity days = Robolectric.buildActivity(WakeRepeatActivity.class).get();
        assertEquals(0x05, days.changeBit_0to1(0x01, 3));
        assertEquals(0x40, days.changeBit_0to1(0, 7));
        assertEquals(0x05, days.changeBit_0to1(0x05, 3)); // the highest bit, already set
        assertEquals(0x05, days.changeBit_0to1(0x05, 1));
        assertEquals(0x01, days.changeBit_1to0(0x05, 3));
        assertEquals(0x3F, days.changeBit_1to0(0x7F, 7));
        assertEquals(0x05, days.changeBit_1to0(0x05, 2)); // already clear
    }
}
