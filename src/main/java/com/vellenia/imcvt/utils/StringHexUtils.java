package com.vellenia.imcvt.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversions between bytes, hex strings, numbers and binary strings for the controller frames.
 * Hex output is upper case, two digits a byte.
 */
public class StringHexUtils {

    /**
     * {0xB1,0x02} gives "B102".
     */
    public static String Bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(byte2HexString(b));
        }
        return builder.toString();
    }

    /**
     * Two hex digits a byte, either case: "0c" and "0C" both give 0x0C.
     */
    public static byte[] hexStr2Bytes(String hex) {
        // An odd length drops the last digit: "ABC" gives the single byte 0xAB. A non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String byte2HexString(byte b) {
        // Masked so that a negative byte still gives two digits: (byte) 0xB1 gives "B1", not
        // "FFFFFFB1".
        return String.format("%02X", b & 0xFF);
    }

    /**
     * Hex digits with no padding: 5 gives "5", 60 gives "3C".
     */
    public static String ten2Sixteen(int value) {
        // A negative value gives eight digits of its two's complement: -1 gives "FFFFFFFF".
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * Two digits of the low byte, so a negative byte such as (byte) 0xA5 gives "A5".
     */
    public static String ten2SixteenOfOneByte(int value) {
        return byte2HexString((byte) value);
    }

    /**
     * Four digits, high byte first: 265 gives "0109".
     */
    public static String ten2SixteenOfTwoByte(int value) {
        // Only the low 16 bits are kept: 65537 gives "0001".
        return String.format("%04X", value & 0xFFFF);
    }

    /**
     * "01F4" gives 500.
     */
    public static int sixteenStr2Ten(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * Four binary digits for each hex digit, leading zeros kept: "4010" gives
     * "0100000000010000".
     */
    public static String hexStr2BinStr(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            // A non-hex character gives digit -1, whose 32-digit binary string makes the padding
            // below throw.
            String bin = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
            // Pads each digit to four: 2 is "10" and becomes "0010".
            builder.append("0000".substring(bin.length())).append(bin);
        }
        return builder.toString();
    }

    /**
     * Rounded half up to two decimals, with a dot in every language: 4.968 gives "4.97".
     */
    public static String twoDecime(double value) {
        // valueOf uses the double's shortest decimal form, so 2.675 gives "2.68" rather than
        // "2.67".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
