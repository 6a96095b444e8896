/*
 * Picks and applies the UI language. When no language is saved yet, it maps the device locale to
 * one of the keys in the language_key array, saves that key and the number at the same index in
 * language_type to ConfigPrefs, and then hands the key to LocaleUtil; once a key is saved it is
 * applied directly. findSupportedLanguage checks the stored language code against the same key
 * array and falls back to its first entry.
 */
package com.syvitia.app.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.util.LocaleUtil;
import com.freevpn.android.nova.R;

import java.util.Locale;

public final class LanguageUtil {


    public static void setupLanguage(Context context, ConfigPrefs configPrefs) {
        String language = configPrefs.getString("language", null);
        if (TextUtils.isEmpty(language)) {

            // Two candidate keys are built: the bare language and language_country, for example de
            // and de_DE.
            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
            String country = locale.getCountry();
            String localeCode = language + "_" + country;
            // Chinese without a country becomes zh_CN; with a country the combined code such as
            // zh_TW is kept.
            if ("zh".equals(language)) {
                if (TextUtils.isEmpty(country)) {
                    localeCode = "zh_CN";
                }
            } else if ("ko".equals(language)) {
                // These languages are renamed to the key spelling used by the array, for example
                // ko becomes kr and in becomes id.
                language = "kr";
            } else if ("ja".equals(language)) {
                language = "jp";
            } else if ("in".equals(language)) {
                language = "id";
            } else if ("ar".equals(language)) {
                language = "arb";
            } else if ("vi".equals(language)) {
                language = "vn";
            } else if ("pt".equals(language)) {
                // Only Brazil gets a regional key, with a lower-case country: pt_BR becomes pt_br.
                if (!TextUtils.isEmpty(country) && "br".toUpperCase().equals(country)) {
                    localeCode = language + "_" + country.toLowerCase();
                }
            } else if ("es".equals(language)) {
                // Spanish with country US is mapped to the key es_la.
                if (!TextUtils.isEmpty(country) && "US".equals(country)) {
                    localeCode = language + "_" + "la";
                }
            }

            Resources resources = context.getResources();
            String[] langKeys = resources.getStringArray(R.array.language_key);
            int[] langTypes = resources.getIntArray(R.array.language_type);
            int index = 0;

            // The first entry that equals either candidate wins, and at each entry the bare
            // language is checked before localeCode.
            for (int i = 0; i < langKeys.length; i++) {
                String langKey = langKeys[i];
                if (langKey.equals(language)) {
                    index = i;
                    break;
                } else if (langKey.equals(localeCode)) {
                    language = localeCode;
                    index = i;
                    break;
                }
            }
            // Index 0 stands for both no match and a match on the first key; in both cases en is
            // saved together with langTypes[0].
            if (index == 0) {
                language = "en";
            }

            configPrefs.putString("language", language);
            // language_type must have at least as many entries as language_key, because the same
            // index reads both arrays.
            configPrefs.putInt("lan_type", langTypes[index]);
            configPrefs.save();
        }
        LocaleUtil.setLanguage(context, language);
    }

    /**
     * 获得系统支持的语言，如果不支持则返回第一个支持的语言
     * @return 语言代码
     */
    public static String findSupportedLanguage(Context ctx) {
        String lang = ConfigPrefs.getLanguageCode();
        String suportLang = "";
        Resources resr = ctx.getResources();
        String[] langkeys = resr.getStringArray(R.array.language_key);
        for (int i = 0; i < langkeys.length; i++) {
            String langKey = langkeys[i];
            if (langKey.equals(lang)) {
                suportLang = langkeys[i];
                break;
            }
        }
        // Falls back to the first key when the stored code is not in the list.
        if (TextUtils.isEmpty(suportLang)) {
            suportLang = langkeys[0];
        }
        return suportLang;
    }
}
