package com.vellenia.imcvt;

import android.app.Application;

import com.vellenia.imcvt.lanuage.UIUtils;

/**
 * The application: holds the controller's link state and riding time for the screens, and keeps
 * the application context for UIUtils.
 */
public class SjtyApplication extends Application {
    /**
     * True while a controller is connected.
     */
    public static boolean bleStatus = false;
    /**
     * Riding time in milliseconds, counted by SjtyBleFunction.
     */
    public static long startTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any screen is created, so LanguageUtil can reach the application context from
        // the first activity on.
        UIUtils.setContext(this);
    }
}
