package com.vellenia.imcvt.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * TargetApi only silences lint; ScanCallback exists from API 21, so this class must not be loaded
 * on older systems.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScanCallback_5_0 extends ScanCallback {
    public final static String TAG = ScanCallback_5_0.class.getName();
    private FindDeviceCallback callback;
    private List<BluetoothDevice> searchDevice = new ArrayList<>();
    /**
     * Null or an empty array disables filtering; calling setFilterName with no arguments gives an
     * empty array, which also disables it.
     */
    private String[] filterName = null;
    public String[] getFilterName() {
        return filterName;
    }
    public void setFilterName(String... filterName) {
        this.filterName = filterName;
    }
    public ScanCallback_5_0(FindDeviceCallback callback) {
        this.callback = callback;
    }
    public ScanCallback_5_0(String[] filterName, FindDeviceCallback callback) {
        this.filterName = filterName;
        this.callback = callback;
    }
    // 每次发现一次带广播包的蓝牙BLE设备，调用此方法
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device=result.getDevice();
        String name = device.getName();
        if (name == null) {
            return;
        }
        String trimmedName = name.trim();
        if (this.filterName != null && this.filterName.length > 0)
            if (!isFilter(trimmedName)) {
                return;
            }
        // Devices are recorded only when a callback is set, so without one searchDevice stays
        // empty.
        if(callback!=null){
            // Each device found since the last cleanSearch, once.
            if (!searchDevice.contains(device)) {
                searchDevice.add(device);
            }
            // Passes the live list, not a copy.
            callback.findDevices(searchDevice);
            callback.findDevice(result.getDevice());
        }
    }
    /**
     * Scan failures go only to the superclass; the listener is not told.
     */
    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }
    public void cleanSearch() {
        searchDevice.clear();
    }

    /**
     * Exact, case-sensitive match of the trimmed device name against each entry as stored.
     */
    private boolean isFilter(String name) {
        boolean isFilter = false;
        for (int i = 0; i < this.filterName.length; i++) {
            if (name.equals(filterName[i])) {
                isFilter = true;
                break;
            }
        }
        return isFilter;
    }
}
