/*
 * Switches the app's display language from a short code such as "en" or "zh-TW", and saves that
 * code in default SharedPreferences under "language". getLocaleByLanguage maps the code to a
 * Locale. On API 24+, attachBaseContext returns a new Context built with that locale, and callers
 * must use the returned one. Below 24 it rewrites the configuration of the existing Resources in
 * place through applyLanguage. On API 24+ an empty selection falls back to the first
 * system-preferred locale, and getAppLanguage falls back to the language_id string resource when
 * nothing is saved.
 */
package com.meltabex.bglast.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meltabex.bglast.R;

import java.util.Locale;

public class LanguageUtil {

    /**
     * On API 24+ this only sets the locale on the Configuration object and does not call
     * updateConfiguration. Below 24 it pushes the change into the Resources together with the
     * current display metrics.
     */
    public static void applyLanguage(Context context,String newLanguage) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale targetLocale = getLocaleByLanguage(newLanguage);
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(targetLocale);
        } else {
            configuration.locale = targetLocale;
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, dm);
        }
    }

    public static Context attachBaseContext(Context context,String selectedLanguage) {
        if (Build.VERSION.SDK_INT >= 24) {
            context = createConfigurationResources(context,selectedLanguage);
        } else {
            applyLanguage(context, selectedLanguage);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context,String selectedLanguage) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale targetLocale;
        // TextUtils.isEmpty treats null as empty too, so on this path a null code never reaches
        // the string switch.
        if(TextUtils.isEmpty(selectedLanguage)){
            targetLocale = getSystemPreferredLanguage();
        }else{
            targetLocale = getLocaleByLanguage(selectedLanguage);
        }
        configuration.setLocale(targetLocale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * A null code throws NullPointerException from the string switch, and an empty or unknown code
     * gives the JVM default locale. Some codes map to a language plus a country, such as "ja" to
     * ja_JP and "vi" to vi_VN. Others map to a language only. Locale lowercases the language, so
     * new Locale("ES") has language "es".
     */
    public static Locale getLocaleByLanguage(String language){
        Locale targetLocale;
        switch(language){
            case "zh-CN":
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-TW":
                targetLocale = Locale.TAIWAN;
                break;
            case "en":
                targetLocale = Locale.ENGLISH;
                break;
            case "ja":
                targetLocale = Locale.JAPAN;
                break;
            case "fr":
                targetLocale = Locale.FRANCE;
                break;
            case "de":
                targetLocale = Locale.GERMAN;
                break;
            case "vi":
                targetLocale = new Locale("vi","VN");
                break;
            case "es":
                targetLocale = new Locale("ES");
                break;
            case "ru":
                targetLocale = new Locale("RU");
                break;
            case "it":
                targetLocale = new Locale("IT");
                break;
            case "ko":
                targetLocale = new Locale("KO");
                break;
            case "nl":
                targetLocale = new Locale("NL");
                break;
            case "pt":
                targetLocale = new Locale("PT");
                break;
            default:
                targetLocale = Locale.getDefault();
        }
        return targetLocale;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale getSystemPreferredLanguage() {
        Locale preferredLocale;
        // Takes the first entry of the user's ordered locale list. The pre-24 branch returns the
        // JVM default locale.
        if (Build.VERSION.SDK_INT >= 24) {
            preferredLocale = LocaleList.getDefault().get(0);
        } else {
            preferredLocale = Locale.getDefault();
        }
        return preferredLocale;
    }

    public static String getAppLanguage(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // When no language has been saved, returns the language_id string from the current
        // resources.
        return sp.getString("language", context.getResources().getString(R.string.language_id));
    }

    public static void setAppLanguage(Context context,String setLanguage){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("language", setLanguage);
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // getAppLanguage call right after this already sees the new code.
        mEditor.apply();
    }

}
