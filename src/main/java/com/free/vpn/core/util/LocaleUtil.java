/*
 * Chooses and applies the app's display language. toLocale turns a language code into a Locale: it
 * maps the server's own short codes to Java language codes and splits other codes of the form
 * lang_country. applyLocale(Context, Locale) then writes that locale into the resources'
 * configuration and builds a context with it. applyLocale(Context) takes the code from ConfigPrefs
 * and does nothing until one is stored, while setLanguage takes the code from its caller. An empty
 * code means the device locale, read from the system resources.
 */
package com.free.vpn.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.free.vpn.core.module.system.ConfigPrefs;

import java.util.Locale;

/**
 * The app language. The server's language codes (ConfigPrefs.getLanguageCode: ru, kr, jp, id, arb,
 * vn, pt_br, es_la, en ...) are mapped back to locales here and applied to a context's resources.
 */
public final class LocaleUtil {

    /**
     * The locale of the device settings, whatever language the app uses.
     */
    public static Locale getSystemLocale() {
        // Resources.getSystem does not see the app's own configuration changes, so this stays the
        // device setting even after applyLocale.
        Configuration configuration = Resources.getSystem().getConfiguration();
        // From API 24 the configuration holds a list of locales, of which the first is the top
        // preference; earlier versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * The default locale of this process.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The language, and with withCountry also "_" and the country, e.g. "en" or "en_US".
     */
    public static String toLanguageCode(Locale locale, boolean withCountry) {
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        // The country is added only when asked for and not empty, so a locale with no country
        // gives just "en" even with withCountry.
        if (withCountry && !TextUtils.isEmpty(locale.getCountry())) {
            return language + "_" + locale.getCountry();
        }
        return language;
    }

    public static boolean isRussian(String language, String country) {
        // True when either part matches, ignoring case: a Russian-language device in another
        // country and a device in Russia set to another language both count.
        return "ru".equalsIgnoreCase(language) || "RU".equalsIgnoreCase(country);
    }

    /**
     * The locale of one of the server's language codes; an empty code gives the system locale.
     */
    private static Locale toLocale(String code) {
        if (TextUtils.isEmpty(code)) {
            return getSystemLocale();
        }
        // Each of these server codes differs from the code Java expects; "id" maps to "in", the
        // code Locale itself uses for Indonesian.
        if ("kr".equals(code)) {
            return new Locale("ko");
        } else if ("jp".equals(code)) {
            return new Locale("ja");
        } else if ("id".equals(code)) {
            return new Locale("in");
        } else if ("arb".equals(code)) {
            return new Locale("ar");
        } else if ("vn".equals(code)) {
            return new Locale("vi");
        } else if ("es_la".equals(code)) {
            // es_la has no country in its own text, so it takes the fixed "es", "US" locale
            // instead of going through the split below.
            return new Locale("es", "US");
        }
        // Other codes with an underscore become a language plus an upper-cased country, e.g.
        // "pt_br" gives pt_BR; any part after the second is dropped.
        String[] parts = code.split("_");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1].toUpperCase(Locale.US));
        }
        // A code with no underscore, such as "ru" or "en", is used as the language as it stands.
        return new Locale(code);
    }

    /**
     * Applies the language of a server language code (an empty code: the system language) to the
     * context's resources.
     */
    public static void setLanguage(Context context, String language) {
        applyLocale(context, toLocale(language));
    }


    /**
     * Applies the stored app language (ConfigPrefs "language") to the context's resources and
     * returns a context built with it; with no stored language the context is returned as is.
     */
    public static Context applyLocale(Context context) {
        // The empty default means no language has been stored yet.
        String language = ConfigPrefs.getInstance().getString("language", "");
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        return applyLocale(context, toLocale(language));
    }

    /**
     * Sets the locale on the context's resources and returns a context built with it (API 17 and
     * later; before that the context itself).
     */
    @SuppressWarnings("deprecation")
    public static Context applyLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return context;
        }
        Resources resources = context.getResources();
        // Works on a copy of the configuration, so the change reaches the resources only through
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            // setLocale also sets the layout direction from the locale, e.g. right to left for
            // Arabic; the field assignment used before API 17 does not.
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Changes the passed context's own resources in place, in addition to the new context
        // returned below.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= 17) {
            // The new context's resources use the locale, so callers must use the returned value
            // to rely on it.
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
