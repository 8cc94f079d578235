/*
 * Parses notification packets for one device address without owning a GATT connection or
 * registering callbacks. Callers must invoke analysisData themselves and set the parser and reply
 * listener through the setters. Each packet goes to the real-time listener, then to the parser if
 * its prefix and characteristic match, then to the abstract hook. A handler message sent
 * DELAY_TIME ms after the last matched reply triggers receiveComplete; the parser and listener
 * stay set afterwards. startRealTime runs realTimeSynchronization on a Timer thread until
 * stopRealTime.
 */
package com.vellenia.imcvt.ble.impl;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.interfaces.AnalyticDataInterface;
import com.vellenia.imcvt.ble.interfaces.DeviceMangerInterface;
import com.vellenia.imcvt.utils.StringHexUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseDeviceManager implements DeviceMangerInterface {
    private static final int DELAY_TIME = 500;
    private static final int WHAT_RECEIVE_COMPLETE = 0x10;
    protected String mMac;
    private AnalyticDataInterface mAnalyticDataInterface;
    protected Context mContext;
    private AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface;
    private AnalyticDataInterface.ReturnDataInterface returnDataInterface;
    protected BleManager mBleManager;
    private Timer timer;
    /**
     * Bound to the creating thread's looper. Unlike BaseDevice, it leaves returnDataInterface set
     * after completion, so a later matching burst calls receiveComplete again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_RECEIVE_COMPLETE) {
                if (null != returnDataInterface) {
                    returnDataInterface.receiveComplete();
                }
            }
        }
    };

    /**
     * The context is kept as passed, not converted to the application context.
     */
    public BaseDeviceManager(Context mContext, String mMac) {
        this.mContext = mContext;
        this.mBleManager = BleManager.getInstance(mContext);
        this.mMac = mMac;
    }


    @Override
    public <T> void setAnalyticDataInterface(AnalyticDataInterface<T> analyticDataInterface) {
        this.mAnalyticDataInterface = analyticDataInterface;
    }

    public <T> void setReturnDataInterface(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface) {
        this.returnDataInterface = returnDataInterface;
    }

    @Override
    public <T> void analysisData(String charateUUID, BluetoothGatt bluetoothGatt, byte[] value) {
        // Packets from other addresses are dropped before any listener sees them.
        String adDevice = bluetoothGatt.getDevice().getAddress();
        if (!mMac.equals(adDevice)) {
            return;
        }
        String msgStrHex = StringHexUtils.Bytes2HexString(value);
        // A local copy, since stopRealTime on another thread may clear the field meanwhile.
        AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface = this.realTimeDataInterface;
        if (null != realTimeDataInterface) {
            realTimeDataInterface.returnValue(msgStrHex);
        }

        if (mAnalyticDataInterface != null) {
            String topString = mAnalyticDataInterface.getTopString();
            // A packet shorter than the prefix is compared whole, and so does not match. The
            // comparison here is case-sensitive, so the prefix must match the casing produced by
            // Bytes2HexString.
            String topStr = msgStrHex.substring(0, Math.min(msgStrHex.length(), topString.length()));
            String notifyUuId = mAnalyticDataInterface.notifiUuId();
            if (topStr.equals(topString) &&
                    charateUUID.equalsIgnoreCase(notifyUuId)) {
                Object o = mAnalyticDataInterface.analyticData(msgStrHex);
                if (null != returnDataInterface) {
                    // Each matching reply removes the pending completion message, so
                    // receiveComplete runs once after a burst of replies rather than once per
                    // reply.
                    mHandler.removeMessages(WHAT_RECEIVE_COMPLETE);
                    returnDataInterface.returnValue(o);
                    mHandler.sendEmptyMessageDelayed(WHAT_RECEIVE_COMPLETE, DELAY_TIME);  //延时结束，没直接发结束
                }
            }
        }

        // The subclass hook runs for every packet from this address, matched or not.
        analysisData(charateUUID, value);

    }

    /**
     * The listener is replaced each call, but the period comes from the first call until
     * stopRealTime. delayTime must be positive or schedule throws.
     */
    public void startRealTime(long delayTime, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface) {
        this.realTimeDataInterface = realTimeDataInterface;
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
     * Timer.cancel does not stop a run already executing. realTimeSynchronization may finish after
     * this returns.
     */
    public void stopRealTime() {
        if (timer != null) {
            timer.cancel();
            realTimeDataInterface = null;
            timer = null;
        }
    }

    public boolean isTimerRunning() {
        return timer != null;
    }

    public abstract void analysisData(String charateUUID, byte[] data);

    /**
     * 实时同步定时器周期调用
     */
    public abstract void realTimeSynchronization();
}
