/*
 * Keeps one process-wide registry of BaseDevice objects keyed by their mMac value. getInstance
 * builds it once with the application context, so no Activity is held; later calls return the same
 * object and ignore their argument. Removal by MAC closes the device's GATT, while removal by
 * object only drops the entry. removeAllDevice disconnects and closes every GATT, then asks
 * BleManager to clean up.
 */
package com.vellenia.imcvt.ble;

import android.content.Context;

import com.vellenia.imcvt.ble.impl.BaseDevice;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DeviceConnectedBus {

    private static DeviceConnectedBus deviceConnectedBus;
    private Context mContext;
    public HashMap<String, BaseDevice> deviceHashMap;
    private DeviceConnectedBus(Context context) {
        deviceHashMap = new HashMap<>();
        mContext=context;
    }

    public static DeviceConnectedBus getInstance(Context context) {
        if (deviceConnectedBus == null) {
            deviceConnectedBus = new DeviceConnectedBus(context.getApplicationContext());
        }
        return deviceConnectedBus;
    }

    /**
     * A device whose mMac is already present replaces the earlier entry without closing its GATT.
     */
    public void addDevice(BaseDevice device) {
        deviceHashMap.put(device.mMac, device);
    }

    public BaseDevice getDevice(String mac) {
        if (deviceHashMap.containsKey(mac)) {
            return deviceHashMap.get(mac);
        } else {
            return null;
        }
    }

    /**
     * Returns null when empty; otherwise whichever value the HashMap iterates first, which is not
     * tied to insertion order.
     */
    public BaseDevice getDevice() {
        @SuppressWarnings("null") Collection<BaseDevice> connectedDevice = getAllConnectDevice();
        if (connectedDevice.isEmpty()) {
            return null;
        } else {
            return connectedDevice.iterator().next();
        }
    }

    public int getSize() {
        return deviceHashMap.size();
    }

    /**
     * An unknown MAC does nothing.
     */
    public void removeDevice(String mac) {

        if (deviceHashMap.containsKey(mac)) {
            BaseDevice baseDevice = deviceHashMap.remove(mac);
            if (baseDevice.getBluetoothGatt() != null) {
                baseDevice.getBluetoothGatt().close();
                baseDevice.cleanBluetoothGatt();
            }
        }

    }

    public void removeDevice(BaseDevice device) {
        if (deviceHashMap.containsValue(device)) {
            deviceHashMap.remove(device.mMac);
        }
    }

    /**
     * Returns the live map, not a copy, so removals made through it skip the GATT cleanup done
     * here.
     */
    public HashMap<String, BaseDevice> getDeviceHashMap() {
        return deviceHashMap;
    }

    @SuppressWarnings("null")
    public Collection<BaseDevice> getAllConnectDevice() {
        return deviceHashMap.values();
    }

    /**
     * Entries are removed through the iterator, so the map can be emptied while it is walked
     * without a ConcurrentModificationException.
     */
    public void removeAllDevice() {
        Iterator<BaseDevice> iterator =  deviceHashMap.values().iterator();
        while (iterator.hasNext()){
            BaseDevice baseDevice=iterator.next();
            baseDevice.cleanObject();
            if (baseDevice.getBluetoothGatt()!= null) {
                baseDevice.getBluetoothGatt().disconnect();
                baseDevice.getBluetoothGatt().close();
                baseDevice.cleanBluetoothGatt();
            }
            iterator.remove();
        }

        BleManager.getInstance(mContext).cleanNoServiceConnection();
    }
}
