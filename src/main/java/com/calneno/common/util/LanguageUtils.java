/*
 * Switches the app's locale from a language name saved in preferences. Names are the app's own
 * string resources; AppLocale maps each to a Locale and back, stores the chosen name under
 * "key_language" through SPUtils, and treats the follow-system name, or any unknown one, as using
 * the system locale. setLanguage resolves the Locale, applies it to the Context's Resources
 * through setLocale, then saves the name; updateAppLanguage reapplies the saved name unless the
 * user chose to follow the system.
 */
package com.calneno.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.calneno.common.R;

import java.util.Locale;

public class LanguageUtils {

    //未设置跟随系统时，按保存的语言更新应用语言
    public static void updateAppLanguage(Context context, boolean skipIfSame) {
        if (!isFollowSys(context)) {
            setLanguage(context, AppLocale.getCurrentLanguage(context), skipIfSame);
        }
    }

    public static Locale getSysLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Reads the system-wide configuration, not the app's, so an app-level override set by
            // setLocale does not change it; from API 24 the first entry of the locale list is
            // used.
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    public static Locale getLocale(Context context) {
        // Reflects the locale currently applied to this Context's resources, including one set by
        // setLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static boolean setLocale(Context context, Locale locale, boolean skipIfSame) {

        // With skipIfSame, a match on language and country (ignoring case) returns false and
        // leaves resources untouched; e.g. a current zh_CN against Locale.SIMPLIFIED_CHINESE is
        // skipped.
        if (skipIfSame && getLocale(context).getLanguage().equalsIgnoreCase(locale.getLanguage())
                && getLocale(context).getCountry().equalsIgnoreCase(locale.getCountry())) {
            return false;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // updateConfiguration changes this Resources object in place; true reports that a change
        // was applied.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return true;
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    public static boolean isFollowSys(Context context) {
        return AppLocale.getCurrentLanguage(context).equalsIgnoreCase(context.getString(R.string.follow_system));
    }

    public static boolean setLanguage(Context context, String language, boolean skipIfSame) {
        Locale locale = AppLocale.getLocale(context, language);
        boolean result;
        if (locale != null) {
            result = setLocale(context, locale, skipIfSame);
        } else {
            // An unrecognised name, the follow-system name included, falls back to the system
            // locale.
            result = setLocale(context, getSysLocale(context), skipIfSame);
        }
        // The name is saved even when setLocale skipped, after passing through AppLocale's round
        // trip.
        AppLocale.setCurrentLanguage(context, language);
        return result;
    }

    public static boolean isZH(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage().toLowerCase();
        // Only the language code is checked, so zh_CN and zh_TW both count.
        return language.endsWith("zh");
    }

    public static boolean isEN(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage().toLowerCase();
        return language.endsWith("en");
    }

    public static class AppLocale {

        public static String getCurrentLanguage(Context mContext) {
            // With nothing saved, the English name is returned, so a fresh install does not follow
            // the system.
            return SPUtils.getString("key_language", mContext.getString(R.string.english));
        }

        public static boolean setCurrentLanguage(Context mContext, String language) {
            // Normalises the name before saving: a known name maps to its Locale and back to the
            // same name, while an unknown one maps to null and is saved as the follow-system name.
            return SPUtils.put("key_language", getLanguage(mContext, getLocale(mContext, language)));
        }

        public static Locale getLocale(Context mContext, String language) {
            // Names are compared with string resources ignoring case, so matching depends on the
            // Context's current resources.
            if (mContext.getString(R.string.simplified_chinese).equalsIgnoreCase(language)) {
                return Locale.SIMPLIFIED_CHINESE;
            } else if (mContext.getString(R.string.traditional_chinese).equalsIgnoreCase(language)) {
                return Locale.TRADITIONAL_CHINESE;
            } else if (mContext.getString(R.string.english).equalsIgnoreCase(language)) {
                return Locale.ENGLISH;
            } else if (mContext.getString(R.string.germany).equalsIgnoreCase(language)) {
                return Locale.GERMANY;
            } else if (mContext.getString(R.string.thai).equalsIgnoreCase(language)) {
                return new Locale("th", "TH");
            } else if (mContext.getString(R.string.polski).equalsIgnoreCase(language)) {
                return new Locale("pl", "PL");
            } else {
                return null;
            }
        }

        public static String getLanguage(Context mContext, Locale locale) {
            // The first four cases compare by identity, which holds for the constants getLocale
            // returns; Thai and Polish use equals because getLocale builds new instances for them.
            // Anything else, null included, maps to the follow-system name.
            return (Locale.SIMPLIFIED_CHINESE == locale ?
                    mContext.getString(R.string.simplified_chinese) :
                    (Locale.TRADITIONAL_CHINESE == locale ?
                            mContext.getString(R.string.traditional_chinese) :
                            (Locale.ENGLISH == locale ?
                                    mContext.getString(R.string.english) :
                                    ((Locale.GERMANY == locale ?
                                            mContext.getString(R.string.germany) :
                                            (new Locale("th", "TH").equals(locale) ?
                                                    mContext.getString(R.string.thai) :
                                                    (new Locale("pl", "PL").equals(locale) ?
                                                            mContext.getString(R.string.polski) :
                                                            mContext.getString(R.string.follow_system))))))));
        }
    }
}
