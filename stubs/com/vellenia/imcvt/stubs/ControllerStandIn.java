package com.vellenia.imcvt.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the e-bike controller, a device that is not rebuilt here. It plays the controller
 * over Robolectric's Bluetooth shadows: advertises as "IMCVT", accepts the app's connections with
 * the controller's GATT service (its notify characteristic with a configuration and a
 * user-description descriptor), answers the password frames (A1A2F1 checks, A1A2F2 sets), keeps
 * the last settings frame, sends status frames and drops the link when asked. Its answers reach
 * the app through the main looper, and only once the app has turned notifications on.
 */
public class ControllerStandIn {
    private static final UUID SERVICE = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fe03-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String password;
    private byte[] lastSettings;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public ControllerStandIn(String address, String password) {
        this.password = password;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("IMCVT");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -55, 0));
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /**
     * The notify characteristic of the newest link, or null before the first.
     */
    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The last settings frame (03 14 01 ..., 20 bytes) the app wrote, or null.
     */
    public byte[] getLastSettings() {
        return lastSettings;
    }

    /**
     * Sends a 14-byte status frame: 02 0E 01, status one and two, running current (2 bytes),
     * current ratio, speed count (2 bytes), battery level, mileage count (2 bytes), XOR check.
     */
    public void sendStatus(int statusOne, int statusTwo, int current, int ratio, int speed, int battery, int mileage) {
        byte[] frame = {0x02, 0x0E, 0x01, (byte) statusOne, (byte) statusTwo, (byte) (current >> 8), (byte) current,
                (byte) ratio, (byte) (speed >> 8), (byte) speed, (byte) battery, (byte) (mileage >> 8), (byte) mileage, 0};
        for (int i = 0; i < 13; i++) {
            frame[13] ^= frame[i];
        }
        notifyApp(frame);
    }

    /**
     * Drops the current link, as a controller that is switched off; a new connection is accepted.
     */
    public void drop() {
        BluetoothGatt current = gatt;
        gatt = null;
        shadowOf(current).notifyDisconnection(device.getAddress());
    }

    private void accept(final BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(USER_DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(notifyCharacteristic);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notifyCharacteristic);
        final BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        appCallback = app;
        // Wraps the app's callback to see what the app writes.
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                received(characteristic.getValue());
            }
        });
        gatt = newGatt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(newGatt).notifyConnection(device.getAddress());
            }
        });
    }

    private void received(byte[] frame) {
        if (frame.length == 9 && frame[0] == (byte) 0xA1 && frame[1] == (byte) 0xA2) {
            String digits = "" + frame[3] + frame[4] + frame[5] + frame[6];
            if (frame[2] == (byte) 0xF2) {
                password = digits;
            }
            boolean right = frame[2] == (byte) 0xF2 || digits.equals(password);
            notifyApp(new byte[]{(byte) 0xB1, (byte) 0xB2, frame[2], (byte) (right ? 1 : 0), 0, 0, 0, (byte) 0xFE, (byte) 0xFF});
        } else if (frame.length == 20 && frame[0] == 0x03) {
            lastSettings = frame.clone();
        }
    }

    private void notifyApp(final byte[] frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                byte[] enabled = notifyCharacteristic == null ? null : notifyCharacteristic.getDescriptor(CCCD).getValue();
                if (gatt != null && Arrays.equals(enabled, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifyCharacteristic.setValue(frame);
                    appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
                }
            }
        });
    }
}
