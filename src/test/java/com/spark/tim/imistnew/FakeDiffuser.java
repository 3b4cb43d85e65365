package com.spark.tim.imistnew;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.spark.tim.imistnew.conn.ConnBLEservice;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test help: the diffuser, played by Robolectric's BluetoothGatt shadow. It records every packet
 * the app writes, offers the f501 service (f502 to write, f503 to notify) and sends replies.
 * Use with @Config(shadows = FakeDiffuser.class).
 */
@Implements(BluetoothGatt.class)
public class FakeDiffuser extends ShadowBluetoothGatt {

    /** Every packet written to f502, oldest first. */
    public static final List<byte[]> WRITTEN = Collections.synchronizedList(new ArrayList<byte[]>());

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        WRITTEN.add(characteristic.getValue().clone());
        return super.writeCharacteristic(characteristic);
    }

    /** Makes ConnBLEservice available to bindService, as the system would, and grants Bluetooth. */
    public static ConnBLEservice serveConnService(Application app) {
        WRITTEN.clear();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ConnBLEservice service = Robolectric.buildService(ConnBLEservice.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnBLEservice.class),
                service.onBind(new Intent(app, ConnBLEservice.class)));
        return service;
    }

    /** The diffuser at this address answers the app's last connection: connects and shows its services. */
    public static BluetoothGatt answer(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(ConnBLEservice.IMIST_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(ConnBLEservice.SRS_Characteristic_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ConnBLEservice.SRS_Characteristic_READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(address);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** The diffuser sends these bytes on f503. */
    public static void reply(BluetoothGatt gatt, int... bytes) {
        BluetoothGattCharacteristic notify = gatt.getService(ConnBLEservice.IMIST_SERVICE)
                .getCharacteristic(ConnBLEservice.SRS_Characteristic_READ);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        notify.setValue(value);
        // A notification: the shadow's writeIncomingCharacteristic plays a write to a writable
        // characteristic (onCharacteristicWrite), so the callback hears the change directly.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for the app to write a packet starting with this header, and returns it. */
    public static byte[] awaitPacket(int header) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (WRITTEN) {
                for (byte[] packet : WRITTEN) {
                    if ((packet[0] & 0xff) == header) {
                        return packet;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no packet 0x" + Integer.toHexString(header) + " written");
    }
}
