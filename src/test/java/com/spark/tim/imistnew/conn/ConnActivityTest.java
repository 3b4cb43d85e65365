/*
 * Tests ConnActivity's scan, connect, disconnect, delete and rename flows under Robolectric, with
 * FakeDiffuser shadowing BluetoothGatt to record writes and send replies. setUp enables BLE, binds
 * ConnBLEservice, resets its static connection state and saves a diffuser named Home at SAVED. The
 * helpers drive the rest: advertise delivers a device to every running LE scan callback, row and
 * names read the device list, touch sends raw motion events, and headers lists the first byte of
 * each packet written so far. Tests that need a live link first start MainActivity, which connects
 * to SAVED, and let answer complete that connection.
 */
package com.spark.tim.imistnew.conn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.tim.imistnew.FakeDiffuser;
import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.db.WakeDao;
import com.spark.tim.imistnew.deviceSet.RenameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connection screen's jobs: scan, connect, remove and rename, each from the screen the user
 * starts it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDiffuser.class)
public class ConnActivityTest {
    private static final String SAVED = "00:11:22:33:44:55";
    private static final String OTHER = "AA:00:00:00:00:01";
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        FakeDiffuser.serveConnService(app);
        // mConnectionState is static, so it is reset here and each test starts disconnected.
        ConnBLEservice.mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
        sp = app.getSharedPreferences(MainActivity.SHARE_PRE_STR, 0);
        // Committed before any activity is built, so both screens read Home at SAVED when they are
        // created.
        sp.edit().putString(MainActivity.IMIST_NAME_SP, "Home").putString(MainActivity.IMIST_ADDRESS_SP, SAVED).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity connects by itself to the saved diffuser, which answers. */
    private MainActivity startConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let MainActivity's connect loop make its attempt, so answer
        // finds that BluetoothGatt as the last one for SAVED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FakeDiffuser.answer(SAVED);
        return main;
    }

    /** The user taps the link button of the main screen; the connection screen opens. */
    private ConnActivity openConn(MainActivity main) {
        // The location permission is granted before the screen opens, so ConnActivity scans
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.main_ble_bt).performClick();
        // ConnActivity is built from the very intent MainActivity started, so any extras it
        // carries arrive as they would on a device.
        return Robolectric.<ConnActivity>buildActivity(ConnActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void advertise(String address, String name, byte[] record) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Only running scans have registered callbacks; with none registered the advertisement
            // is silently dropped, and the tests rely on this to prove a scan has stopped.
            callback.onLeScan(device, -50, record);
        }
        idle();
    }

    private static View row(ConnActivity activity, int position) {
        ListView list = activity.findViewById(R.id.conn_lv);
        // getChildAt indexes only the laid-out children, so the first visible position is
        // subtracted to map an adapter position to its view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> names(ConnActivity activity) {
        ListView list = activity.findViewById(R.id.conn_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so the
            // whole list is read, including off-screen rows.
            View item = list.getAdapter().getView(i, null, list);
            names.add(((TextView) item.findViewById(R.id.name_item_time)).getText().toString());
        }
        return names;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment and the meta state is 0; the event goes
        // through dispatchTouchEvent, as real touches do.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static List<Integer> headers() {
        List<Integer> headers = new ArrayList<>();
        synchronized (FakeDiffuser.WRITTEN) {
            for (byte[] packet : FakeDiffuser.WRITTEN) {
                // Masking with 0xff turns the signed byte into 0 to 255, so headers compare equal
                // to int literals such as 0x13.
                headers.add(packet[0] & 0xff);
            }
        }
        return headers;
    }

    @Test
    public void scanListsEachImistDeviceOnceAfterTheSavedOne() {
        // Nothing has been granted yet, so onCreate must ask for coarse location and start no
        // scan.
        ActivityController<ConnActivity> controller = Robolectric.buildActivity(ConnActivity.class).setup();
        ConnActivity activity = controller.get();
        View rationale = activity.findViewById(R.id.permission_rationale);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // A denial shows the rationale view and a toast instead of scanning.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, rationale.getVisibility());
        assertEquals(app.getString(R.string.scan_no_required_permission), ShadowToast.getTextOfLatestToast());
        // Three seconds let the refresh begun at startup run out before the grant arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Granted after the first refresh ended: the scan it starts also ends.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, rationale.getVisibility());
        // OTHER is advertised twice to check that it is listed once; the device at :02 has no
        // name, so its list entry comes only from its advertising record, and Lamp, which lacks
        // the IMIST prefix, must not be listed.
        advertise(OTHER, "IMISTDesk", null);
        advertise(OTHER, "IMISTDesk", null);
        advertise("AA:00:00:00:00:02", null, new byte[]{6, 0x09, 'I', 'M', 'I', 'S', 'T', 0});
        advertise("AA:00:00:00:00:03", "Lamp", null);
        // The saved diffuser comes first, and prefixed names are shown without the prefix.
        assertEquals(Arrays.asList("Home", "Desk", "Imist"), names(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The scan started by the grant has also stopped after three seconds.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // The pull-down gesture ends in the layout's OnRefreshListener, ConnActivity.
        activity.onRefresh();
        // A refresh drops the scanned rows and keeps only the saved diffuser, then scans again.
        assertEquals(Arrays.asList("Home"), names(activity));
        advertise(OTHER, "IMISTDesk", null);
        assertEquals(Arrays.asList("Home", "Desk"), names(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The refresh indicator is off once the scan has ended.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.id_swipe_ly)).isRefreshing());

        // Leaving the screen during a refresh ends its scan.
        activity.onRefresh();
        controller.pause().stop().destroy();
        // Destroying the screen mid-refresh must also unregister the scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanStartsOnceBluetoothIsOnAndNeverWithoutAnAdapter() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, ConnActivity asks the user to enable it and must not scan until the
        // result arrives.
        shadowOf(adapter).setEnabled(false);
        ConnActivity activity = Robolectric.setupActivity(ConnActivity.class);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        // RESULT_OK with the adapter now on starts the scan at once.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        activity = Robolectric.setupActivity(ConnActivity.class);
        // Without any Bluetooth support the screen finishes itself and explains why in a toast.
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectButtonLinksTheDiffuserAndDisconnectsTheConnectedRow() throws Exception {
        // A running mode and one alarm row are stored before connecting, so the packet sequence
        // sent after the link comes up runs with both in place.
        sp.edit().putBoolean(ConnBLEservice.USER_TYPE_PROGRESS_PAUSE, false)
                .putInt(ConnBLEservice.USER_TYPE_PROGRESS_MODE, 2).commit();
        ContentValues alarm = new ContentValues();
        // Every numeric column of the alarm row is 1; the text columns get fixed values.
        for (String column : new String[]{"hour", "minute", "isStateOn", "repeatData", "isCycle", "isPre5Min", "isBuzzer", "duration"}) {
            alarm.put(column, 1);
        }
        alarm.put("userid", "User");
        alarm.put("label", "Alarm");
        alarm.put("sound", "rain");
        new WakeDao(app).insertOneWake(alarm);
        MainActivity main = startConnected();
        assertTrue(MainActivity.isConnected);
        // Waits until 0x13 is written, the last header of the connect sequence checked below.
        FakeDiffuser.awaitPacket(0x13);

        ConnActivity activity = openConn(main);
        assertTrue(ConnActivity.isConnected);
        advertise(OTHER, "IMISTDesk", null);
        // Row 0 is the saved, connected diffuser; its button disconnects, which both screens'
        // static flags must show.
        row(activity, 0).findViewById(R.id.conn_item_ib).performClick();
        idle();
        assertFalse(MainActivity.isConnected);
        assertFalse(ConnActivity.isConnected);

        // Cleared so headers sees only the packets of the new connection.
        FakeDiffuser.WRITTEN.clear();
        // Row 1 is OTHER from the advertisement; its button connects, and answer makes that
        // diffuser respond.
        row(activity, 1).findViewById(R.id.conn_item_ib).performClick();
        idle();
        BluetoothGatt gatt = FakeDiffuser.answer(OTHER);
        FakeDiffuser.awaitPacket(0x13);
        // After connecting, the app must write exactly these three packets, in this order.
        assertEquals(Arrays.asList(0x11, 0x12, 0x13), headers());
        // The 0x2902 descriptor is the standard client characteristic configuration; this value
        // proves notifications on f503 were switched on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                gatt.getService(ConnBLEservice.IMIST_SERVICE).getCharacteristic(ConnBLEservice.SRS_Characteristic_READ)
                        .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());
        assertTrue(MainActivity.isConnected);
        assertTrue(ConnActivity.isConnected);
        // The newly connected diffuser replaces SAVED as the remembered address.
        assertEquals(OTHER, sp.getString(MainActivity.IMIST_ADDRESS_SP, null));
    }

    @Test
    public void slidingARowOpenAndTappingDeleteRemovesIt() {
        ConnActivity activity = openConn(Robolectric.buildActivity(MainActivity.class).setup().get());
        advertise(OTHER, "IMISTDesk", null);
        advertise("AA:00:00:00:00:02", "IMISTOffice", null);
        // Connecting to Office, row 2, makes it the selected row before the delete.
        row(activity, 2).findViewById(R.id.conn_item_ib).performClick();
        idle();

        ListView list = activity.findViewById(R.id.conn_lv);
        View desk = row(activity, 1);
        // Touches at the vertical middle of the Desk row, so every event lands on that row.
        int y = desk.getTop() + desk.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, 200, y);
        // Drags left from x 200 to 0 in steps of 20 px to slide the row open; a tap at x 200 then
        // hits the delete control it uncovers.
        for (int x = 180; x >= 0; x -= 20) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 0, y);
        idle();
        touch(list, MotionEvent.ACTION_DOWN, 200, y);
        touch(list, MotionEvent.ACTION_UP, 200, y);
        idle();
        // Only Desk is gone; Home and Office remain in order.
        assertEquals(Arrays.asList("Home", "Office"), names(activity));

        // The selected row moved from 2 to 1: its name, the selected row's, opens the rename screen.
        row(activity, 1).findViewById(R.id.name_item_time).performClick();
        assertEquals("Office", shadowOf(activity).getNextStartedActivity().getStringExtra("extraName"));
    }

    /**
     * Opens the rename screen from the connected row, checks that it starts with the current name,
     * that an empty name is refused without writing, that the command receivers require
     * ORDER_PERMISSION, and that a valid name is written, listed and saved.
     */
    @Test
    public void renameWritesTheNameShowsAndSavesIt() throws Exception {
        ConnActivity activity = openConn(startConnected());
        row(activity, 0).findViewById(R.id.name_item_time).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RenameActivity.class.getName(), intent.getComponent().getClassName());
        RenameActivity rename = Robolectric.<RenameActivity>buildActivity(RenameActivity.class, intent).setup().get();
        EditText name = rename.findViewById(R.id.mode_rename_et);
        assertEquals("Home", name.getText().toString());

        // An empty name keeps the rename screen open and sends no 0x14 packet.
        name.setText("");
        rename.findViewById(R.id.mode_rename_yes_bt).performClick();
        idle();
        assertFalse(rename.isFinishing());
        assertFalse(headers().contains(0x14));

        // Only the app's own broadcasts reach the receivers of its commands.
        int commandReceivers = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(ConnBLEservice.ORDER_RENAME)
                    || receiver.intentFilter.hasAction(MainActivity.IMIST_ORDER_CONNECT)) {
                assertEquals(ConnBLEservice.ORDER_PERMISSION, receiver.broadcastPermission);
                commandReceivers++;
            }
        }
        // Three receivers handle rename or connect commands, and each was registered with
        // ORDER_PERMISSION, so only broadcasts sent with that permission reach them.
        assertEquals(3, commandReceivers);

        name.setText("Desk");
        rename.findViewById(R.id.mode_rename_yes_bt).performClick();
        idle();
        assertTrue(rename.isFinishing());
        // The expected packet is 20 bytes: 0x14, then 18, then the name's bytes from index 2, with
        // the rest left zero.
        byte[] expected = new byte[20];
        expected[0] = 0x14;
        expected[1] = 18;
        System.arraycopy("Desk".getBytes(), 0, expected, 2, 4);
        assertArrayEquals(expected, FakeDiffuser.awaitPacket(0x14));
        // The new name replaces Home both in the first list row and in the saved preferences.
        assertEquals("Desk", names(activity).get(0));
        assertEquals("Desk", sp.getString(MainActivity.IMIST_NAME_SP, null));
    }
}
