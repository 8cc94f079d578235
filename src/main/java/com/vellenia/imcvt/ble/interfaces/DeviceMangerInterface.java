/*
 * Repeats DeviceInterface's real-time and analysisData methods without extending it, and adds
 * setters that take an AnalyticDataInterface parser and a ReturnDataInterface receiver.
 */
package com.vellenia.imcvt.ble.interfaces;

import android.bluetooth.BluetoothGatt;

/**
 * 设备操作相关的接口
 */

public interface DeviceMangerInterface {

    /**
     * 设置解析接口
     * @param <T>
     * @param analyticDataInterface
     */
    <T> void setAnalyticDataInterface(AnalyticDataInterface<T> analyticDataInterface);


    /**
     * 设置数据返回类
     * @param returnDataInterface
     */
    <T> void setReturnDataInterface(AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface);


    /**
     * 开始实时获取数据
     */
    void startRealTime(long timeSpace, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface);

    boolean isTimerRunning();

    /**
     * 停止实时获取数据
     */
    void stopRealTime();

    /*
     * 数据分析
     * */
    <T> void analysisData(String charateUUID, BluetoothGatt bluetoothGatt, byte[] data);


}
