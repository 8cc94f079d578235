/*
 * Chooses device-specific values by checking whether Build.MODEL contains fixed, case-sensitive
 * tokens. getDelay logs the model and returns 1000 for "Coolpad" models and 500 for all others.
 * The boolean helpers report whether the model contains "GT", "Lenovo" or "ASUS".
 * getDistance_nearly returns a per-model double, checked in the order ASUS, Lenovo, GT, with 8 for
 * all others.
 */
package com.vellenia.imcvt.utils;

import android.os.Build;

public class PhoneMode {
    private static final String TAG = "PhoneMode";
    private static final String ASUS = "ASUS";
    private static final String LENOVO = "Lenovo";
    private static final String SAMSUNG = "GT";
    public static final String Coolpad = "Coolpad";

    public  static String getMode() {
        return Build.MODEL;
    }

    public static int getDelay(){
        String model = Build.MODEL;
        LogUtils.debug(TAG,"model=="+model);
        // contains is case-sensitive, so a model reported as "coolpad 8675" falls through to 500.
        if (model.contains(Coolpad)){
            return 1000;
        }
        return 500;
    }

    public static boolean getPhoneMode(){
        String model = Build.MODEL;
        if (model.contains(SAMSUNG)){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isLenovo(){
        String model = Build.MODEL;
        if (model.contains(LENOVO)){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isAsus(){
        String model = Build.MODEL;
        if (model.contains(ASUS)){
            return true;
        }else {
            return false;
        }
    }

    public static double getDistance_nearly(){
        String model = Build.MODEL;
        double nearly;
        // Order decides ties: a model containing both "ASUS" and "GT" gets 6.7, not 6.5.
        if (model.contains(ASUS)){
            nearly = 6.7;
        }else if (model.contains(LENOVO)){
            nearly = 9.3;
        }else if (model.contains(SAMSUNG)){
            nearly = 6.5;
        }else {
            nearly = 8;
        }

        return nearly;

    }

}
