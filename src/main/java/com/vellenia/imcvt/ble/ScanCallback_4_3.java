/*
 * Collects LE scan results from BluetoothAdapter's LeScanCallback API. Devices with no name are
 * dropped. When filterName is set, only devices whose trimmed name exactly matches an entry pass.
 * Each passing device is added to searchDevice once and reported to the FindDeviceCallback as the
 * whole list and as the single device.
 */
package com.vellenia.imcvt.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class ScanCallback_4_3 implements BluetoothAdapter.LeScanCallback {
    private List<BluetoothDevice> searchDevice = new ArrayList<>();
    private FindDeviceCallback callback;
    /**
     * Null or an empty array means no name filter.
     */
    private String[] filterName = null;
    private final static String TAG = "ScanCallback_4_3";
    public ScanCallback_4_3(FindDeviceCallback callback) {
        this.callback = callback;
    }
    public ScanCallback_4_3(String[] filterName, FindDeviceCallback callback) {
        this.filterName = filterName;
        this.callback = callback;
    }
    public String[] getFilterName() {
        return filterName;
    }

    public void setFilterName(String... filterName) {
        this.filterName = filterName;
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi,
                         byte[] scanRecord) {
        if(device==null)
            return;
        if(device.getName()==null)
            return;
        String trimmedName = device.getName().trim();

        if(this.filterName!=null  && this.filterName.length>0)
            if(!isFilter(trimmedName)){
                return;
            }

        if (callback != null) {
            // Each device found since the last cleanSearch, once.
            if (!searchDevice.contains(device)) {
                searchDevice.add(device);
            }
            // The same list object is passed every time, so the listener sees later additions and
            // clearing unless it copies it; contains relies on BluetoothDevice.equals, which
            // compares addresses.
            callback.findDevices(searchDevice);
            callback.findDevice(device);
        }
    }

    public void cleanSearch() {
        searchDevice.clear();
    }

    /**
     * Case-sensitive; only the device name is trimmed, not the filter entries.
     */
    private boolean isFilter(String name){
        boolean isFilter=false;
        for(int i=0;i<this.filterName.length;i++){
            if(name.equals(filterName[i])){
                isFilter=true;
                break;
            }
        }
        return isFilter;
    }

}
