/*
 * Declares the callbacks through which BLE events reach the app: scan results, scan stop,
 * connection changes, writes, reads, notifications, descriptor writes and errors, with
 * BleCallbackHelper supplying empty versions of all of them.
 */
package com.vellenia.imcvt.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

public interface BleCallbackInterface {


    void scanDeviceCallBack(BluetoothDevice bluetoothDevice);

    /**
     * Takes the whole list of devices found, alongside the per-device overload above.
     */
    void scanDeviceCallBack(List<BluetoothDevice> leDeviceList);

    void stopScanCallBack();

    void disConnectedCallBack(BluetoothGatt bluetoothGatt);

    void connectedSuccessCallBack(BluetoothGatt bluetoothGatt);

    /**新的写数据*/
    void writeSuccessCallBack(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic);

    /**新的写数据*/
    void writeSuccessCallBack(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status);


    /***
     * 透传读取 特征值回调
     * @param gatt
     * @param characteristic
     */
    void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);


    /**通知数据的回调*/
    void nofifyValueCallBack(String charateUUID,BluetoothGatt bluetoothGatt, byte[] data);

    //数据的回调
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**描述符写入的回调*/
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * Takes no arguments, so an implementer gets no device or cause with it, unlike onError which
     * carries the BluetoothGatt.
     */
    void onException();

    void onError(BluetoothGatt bluetoothGatt);
}
