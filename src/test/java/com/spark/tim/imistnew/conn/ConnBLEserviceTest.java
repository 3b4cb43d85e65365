/*
 * Robolectric tests that drive ConnBLEservice through the app's own broadcasts and screens, play
 * the diffuser's replies through FakeDiffuser, and check the command packets it records as
 * written. setUp serves the connection service and resets the static connection state before each
 * test. connect then links the fake device at ADDR. Before an action, tests clear
 * FakeDiffuser.WRITTEN so that the packet they await is one that action caused. Where a test needs
 * a running mode, it stores that mode before MainActivity is built.
 */
package com.spark.tim.imistnew.conn;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.spark.tim.imistnew.FakeDiffuser;
import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.deviceSet.DryAlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the link carries: the diffuser's replies, the factory commands and the packet rules of
 * ConnBLEservice, each driven from the app's own broadcasts and checked in the bytes written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDiffuser.class)
public class ConnBLEserviceTest {
    /**
     * The one device address used throughout: connect asks the main screen to link it, and
     * FakeDiffuser.answer hands back the BluetoothGatt for it.
     */
    private static final String ADDR = "00:11:22:33:44:55";
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeDiffuser.serveConnService(app);
        // mConnectionState is static, so without this a test could start in whatever state an
        // earlier test left.
        ConnBLEservice.mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
        // The same preferences file MainActivity uses, so values stored here are the ones the app
        // reads, and the name it saves can be checked here.
        sp = app.getSharedPreferences(MainActivity.SHARE_PRE_STR, 0);
    }

    private static void idle() {
        // Sent broadcasts reach their receivers through the main looper, so a check made right
        // after sendBroadcast would see nothing happen without this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen links the diffuser at ADDR, as ConnActivity's connect button has it do. */
    private BluetoothGatt connect(MainActivity main) {
        main.sendBroadcast(new Intent(MainActivity.IMIST_ORDER_CONNECT).putExtra("address", ADDR));
        // The connect broadcast must be delivered before FakeDiffuser.answer is asked for the gatt
        // of ADDR.
        idle();
        return FakeDiffuser.answer(ADDR);
    }

    /** A running manual mode (6) that the service sends again on connecting. */
    private void saveRunningMode() {
        // commit writes at once, so pause false and mode 6 are stored before the main screen or
        // the link reads them on connecting.
        sp.edit().putBoolean(ConnBLEservice.USER_TYPE_PROGRESS_PAUSE, false)
                .putInt(ConnBLEservice.USER_TYPE_PROGRESS_MODE, 6).commit();
    }

    private void setMode(int fog, int brightness) {
        // A 2-hour mode bean whose fog and brightness are then overridden, so a test can send
        // values outside the diffuser's range.
        ModeBean bean = new ModeBean(ModeBean.MODE_2H, app.getResources());
        bean.setFog(fog);
        bean.setBrightness(brightness);
        Bundle bundle = new Bundle();
        // The bean goes into a Bundle, and that Bundle goes into the Intent, both under the same
        // key MODE_BEAN_SEND_STR.
        bundle.putSerializable(ConnBLEservice.MODE_BEAN_SEND_STR, bean);
        app.sendBroadcast(new Intent(ConnBLEservice.ORDER_MODE_SET).putExtra(ConnBLEservice.MODE_BEAN_SEND_STR, bundle));
        idle();
    }

    private boolean sent(String action) {
        // Looks through every broadcast the app has sent since the test began, so false means the
        // action was never sent at any point.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void repliesRenameTheDeviceAndWaterEmptyOpensTheDryAlarm() throws Exception {
        saveRunningMode();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothGatt gatt = connect(main);
        // The mode packet written on connecting, because a running mode was stored; it is kept to
        // compare with the packet sent again after the dry alarm.
        byte[] mode = FakeDiffuser.awaitPacket(0x12);

        // A name the diffuser cannot take (over 18 characters, or none) is not sent.
        app.sendBroadcast(new Intent(ConnBLEservice.ORDER_RENAME).putExtra("rename", "Nineteen characters"));
        // No extra at all: the empty-name case.
        app.sendBroadcast(new Intent(ConnBLEservice.ORDER_RENAME));
        idle();
        // A 0x91 reply carries the device's name as characters; the name saved under IMIST_NAME_SP
        // is the one from this reply.
        FakeDiffuser.reply(gatt, 0x91, 'N', 'e', 'w');
        assertEquals("New", sp.getString(MainActivity.IMIST_NAME_SP, null));

        // 0x93 with 0x01 starts no screen, while 0x93 with 0x00 starts DryAlarmActivity.
        FakeDiffuser.reply(gatt, 0x93, 0x01);
        assertNull(shadowOf(main).getNextStartedActivity());
        FakeDiffuser.reply(gatt, 0x93, 0x00);
        Intent dry = shadowOf(main).getNextStartedActivity();
        assertEquals(DryAlarmActivity.class.getName(), dry.getComponent().getClassName());

        // The alarm is built from the very Intent the main screen started, so it gets whatever
        // extras were put on it.
        DryAlarmActivity alarm = Robolectric.<DryAlarmActivity>buildActivity(DryAlarmActivity.class, dry).setup().get();
        // Clearing the record makes the awaited 0x12 packet one written after the done button, not
        // the one from connecting.
        FakeDiffuser.WRITTEN.clear();
        alarm.findViewById(R.id.dry_dialog_done).performClick();
        idle();
        assertTrue(alarm.isFinishing());
        // Dismissing the alarm sends the same mode packet, byte for byte, as connecting did.
        assertArrayEquals(mode, FakeDiffuser.awaitPacket(0x12));
    }

    @Test
    public void resetAsksThenWritesFactoryAndTheTileNeedsTheLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any link, the factory tile shows the expected toast and sends no SET_FACTORY_MODE
        // broadcast.
        main.findViewById(R.id.main_factory_ll).performClick();
        assertEquals("请先连接", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("SET_FACTORY_MODE"));
        connect(main);

        SharedPreferences.Editor editor = sp.edit();
        // Six don't-show flags, suffixes 0 to 5, are set to true so the reset can be seen clearing
        // them.
        for (int i = 0; i < 6; i++) {
            editor.putBoolean("com.spark.imist.aroma.MODE_DONT_SHOW_SPF" + i, true);
        }
        editor.commit();
        // Reset first shows a dialog; nothing is sent until its positive button is pressed.
        main.findViewById(R.id.nav_reset_tv).performClick();
        idle();
        assertFalse(sent(ConnBLEservice.ORDER_FACTORY_STR));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming writes the one-byte factory command 0x18.
        assertArrayEquals(new byte[]{0x18}, FakeDiffuser.awaitPacket(0x18));
        for (int i = 0; i < 6; i++) {
            // getBoolean defaults to true here, so a removed key would fail as well: each flag
            // must be stored as false.
            assertFalse(sp.getBoolean("com.spark.imist.aroma.MODE_DONT_SHOW_SPF" + i, true));
        }

        // With the link up, the same tile that only toasted before now writes 0xf1.
        main.findViewById(R.id.main_factory_ll).performClick();
        idle();
        assertArrayEquals(new byte[]{(byte) 0xf1}, FakeDiffuser.awaitPacket(0xf1));
    }

    @Test
    public void modeAndAlarmPacketsKeepTheDiffusersLimits() throws Exception {
        saveRunningMode();
        // Stored before connecting, not while the link's own alarm sync reads the table (the insert can
        // then fail).
        ContentValues alarm = new ContentValues();
        // Every flag column, and duration, is set to 1; with hour 0 and minute 3 below, the alarm
        // is at 00:03.
        for (String column : new String[]{"isStateOn", "isCycle", "isPre5Min", "isBuzzer", "duration"}) {
            alarm.put(column, 1);
        }
        alarm.put("userid", "User");
        alarm.put("hour", 0);
        alarm.put("minute", 3);
        alarm.put("repeatData", 0);
        alarm.put("label", "Alarm");
        alarm.put("sound", "rain");
        new WakeDao(app).insertOneWake(alarm);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connect(main);
        // Waits out the mode packet sent on connecting, so it is not taken for the one setMode
        // causes.
        FakeDiffuser.awaitPacket(0x12);

        FakeDiffuser.WRITTEN.clear();
        // Fog 120 and brightness 80 are expected to come out as 100 in byte 4 and 50 in byte 5.
        setMode(120, 80);
        byte[] packet = FakeDiffuser.awaitPacket(0x12);
        assertEquals(100, packet[4]);
        assertEquals(50, packet[5]);
        FakeDiffuser.WRITTEN.clear();
        // Fog 51 is expected as 0 in byte 4, while brightness 50 is sent as it is.
        setMode(51, 50);
        packet = FakeDiffuser.awaitPacket(0x12);
        assertEquals(0, packet[4]);
        assertEquals(50, packet[5]);

        FakeDiffuser.WRITTEN.clear();
        app.sendBroadcast(new Intent(ConnBLEservice.ORDER_WAKE_UP));
        idle();
        packet = FakeDiffuser.awaitPacket(0x13);
        // Byte 3 is compared unsigned, since 0x80 as a Java byte is -128.
        assertEquals(0x80, packet[3] & 0xff);
        // Bytes 6 and 7 expect 58 and 23: the stored 00:03 less five minutes, wrapping past
        // midnight to 23:58.
        assertEquals(58, packet[6]);
        assertEquals(23, packet[7]);
    }
}
