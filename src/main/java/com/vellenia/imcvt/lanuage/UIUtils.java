package com.vellenia.imcvt.lanuage;

import android.content.Context;

/**
 * Gives LanguageUtil the application context, set by SjtyApplication when the app starts.
 */
public class UIUtils {
    private static Context context;

    public static void setContext(Context context) {
        // Keeps the application context even when an activity is passed, so no screen is held.
        UIUtils.context = context.getApplicationContext();
    }

    /**
     * Null until setContext has run.
     */
    public static Context getContext() {
        return context;
    }
}
