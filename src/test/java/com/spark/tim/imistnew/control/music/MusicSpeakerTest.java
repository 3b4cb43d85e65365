/*
 * Follows a named diffuser reply through to the music tab's speaker icons and the 0x33 packet each
 * one writes, then checks the tab's bonded-device scan. The static connection state is reset, and
 * the connection and player services are served, before MainActivity is built. A bonded car-audio
 * device named Car kit is in place before the tab opens.
 */
package com.spark.tim.imistnew.control.music;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.spark.tim.imistnew.FakeDiffuser;
import com.spark.tim.imistnew.MainActivity;
import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.conn.ConnBLEservice;
import com.spark.tim.imistnew.control.tab_new.ct_MusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeDiffuser.class, ShadowIndicatorTabHost.class})
public class MusicSpeakerTest {

    private static final String ADDR = "00:11:22:33:44:55";

    /** Job 3: an iMist06 shows the speaker icons; each has the diffuser told 0x33 0x00 / 0x33 0x01. */
    @Test
    public void speakerChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // mConnectionState is static, so without this the test could start in whatever state an
        // earlier test left.
        ConnBLEservice.mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
        FakeDiffuser.serveConnService(app);
        // No titles: an empty music store, with the player service bound for the tab.
        SongStore.serve(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice carKit = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(carKit).setName("Car kit");
        // The car-audio class is built by reflection from the Device.AUDIO_VIDEO_CAR_AUDIO code.
        shadowOf(carKit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(carKit));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sendBroadcast(new Intent(MainActivity.IMIST_ORDER_CONNECT).putExtra("address", ADDR));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = FakeDiffuser.answer(ADDR);
        // A 0x91 reply naming the device iMist06, the model that shows the speaker icons.
        FakeDiffuser.reply(gatt, 0x91, 'i', 'M', 'i', 's', 't', '0', '6');

        main.findViewById(R.id.main_music_ll).performClick();
        // The music tile starts ControlNewActivity; openMusicTab builds that activity and its tab
        // 4.
        ct_MusicActivity tab = SongStore.openMusicTab(shadowOf(main).getNextStartedActivity());
        View phone = tab.findViewById(R.id.phone_music_iv);
        View device = tab.findViewById(R.id.device_music_iv);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(View.VISIBLE, device.getVisibility());

        FakeDiffuser.WRITTEN.clear();
        // The phone icon writes 0x33 0x00 and opens no screen.
        phone.performClick();
        assertArrayEquals(new byte[]{0x33, 0x00}, FakeDiffuser.awaitPacket(0x33));
        assertNull(shadowOf(tab).getNextStartedActivity());
        FakeDiffuser.WRITTEN.clear();
        // The device icon writes 0x33 0x01 and opens the Bluetooth settings.
        device.performClick();
        assertArrayEquals(new byte[]{0x33, 0x01}, FakeDiffuser.awaitPacket(0x33));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(tab).getNextStartedActivity().getAction());

        // A bonded device without a name matches no speaker.
        BluetoothDevice unnamed = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(unnamed).setBluetoothClass(carKit.getBluetoothClass());
        // LinkedHashSet keeps the unnamed device first, so the scan meets its null name before Car
        // kit; false is expected.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(unnamed, carKit)));
        assertFalse(tab.scanBuletooth());
        // Bluetooth off: the screen asks once to turn it on, not again on each return to it.
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, the first scan asks for Bluetooth to be enabled, and the second
        // starts nothing.
        tab.scanBuletooth();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(tab).getNextStartedActivity().getAction());
        tab.scanBuletooth();
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}
