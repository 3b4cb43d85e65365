/*
 * Inserts one row whose boolean columns hold the values "true", "0" and "1", plus a true from
 * WakeRows. It then reads the row back through all three WakeDao finders and checks each maps only
 * "1" to true.
 */
package com.spark.tim.imistnew.db;

import android.content.ContentValues;

import com.spark.tim.imistnew.control.wake.WakeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WakeDaoTest {

    /** Boolean columns: only a stored "1" (what ContentValues makes of true) reads as true. */
    @Test
    public void onlyOneReadsAsTrue() {
        WakeDao dao = new WakeDao(RuntimeEnvironment.getApplication());
        ContentValues values = WakeRows.row(7, 0, true);
        // The text "true" must read as false.
        values.put("isCycle", "true");
        values.put("isPre5Min", "0");
        values.put("isBuzzer", "1");
        assertTrue(dao.insertOneWake(values));

        WakeBean listed = dao.findAllWakeRecord().get(0);
        // The same row from the full list, the switched-on list and a lookup by its id as a
        // string.
        for (WakeBean bean : new WakeBean[]{listed, dao.findStateOnWakeRecord().get(0),
                dao.findOneWakeRecord(String.valueOf(listed.getId()))}) {
            assertTrue(bean.isStateOn());
            assertFalse(bean.isCycle());
            assertFalse(bean.isPre5Min());
            assertTrue(bean.isBuzzer());
            assertEquals(7, bean.getHour());
        }
    }
}
