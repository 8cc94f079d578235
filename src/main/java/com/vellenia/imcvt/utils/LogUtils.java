/*
 * Wraps android.util.Log so that each level prints only while its public static flag is true. The
 * flags are mutable, so any caller can switch levels at runtime; as initialised, debug and info
 * print while warn and error stay silent. The Class overloads use the class's fully qualified name
 * as the tag.
 */
package com.vellenia.imcvt.utils;

import android.util.Log;

/**
 * Log工具，类似android.util.Log，按级别开关决定是否输出。
 */
public class LogUtils {
    public static boolean DEBUG = true;
    public static boolean INFO = true;
    public static boolean WARN = false;
    public static boolean ERROR = false;

    public static void debug(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (INFO)
            Log.i(tag, msg);

    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (WARN)
            Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (ERROR)
            Log.e(tag, msg, tr);
    }

    /**
     * tag.getName() is called only when the flag is on, so a null Class throws
     * NullPointerException only while DEBUG is true.
     */
    public static void debug(Class tag, String msg) {
        if (DEBUG)
            Log.d(tag.getName(), msg);
    }

    public static void info(Class tag, String msg) {
        if (INFO)
            Log.i(tag.getName(), msg);

    }

    public static void warn(Class tag, String msg, Throwable tr) {
        if (WARN)
            Log.w(tag.getName(), msg, tr);
    }

    public static void error(Class tag, String msg, Throwable tr) {
        if (ERROR)
            Log.e(tag.getName(), msg, tr);
    }

}
