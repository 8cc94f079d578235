package com.vellenia.imcvt.ble.interfaces;

/**
 * Callback fired once notification setup for a device is done, with its notify characteristic's
 * UUID.
 */
public interface NotificationFilsh {

    void notificationFilsh(String uuid);
}
