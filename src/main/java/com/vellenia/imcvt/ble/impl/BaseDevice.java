/*
 * Connects one GATT link, identified by its device address, to the shared BleManager callbacks and
 * routes that device's notifications to listeners. The constructor registers an anonymous callback
 * helper. The helper filters events by address and passes notify-characteristic data to
 * analysisData. That method feeds the real-time listener, then the parser and reply listener
 * stored by the last sendCommand, then the subclass hook. A delayed handler message reports
 * completion and clears the parser and listener. cleanObject unregisters the helper and stops the
 * polling timer.
 */
package com.vellenia.imcvt.ble.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.interfaces.AnalyticDataInterface;
import com.vellenia.imcvt.ble.interfaces.DeviceInterface;
import com.vellenia.imcvt.ble.interfaces.NotificationFilsh;
import com.vellenia.imcvt.ble.server.BleCallbackHelper;
import com.vellenia.imcvt.ble.server.BleCallbackInterface;
import com.vellenia.imcvt.utils.LogUtils;
import com.vellenia.imcvt.utils.StringHexUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class BaseDevice implements DeviceInterface {
    /**
     * Quiet interval in milliseconds after the last matched reply before receiveComplete is sent.
     */
    private final static int COMPLETE_DELAY = 500;
    private final static int WHAT_RECEIVE_COMPLETE = 0x10;
    private static final String TAG = "BaseDevice";
    /**
     * Receives onOff(false) when this address disconnects. Nothing in this class ever passes true.
     */
    public DeviceOffListener listener;
    public String mMac;
    public Context mContext;
    private AnalyticDataInterface.RealTimeDataInterface mRealTimeDataInterface;
    private AnalyticDataInterface.ReturnDataInterface mReturnDataInterface;
    private AnalyticDataInterface mAnalyticDataInterface;
    /**
     * Starts false. It becomes true in connectedSuccessCallBack and false in disConnectedCallBack,
     * in both cases only for events carrying this instance's address.
     */
    private boolean bleConnectionStatus = false;
    public BluetoothDevice mBluetoothDevice;
    /**
     * Non-null exactly while real-time polling is scheduled. isTimerRunning relies on this.
     */
    private Timer timer;
    private BleCallbackInterface bleCallbackInterface;


    public void setListener(DeviceOffListener listener) {
        this.listener = listener;
    }

    /**
     * Field initializers run before this body, so bleCallbackHelper already exists when it is
     * registered. From here on the helper receives events for every device until cleanObject
     * unregisters it.
     */
    public BaseDevice(Context context, BluetoothGatt bluetoothGatt) {
        this.mContext = context.getApplicationContext();
        this.mMac = bluetoothGatt.getDevice().getAddress();
        this.bleManager = BleManager.getInstance(context);
        this.bluetoothGatt = bluetoothGatt;
        mBluetoothDevice = bluetoothGatt.getDevice();
        bleManager.registerCallback(bleCallbackHelper);
    }

    public void setBleCallbackInterface(BleCallbackInterface bleCallbackInterface) {
        this.bleCallbackInterface = bleCallbackInterface;
    }

    public boolean isBleConnectionStatus() {
        return bleConnectionStatus;
    }


    /**
     * A Handler built without a Looper argument runs on the looper of the thread that created this
     * object. Completion therefore arrives on that thread. Clearing both fields stops later
     * packets with the same prefix from being parsed until the next sendCommand.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_RECEIVE_COMPLETE) {
                if (mReturnDataInterface != null) {
                    mReturnDataInterface.receiveComplete();
                    mReturnDataInterface = null;
                }
                if (mAnalyticDataInterface != null) {
                    mAnalyticDataInterface = null;
                }
            }
        }
    };


    private NotificationFilsh notificationFilsh;

    public BleManager bleManager;


    /**
     * Each new Handler() is bound to the calling thread, so that thread needs a Looper. The
     * descriptor write happens after 1000 ms. notificationFilsh is told about 1000 ms later,
     * roughly 2 s after the call.
     */
    public void setNotification(final boolean enable) {
        //设置通知
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCharacteristicNotification(getNotifyUUID(), enable);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notificationFilsh != null) {
                            notificationFilsh.notificationFilsh(getNotifyUUID());
                        }
                    }
                }, 1000);
            }
        }, 1000);

    }


    public void setNotificationFilsh(NotificationFilsh notificationFilsh) {
        this.notificationFilsh = notificationFilsh;
    }

    private BluetoothGatt bluetoothGatt;

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    /**
     * 设置特征的 indicate 通知
     * uuid  需要设置通知的特征
     */
    private void setCharacteristicNotificationIndicate(String uuid, boolean enabled) {
        // Follows the same lookup as setCharacteristicNotification but writes the indication
        // value. A missing GATT or service results in onException.
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
                bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                int permisiion = characteristic.getProperties();
                Log.d(TAG, "permisiion=" + permisiion);
                List<BluetoothGattDescriptor> bluetoothGattDescriptors = characteristic.getDescriptors();
                for (BluetoothGattDescriptor descriptor : bluetoothGattDescriptors) {
                    // Only the client-configuration descriptor (BleManager.CLIENT_CONFIG) is
                    // written. Every other descriptor on the characteristic is skipped.
                    if (!UUID.fromString(BleManager.CLIENT_CONFIG).equals(descriptor.getUuid())) {
                        continue;
                    }
                    if (enabled) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    boolean success = bluetoothGatt.writeDescriptor(descriptor);
                    Log.d(TAG, "success==" + success);
                }
            } else {
                if (bleCallbackInterface != null) {
                    bleCallbackInterface.onException();
                }
            }
        } else {
            if (bleCallbackInterface != null) {
                bleCallbackInterface.onException();
            }
        }
    }

    /**
     * A missing characteristic returns silently. A missing GATT or service is reported through
     * onException.
     */
    private void setCharacteristicNotification(String uuid, boolean enabled) {
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
                if (characteristic == null) {
                    return;
                }
                // This call only enables local delivery of notifications. The peripheral starts
                // sending them only after the client-configuration descriptor below has been
                // written.
                bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                List<BluetoothGattDescriptor> bluetoothGattDescriptors = characteristic.getDescriptors();
                // Only the client configuration descriptor is written, so no second write has to
                // wait for the first to finish.
                for (BluetoothGattDescriptor descriptor : bluetoothGattDescriptors) {
                    if (!UUID.fromString(BleManager.CLIENT_CONFIG).equals(descriptor.getUuid())) {
                        continue;
                    }
                    if (enabled) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    boolean success = bluetoothGatt.writeDescriptor(descriptor);
                    LogUtils.debug(TAG, "success=" + success);
                }
            } else {
                if (bleCallbackInterface != null) {
                    bleCallbackInterface.onException();
                }
            }
        } else {
            if (bleCallbackInterface != null) {
                bleCallbackInterface.onException();
            }
        }
    }

    /**
     * 一般的数据
     */
    protected <T> void sendCommand(String msg, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, AnalyticDataInterface<T> realTimeDataInterface) {
        // Replaces any pending parser and listener. A late reply to an earlier command is then
        // judged by the new parser's prefix. Both fields are set before the write so that a fast
        // reply can find them.
        mReturnDataInterface = returnDataInterface;
        this.mAnalyticDataInterface = realTimeDataInterface;
        bleManager.setiSpiltData(false);
        writeData(StringHexUtils.hexStr2Bytes(msg));
    }


    /**
     * 写数据到 getWriteUUID 对应的特征
     */
    private void writeData(byte[] msg) {
        // When bluetoothGatt is null nothing is written and no onException is raised. A missing
        // service or characteristic does raise it. writeCharacteristic's result is only logged and
        // never returned to the caller.
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(getWriteUUID()));
                if (characteristic != null) {
                    characteristic.setValue(msg);
                    boolean writeCharacteristicSuccess = bluetoothGatt.writeCharacteristic(characteristic);
                    LogUtils.debug(TAG, "sjty APP发送数据-- " + StringHexUtils.Bytes2HexString(msg) + "---" + writeCharacteristicSuccess);
                } else {
                    if (bleCallbackInterface != null) {
                        bleCallbackInterface.onException();
                    }
                }
            } else {
                if (bleCallbackInterface != null) {
                    bleCallbackInterface.onException();
                }
            }
        }
    }


    /**
     * 带其他uuid 但是没用
     */
    public <T> void sendCommand(String msg, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, AnalyticDataInterface<T> realTimeDataInterface, String writeUUId) {
        // Behaves exactly like the three-argument form. writeUUId is not read, and the target is
        // always getWriteUUID.
        mReturnDataInterface = returnDataInterface;
        this.mAnalyticDataInterface = realTimeDataInterface;
        bleManager.setiSpiltData(false);
        writeData(StringHexUtils.hexStr2Bytes(msg));
    }

    /**
     * 合包方法
     */
    public <T> void sendCommand(String msg, boolean splitData, AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, AnalyticDataInterface<T> realTimeDataInterface) {
        // The only variant that passes the caller's splitData flag to bleManager.setiSpiltData.
        // The others always pass false.
        mReturnDataInterface = returnDataInterface;
        this.mAnalyticDataInterface = realTimeDataInterface;
        bleManager.setiSpiltData(splitData);
        writeData(StringHexUtils.hexStr2Bytes(msg));
    }

    public boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * The listener is cleared only if a timer exists. Timer.cancel does not interrupt a
     * realTimeSynchronization run already in progress.
     */
    public void stopRealTime() {
        if (timer != null) {
            timer.cancel();
            mRealTimeDataInterface = null;
            timer = null;
        }
    }

    /**
     * The listener is replaced on every call, but a timer is created only when none exists. A
     * second call with a new delayTime therefore keeps the old period. The task runs on the
     * Timer's own thread, first at once and then every delayTime ms. A delayTime of 0 or less
     * makes schedule throw IllegalArgumentException.
     */
    public void startRealTime(long delayTime, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface) {
        this.mRealTimeDataInterface = realTimeDataInterface;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    realTimeSynchronization();
                }
            }, 0, delayTime);
        }
    }


    /**
     * 对蓝牙的数据进行封装操作
     */

    public <T> void analysisData(String charateUUID, BluetoothGatt bluetoothGatt, byte[] value) {

        // Packets from any other address are dropped before any listener sees them.
        String adDevice = bluetoothGatt.getDevice().getAddress();
        if (!mMac.equals(adDevice)) {
            return;
        }
        String msgStrHex = StringHexUtils.Bytes2HexString(value);
        LogUtils.debug(TAG, "接收数据==" + msgStrHex);
        //连接后直接监听这个对象，不重新赋值的话页面退出后一直监听这个
        // A local copy, since stopRealTime on another thread may clear the field meanwhile.
        AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface = mRealTimeDataInterface;
        // The real-time listener gets every packet from this address, whether it matches the
        // pending command or not.
        if (realTimeDataInterface != null) {
            realTimeDataInterface.returnValue(msgStrHex);
        }

        if (mAnalyticDataInterface != null) {

            String topString = mAnalyticDataInterface.getTopString();//获取标识

            // A reply shorter than the prefix is compared whole, and so does not match. The prefix
            // comparison ignores case here, unlike in BaseDeviceManager.
            String topStr = msgStrHex.substring(0, Math.min(msgStrHex.length(), topString.length()));
            String notifyUuId = mAnalyticDataInterface.notifiUuId();

            // The prefix and the characteristic must both match, ignoring case. Example: topString
            // "A501" and reply "A50103FF" give topStr "A501", a match. Reply "A5" gives topStr
            // "A5", which does not match "A501".
            if (topStr.equalsIgnoreCase(topString) &&
                    charateUUID.equalsIgnoreCase(notifyUuId)) {
                AnalyticDataInterface<T> analyticDataInterface = this.mAnalyticDataInterface;
                T t = analyticDataInterface.analyticData(msgStrHex);
                AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface = this.mReturnDataInterface;
                if (returnDataInterface != null) {
                    // returnValue runs on the thread that delivered the notification.
                    // receiveComplete later runs on mHandler's thread. Each matched reply pushes
                    // completion back by another COMPLETE_DELAY.
                    returnDataInterface.returnValue(t);
                    // Completion follows once no further reply has come for COMPLETE_DELAY ms.
                    mHandler.removeMessages(WHAT_RECEIVE_COMPLETE);
                    mHandler.sendEmptyMessageDelayed(WHAT_RECEIVE_COMPLETE, COMPLETE_DELAY);
                }
            }
        }

        // The subclass hook runs last for every packet from this address, matched or not.
        analysisData(charateUUID, value);

    }




    /**
     * 注销蓝牙回调
     */
    public void cleanObject() {
        // After this no further BLE events reach this instance. A completion message already
        // queued can still fire.
        bleManager.unRegisterCallback(bleCallbackHelper);
        stopRealTime();
    }

    //蓝牙的回调接口用来监听一些蓝牙返回事件
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void nofifyValueCallBack(String charateUUID, BluetoothGatt bluetoothGatt, byte[] value) {
            super.nofifyValueCallBack(charateUUID, bluetoothGatt, value);
            // The packet is parsed before bleCallbackInterface is called, so that callback sees
            // the state after parsing. Other characteristics of this device are ignored here.
            if (bluetoothGatt.getDevice().getAddress().equals(mMac) && charateUUID.equalsIgnoreCase(getNotifyUUID())) {
                analysisData(charateUUID, bluetoothGatt, value);
                if (bleCallbackInterface != null) {
                    bleCallbackInterface.nofifyValueCallBack(charateUUID, bluetoothGatt, value);
                }
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            super.disConnectedCallBack(bluetoothGatt);
            if (bluetoothGatt.getDevice().getAddress().equals(mMac)) {
                if (bleCallbackInterface != null) {
                    bleCallbackInterface.disConnectedCallBack(bluetoothGatt);
                }
                // Order on disconnect: external callback, then status false, then listener, then
                // the disConnected hook.
                bleConnectionStatus = false;
                if (listener != null) {
                    listener.onOff(false);
                }

                disConnected(bluetoothGatt);


            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            // Unlike the other overrides, this one does not call super.
            if (bluetoothGatt.getDevice().getAddress().equals(mMac)) {
                if (bleCallbackInterface != null) {
                    bleCallbackInterface.connectedSuccessCallBack(bluetoothGatt);
                }
                bleConnectionStatus = true;
            }
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            // Only the disConnected hook runs. bleConnectionStatus and listener are left
            // unchanged.
            super.onError(gatt);
            if (gatt.getDevice().getAddress().equals(mMac)) {
                disConnected(gatt);
            }
        }
    };


    /**
     * Empty hook for subclasses, reached from both the disconnect and the error paths.
     */
    public void disConnected(BluetoothGatt bluetoothGatt) {

    }

    public interface DeviceOffListener {
        void onOff(boolean off);
    }

    /**
     * Receives the raw bytes of every packet from this address after the base matching has run.
     */
    public void analysisData(String charateUUID, byte[] data) {

    }

    /**
     * Parsed with UUID.fromString on every lookup, so it must be in standard UUID form. Otherwise
     * the lookup throws IllegalArgumentException.
     */
    public abstract String getServiceUUID();

    public abstract String getWriteUUID();

    public abstract String getNotifyUUID();

    /**
     * 实时同步定时器周期调用，子类按需实现
     */
    public void realTimeSynchronization() {

    }

    /**
     * 清楚当前的蓝牙
     */
    public void cleanBluetoothGatt() {
        // Afterwards writeData silently does nothing, and notification setup reports onException.
        bluetoothGatt = null;
    }

}
