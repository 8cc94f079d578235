/*
 * Receives scan results: the running list of found devices and each newly reported one.
 */
package com.vellenia.imcvt.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface FindDeviceCallback {
	public void findDevices(List<BluetoothDevice> lists);
	public void findDevice(BluetoothDevice device);
}
