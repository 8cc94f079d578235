/*
 * Turns Android GATT events into calls on a GattCallback listener. A successful connection leads,
 * after an optional delay, to service discovery and onConnectionStateChange. A successful
 * discovery then calls connect, so the listener sees onConnectionStateChange before connect.
 * Disconnects and some error statuses clear the device's GATT cache before disConnect or onError
 * is called, and every call to the listener is skipped when it is null.
 */
package com.vellenia.imcvt.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.vellenia.imcvt.utils.LogUtils;

import java.lang.reflect.Method;

public class MyBluetoothGattCallback extends BluetoothGattCallback {
    private final String TAG = getClass().getName();
    private Context context;

    /**
     * Write results arrive through two overloads: the one with a status for every write, the one
     * without only for successful writes.
     */
    interface GattCallback {

        public void onConnectionStateChange(BluetoothGatt gatt);

        public void nofityValue(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, byte[] data);

        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic);

        public void disConnect(BluetoothGatt gatt);

        public void connect(BluetoothGatt gatt);

        public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic value, int status);

        public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic value);

        public void onError(BluetoothGatt gatt);

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                  int status);

        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status);
    }

    private GattCallback callback;
    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so the delayed
     * discovery runs on that thread; building this object on a thread with no Looper throws.
     */
    private Handler mHandler = new Handler();

    public MyBluetoothGattCallback(Context context, GattCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * A failed discovery is not reported to the listener.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null)
                callback.connect(gatt);
        }
        super.onServicesDiscovered(gatt, status);
    }

    /**
     * The listener gets nofityValue with the raw value first, then onCharacteristicChanged; the
     * super call happens only when a listener is set.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (callback != null) {
            callback.nofityValue(characteristic, gatt, data);
            callback.onCharacteristicChanged(gatt, characteristic);
            super.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * Both checks below can fire for one event: a disconnect carrying one of the listed statuses
     * calls disConnect and then onError, and the cache is refreshed twice.
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                        int newState) {
        LogUtils.debug(TAG, "onConnectionStateChange gatt.statue == " + status+" newState=="+newState);
        if (status==BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {

            int bondstate = gatt.getDevice().getBondState();
            // 配对过的设备等待1.6s
            int delayTime = bondstate == BluetoothDevice.BOND_BONDED ? 1600 : 0;
            if (delayTime > 0)
                LogUtils.debug(TAG, "wait(" + delayTime + ")");
            // The bond state is read again when the Runnable runs; if bonding is in progress then,
            // discovery is skipped and nothing is reported.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {
                        // The listener hears onConnectionStateChange only when discoverServices
                        // accepts the request; a rejected request is not reported.
                        if (gatt.discoverServices()) {
                            if (callback != null) {
                                callback.onConnectionStateChange(gatt);
                            }

                        }
                    }
                }
            }, delayTime);

        } else if(newState==BluetoothGatt.STATE_DISCONNECTED){
            // 连接断开
            if (callback != null) {
                refreshDeviceCache(gatt);
                callback.disConnect(gatt);
                Log.d(TAG," disconnected  11");

            }
        }
        // Checked apart from newState; the cache refresh runs even with no listener, but onError
        // needs one.
        if (status == 133 || status == 257 || status == 22) {
            refreshDeviceCache(gatt);
            if (callback != null) {
                callback.onError(gatt);

            }
        }

        super.onConnectionStateChange(gatt, status, newState);
    }

    /**
     * Calls BluetoothGatt's non-public refresh method by reflection to drop its cached services;
     * returns false for a null gatt or when the lookup or call throws.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Log.i(TAG, "An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * The status overload is called before the success-only overload, and a failed write reaches
     * only the first.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        if (callback != null)
            callback.writeSuccessCallBack(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null)
                callback.writeSuccessCallBack(gatt, characteristic);
        } else {
            Log.d(TAG, "写入失败！！");
        }
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (callback != null)
            callback.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (callback != null)
            callback.onDescriptorWrite(gatt, descriptor, status);
    }

}
