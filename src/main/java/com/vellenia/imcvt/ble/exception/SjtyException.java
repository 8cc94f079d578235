package com.vellenia.imcvt.ble.exception;

/**
 * Unchecked error of the BLE layer, such as a missing connection, service or characteristic.
 */
public class SjtyException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to catch it; it carries only a message.
     */
    public SjtyException(String message) {
        super(message);
    }
}
