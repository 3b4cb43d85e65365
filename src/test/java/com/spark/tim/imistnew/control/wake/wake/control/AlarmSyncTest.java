/*
 * Connects MainActivity's service to a FakeDiffuser device and checks the alarm sync. Each
 * switched-on row goes out as one 0x13 packet, and each is also set in AlarmManager. wakePackets
 * gathers the written packets, acknowledges each new one so the sync can go on, and returns them
 * in index order. A delete in the alarm tab must then send the shorter set and shift the scheduled
 * codes down. WeekClock fixes local time at Wednesday 12:00, and realClock resets it.
 */
package com.spark.tim.imistnew.control.wake.wake.control;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.spark.tim.imistnew.FakeDiffuser;
import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.tab_new.ct_AlarmActivity;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.db.WakeRows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDiffuser.class)
public class AlarmSyncTest {
    /**
     * The address sent with the connect order and passed to FakeDiffuser.answer.
     */
    private static final String ADDR = "00:11:22:33:44:55";

    @After
    public void realClock() {
        TimeZone.setDefault(null);
    }

    /** Job 3: after connecting, and on ORDER_WAKE_UP, one 0x13 per switched-on alarm, each also set. */
    @Test
    public void connectingAndWakeUpOrderSendAndSetTheSwitchedOnAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeekClock.set(Calendar.WEDNESDAY, 12, 0);
        WakeDao dao = new WakeDao(app);
        dao.insertOneWake(WakeRows.row(13, 0, true));    // once: today
        dao.insertOneWake(WakeRows.row(11, 0x7F, true)); // daily: tomorrow, 11:00 having passed
        dao.insertOneWake(WakeRows.row(9, 0x11, true));  // Monday and Friday
        dao.insertOneWake(WakeRows.row(8, 0x7F, false)); // switched off: neither sent nor set
        // mConnectionState is static, so it is set to disconnected before the connect order is
        // sent.
        ConnBLEservice.mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
        FakeDiffuser.serveConnService(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        app.sendBroadcast(new Intent(MainActivity.IMIST_ORDER_CONNECT).putExtra("address", ADDR));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = FakeDiffuser.answer(ADDR);

        // Three packets, because the switched-off row is not sent. Byte 2 is the index, byte 3 the
        // repeat mask (the once row's 0 goes out as 0x80), and byte 7 the hour (0x0d is 13).
        List<String> sent = wakePackets(gatt, 3);
        assertEquals(Arrays.asList("13 03 00 80 00 00 00 0d 00 00 06", "13 03 01 7f 00 00 00 0b 00 00 06",
                "13 03 02 11 00 00 00 09 00 00 06"), sent);
        // At Wednesday 12:00, the once alarm is today, the daily one tomorrow (11:00 has passed),
        // Monday +5 and Friday +2.
        assertEquals(Arrays.asList("0: +0 13:00:02", "1: +1 11:00:02", "2: +5 09:00:02", "6: +2 09:00:02"),
                WeekClock.scheduled());

        // The one-time alarm deleted in the alarm tab: the rest move down a code, and the old last
        // code is cleared.
        FakeDiffuser.WRITTEN.clear();
        ct_AlarmActivity alarms = Robolectric.setupActivity(ct_AlarmActivity.class);
        ((ListView) alarms.findViewById(R.id.wake_lv)).getChildAt(0).findViewById(R.id.right_holder).performClick();
        assertEquals(2, wakePackets(gatt, 2).size());
        // The daily alarm now takes code 0, Monday and Friday take 1 and 5, and the old code 6 is
        // gone.
        assertEquals(Arrays.asList("0: +1 11:00:02", "1: +5 09:00:02", "5: +2 09:00:02"), WeekClock.scheduled());
    }

    /** Waits (up to 20 s) for the 0x13 packets of a sync of count alarms, acknowledging each; returns them in hex, by index. */
    private static List<String> wakePackets(BluetoothGatt gatt, int count) throws InterruptedException {
        // Keyed by the index byte, so a packet seen on several rounds counts once and the values
        // come out in index order.
        TreeMap<Integer, String> packets = new TreeMap<>();
        // 400 rounds of 50 ms give the 20 s limit.
        for (int i = 0; i < 400 && packets.size() < count; i++) {
            int seen = packets.size();
            // The scan holds the list's lock, so writes made while it runs don't change it
            // mid-iteration.
            synchronized (FakeDiffuser.WRITTEN) {
                for (byte[] packet : FakeDiffuser.WRITTEN) {
                    // Only wake packets whose second byte equals the expected count are taken.
                    if (packet[0] == 0x13 && packet[1] == count) {
                        StringBuilder hex = new StringBuilder();
                        for (byte b : packet) {
                            hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
                        }
                        packets.put((int) packet[2], hex.toString());
                    }
                }
            }
            // One ACK per round that found a new packet, letting the sync send its next one.
            if (packets.size() > seen) {
                FakeDiffuser.reply(gatt, ConnBLEservice.ACK);
            }
            // Runs work the service posted to the main thread before the next scan.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return new ArrayList<>(packets.values());
    }
}
