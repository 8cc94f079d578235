/*
 * Keeps a user-chosen Locale as Gson JSON in a private preferences file and applies it to app
 * resources. getUserLocale reads the saved value, or falls back to the system's first locale when
 * nothing is saved. updateResources wraps a context in a configuration built from that locale, and
 * attachBaseContext does this only on API 24 and up. updateLocale compares the requested locale
 * with getUserLocale, pushes it into the application context's Resources, and then saves it, so
 * later reads return the new choice. getLocale turns short codes into the locale constants.
 */
package com.vellenia.imcvt.lanuage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * desc   : 切换语言
 */
public class LanguageUtil {
    /**
     * LANGUAGE is the key and LANGUAGE_FILE the preferences file name; getUserLocale,
     * getUserLocaleString and saveUserLocale all read or write this same pair.
     */
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_FILE = "language_file";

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
    // 丹麦语
    public static final Locale LOCALE_DK = new Locale("da");
    // 韩语
    public static final Locale LOCALE_KO = new Locale("KO");


    /**
     * 语言类型改变时，需要更新语言设置
     */
    public static Context attachBaseContext(Context context) {
        // LocaleList and setLocales need API 24, so on older versions the context is returned
        // unchanged and the locale comes only from updateLocale's updateConfiguration call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context);
        }
        return context;
    }

    /**
     * 将存储的语言更新到ConfigurationContext上
     */
    public static Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = getUserLocale();
        Configuration configuration = resources.getConfiguration();
        // setLocale sets the primary locale and setLocales replaces the whole list with just that
        // one locale, so resource lookup has no fallback to other system languages.
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        // Returns a new Context whose resources resolve strings with the saved locale; callers
        // must use the returned context, not the one they passed in.
        return context.createConfigurationContext(configuration);
    }

    /**
     * 根据Locale更新语言和保存设置等操作
     */
    public static boolean updateLocale(Locale locale) {
        // Compares against the saved choice (the system locale when none is saved), so nothing is
        // saved when they already match.
        boolean needUpdate = needUpdateLocale(locale);
        if (needUpdate) {
            Context context = UIUtils.getContext().getApplicationContext();
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Configuration.setLocale exists from API 17; before that the public locale field is
            // the only way to set it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // updateConfiguration changes the application context's Resources, so strings loaded
            // afterwards from that context use the new locale; the save that follows makes
            // getUserLocale return it too.
            context.getResources().updateConfiguration(configuration, metrics);
            //保存新的语言设置
            saveUserLocale(locale);
        }
        // Returns true only when a non-null locale differing from the saved or system one was
        // applied and saved.
        return needUpdate;
    }

    /**
     * 获取用户语言，未设置时使用系统当前语言
     */
    public static Locale getUserLocale() {
        SharedPreferences preferences = UIUtils.getContext().getSharedPreferences(LANGUAGE_FILE, Context.MODE_PRIVATE);
        // An empty default marks "never saved"; any stored value is the JSON written by
        // saveUserLocale.
        String language = preferences.getString(LANGUAGE, "");
        if (!TextUtils.isEmpty(language))
            return jsonToLocale(language);
        else
            return jsonToLocale(localeToJson(getCurrentLocale()));
    }

    /**
     * 获取用户语言字符串，未设置时默认 "en"
     */
    public static String getUserLocaleString() {
        SharedPreferences preferences = UIUtils.getContext().getSharedPreferences(LANGUAGE_FILE, Context.MODE_PRIVATE);
        // Returns the stored JSON text itself when present, not a bare language code; "en" appears
        // only when nothing was saved.
        String language = preferences.getString(LANGUAGE, "");
        if (!TextUtils.isEmpty(language))
            return language;
        else
            return "en";
    }

    /**
     * 获取当前系统的预装语言
     */
    private static Locale getCurrentLocale() {
        // From API 24 the configuration holds a list, and its first entry is the top system
        // preference; older versions expose a single locale field.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                UIUtils.getContext().getResources().getConfiguration().getLocales().get(0)
                : UIUtils.getContext().getResources().getConfiguration().locale;
    }

    /**
     * 保存语言设置
     */
    private static void saveUserLocale(Locale locale) {
        SharedPreferences.Editor editor = UIUtils.getContext().getSharedPreferences(LANGUAGE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(LANGUAGE, localeToJson(locale));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getUserLocale already sees the new value.
        editor.apply();
    }

    /**
     * 将locale转换成json字符串
     */
    private static String localeToJson(Locale locale) {
        // A new Gson instance is created for each call; toJson and jsonToLocale below must stay
        // symmetric, because saved values are read back through fromJson.
        return new Gson().toJson(locale);
    }

    /**
     * 将json字符串转换成locale
     */
    private static Locale jsonToLocale(String json) {
        return new Gson().fromJson(json, Locale.class);
    }

    /**
     * 判断是否需要更新语言
     */
    private static boolean needUpdateLocale(Locale locale) {
        // Locale.equals compares language, country and variant, so with zh_TW saved, asking for
        // LOCALE_CHINESE (zh) counts as different and triggers an update.
        Locale userLocale = getUserLocale();
        // A null locale means there is nothing to apply.
        return locale != null && !userLocale.equals(locale);
    }

    /**
     * Codes match without regard to case ("Tw" gives LOCALE_TW); "cn" gives Chinese, "JP" gives
     * the JA locale, and "DK" gives the "da" locale. Unknown codes return null, which updateLocale
     * treats as nothing to apply. A null country throws NullPointerException at the first
     * equalsIgnoreCase.
     */
    public static Locale getLocale(String country) {
        if (country.equalsIgnoreCase("tw")) {
            return LOCALE_TW;
        } else if (country.equalsIgnoreCase("cn")) {
            return LOCALE_CHINESE;
        } else if (country.equalsIgnoreCase("JP")) {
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
        } else if (country.equalsIgnoreCase("KO")) {
            return LOCALE_KO;
        } else if (country.equalsIgnoreCase("DK")) {
            return LOCALE_DK;
        }

        return null;
    }
}
