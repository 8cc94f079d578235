/*
 * Provides a do-nothing implementation of every BleCallbackInterface method, so a caller can
 * subclass it and override only the callbacks it cares about instead of writing all thirteen.
 */
package com.vellenia.imcvt.ble.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

/**
 * Every body is empty, so any callback not overridden is silently dropped.
 */
public class BleCallbackHelper implements BleCallbackInterface {


    @Override
    public void scanDeviceCallBack(BluetoothDevice device) {

    }

    /**
     * A separate overload from the single-device scan callback; overriding one does not receive
     * calls made to the other.
     */
    @Override
    public void scanDeviceCallBack(List<BluetoothDevice> leDeviceList) {

    }

    @Override
    public void stopScanCallBack() {

    }

    @Override
    public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {

    }

    @Override
    public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {

    }

    @Override
    public void writeSuccessCallBack(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {

    }

    /**
     * Likewise distinct from the two-argument write callback above, so a subclass must override
     * the variant the caller invokes.
     */
    @Override
    public void writeSuccessCallBack(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {

    }

    @Override
    public void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void nofifyValueCallBack(String charateUUID, BluetoothGatt bluetoothGatt, byte[] data) {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onException() {

    }

    @Override
    public void onError(BluetoothGatt bluetoothGatt) {

    }
}
