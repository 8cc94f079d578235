package com.vellenia.imcvt.ble.interfaces;

/**
 * Callback fired once notification setup for a device is done, keyed by its MAC address.
 */
public interface NotificationFilsh {

    void notificationFilsh(String mac);
}
