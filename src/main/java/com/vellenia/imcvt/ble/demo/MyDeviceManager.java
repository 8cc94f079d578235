/*
 * Binds a BaseDeviceManager to one context and device address, leaving real-time synchronization
 * and per-characteristic data parsing as empty no-ops.
 */
package com.vellenia.imcvt.ble.demo;

import android.content.Context;

import com.vellenia.imcvt.ble.impl.BaseDeviceManager;

public class MyDeviceManager extends BaseDeviceManager {

    public MyDeviceManager(Context context, String mac) {
        super(context, mac);
    }

    @Override
    public void realTimeSynchronization() {
    }

    @Override
    public void analysisData(String charateUUID, byte[] data) {

    }

}
