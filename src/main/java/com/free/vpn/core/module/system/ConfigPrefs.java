/*
 * Preference store named "MingleConfig", created once from the core context and read through
 * static helpers for the app's language code. A stored "language" value always wins; only when it
 * is empty do the helpers fall back, to a code derived from the device locale or to "en".
 */
package com.free.vpn.core.module.system;

import android.content.Context;
import android.text.TextUtils;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.util.LocaleUtil;
import com.syvitia.app.common.prefs.BasePreferences;

import java.util.Locale;

public class ConfigPrefs extends BasePreferences {
    private static volatile ConfigPrefs instance;

    /**
     * Double-checked locking on a volatile field, so concurrent first callers share one instance;
     * the core context must be available on first call.
     */
    public static ConfigPrefs getInstance() {
        if (instance == null) {
            synchronized (ConfigPrefs.class) {
                if (instance == null) {
                    instance = new ConfigPrefs(CoreHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private ConfigPrefs(Context context) {
        super(context, "MingleConfig");
    }

    public static String getLanguageCode() {
        String languageCode = getInstance().getString("language", "");
        // The Russian check runs first and may use the country too; a locale matching none of the
        // cases below, such as French, falls to "en".
        if (TextUtils.isEmpty(languageCode)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (LocaleUtil.isRussian(language, country)) {
                languageCode = "ru";
            } else if ("ko".equals(language)) {
                languageCode = "kr";
            } else if ("ja".equals(language)) {
                languageCode = "jp";
            } else if ("in".equals(language)) {
                //处理印度尼西亚语言的代码
                languageCode = "id";
            } else if ("ar".equals(language)) {
                languageCode = "arb";
            }else if ("vi".equals(language)) {
                languageCode = "vn";
            }else if ("pt".equals(language)&&"br".toUpperCase().equals(country)) {
                languageCode = "pt_br";
            }else if ("es".equals(language)&&"US".equals(country)) {
                languageCode = "es_la";
            }else {
                languageCode = "en";
            }
        }
        return languageCode;
    }

    /**
     * Unlike getLanguageCode, this ignores the device locale.
     */
    public static String getLanguageOrDefault() {
        String languageCode = getInstance().getString("language", "");
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en";
        }
        return languageCode;
    }

    public static void applyLanguage(Context context) {
        // The stored value is passed as is, even when no language was ever saved.
        String locale = ConfigPrefs.getInstance().getString("language", "");
        LocaleUtil.setLanguage(context, locale);
    }
}
