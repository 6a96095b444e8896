/*
 * Plain holder for one language choice: display name, language, region, Locale and a selected
 * flag.
 */
package com.free.android.vpnova.model;

import java.util.Locale;

public class LocaleBean {

    public String name;

    public String language;

    /**Is the language selected*/
    public boolean isSelect;

    public Locale locale;

    public String region;
}
