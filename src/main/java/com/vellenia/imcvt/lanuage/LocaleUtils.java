/*
 * Reads, saves and applies a Locale for a caller-supplied Context, storing it as Gson JSON under
 * LOCALE_KEY in the preferences file LOCALE_FILE. needUpdateLocale compares the requested locale
 * with what the context's resources currently use, not with the saved value. updateLocale then
 * changes that context's Resources configuration and saves the locale. getUserLocale only reads
 * back what saveUserLocale wrote, and getLocale maps short codes to the constants.
 */
package com.vellenia.imcvt.lanuage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * desc   : 切换语言
 */
public class LocaleUtils {
    /**
     * 文件名
     */
    private static final String LOCALE_FILE = "LOCALE_FILE";
    /**
     * key值
     */
    private static final String LOCALE_KEY = "LOCALE_KEY";

    // 全球语言都有哪些
    // 台湾
    public static final Locale LOCALE_TW = Locale.TAIWAN;
    // 中文
    public static final Locale LOCALE_CHINESE = Locale.CHINESE;
    // 英文
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;
    // 日文
    public static final Locale LOCALE_JP = new Locale("JA");
    // 德国
    public static final Locale LOCALE_DE = new Locale("DE");
    // 西班牙文
    public static final Locale LOCALE_ES = new Locale("ES");
    // 法语
    public static final Locale LOCALE_FR = new Locale("FR");
    // 意大利语
    public static final Locale LOCALE_IT = new Locale("IT");

    /**
     * The Locale constructor lowercases the language, so LOCALE_KO has language "ko" and LOCALE_DK
     * has language "dk".
     */
    public static final Locale LOCALE_KO = new Locale("KO");
    public static final Locale LOCALE_DK = new Locale("DK");

    /**
     * 获取保存的用户语言，未保存时为null
     */
    public static Locale getUserLocale(Context context) {
        // Only saveUserLocale writes this file and key, so the value here is either empty or Gson
        // JSON of a Locale.
        SharedPreferences preferences = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
        String language = preferences.getString(LOCALE_KEY, "");
        return jsonToLocale(language);
    }

    /**
     * 获取当前系统的预装语言
     */
    public static Locale getCurrentLocale(Context context) {
        // On API 24 and up this reads the first entry of the configuration's locale list; below
        // that it reads the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
    }

    /**
     * 保存语言设置
     */
    public static void saveUserLocale(Context context, Locale locale) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(LOCALE_KEY, localeToJson(locale));
        editor.apply();
    }

    /**
     * 将locale转换成json字符串
     */
    private static String localeToJson(Locale locale) {
        return new Gson().toJson(locale);
    }

    /**
     * 将json字符串转换成locale
     */
    private static Locale jsonToLocale(String json) {
        return new Gson().fromJson(json, Locale.class);
    }

    /**
     * 根据Locale更新语言和保存设置等操作
     */
    public static void updateLocale(Context context, Locale locale) {
        boolean needUpdate = needUpdateLocale(context, locale);
        if (needUpdate) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setLocale is available from API 17; older versions assign the public locale
                // field directly.
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Updating the passed context's Resources is what makes getCurrentLocale report the
            // new locale afterwards, so repeating the same call does nothing.
            context.getResources().updateConfiguration(configuration, metrics);
            //保存新的语言设置
            saveUserLocale(context, locale);
        }
    }

    /**
     * 是否需要更新语言
     *
     * @param context Context
     * @param locale  Locale
     * @return true 需要， false 不需要
     */
    public static boolean needUpdateLocale(Context context, Locale locale) {
        Locale currentLocale = getCurrentLocale(context);
        // With resources on en and zh requested, the two differ and the result is true; a null
        // request always gives false.
        return locale != null && !currentLocale.equals(locale);
    }

    /**
     * Case-insensitive lookup: "zh" gives Chinese, "ja" gives Japanese, "Ko" gives Korean. Any
     * other code returns null, which updateLocale ignores. A null argument throws
     * NullPointerException.
     */
    public static Locale getLocale(String country) {
        if (country.equalsIgnoreCase("tw")) {
            return LOCALE_TW;
        } else if (country.equalsIgnoreCase("ZH")) {
            return LOCALE_CHINESE;
        } else if (country.equalsIgnoreCase("JA")) {
            return LOCALE_JP;
        } else if (country.equalsIgnoreCase("DE")) {
            return LOCALE_DE;
        } else if (country.equalsIgnoreCase("EN")) {
            return LOCALE_ENGLISH;
        } else if (country.equalsIgnoreCase("ES")) {
            return LOCALE_ES;
        } else if (country.equalsIgnoreCase("FR")) {
            return LOCALE_FR;
        } else if (country.equalsIgnoreCase("IT")) {
            return LOCALE_IT;
        }  else if (country.equalsIgnoreCase("KO")) {
            return LOCALE_KO;
        } else if (country.equalsIgnoreCase("DK")) {
            return LOCALE_DK;
        }
        return null;
    }
}
