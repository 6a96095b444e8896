/*
 * Static text checks: a loose e-mail pattern test and a count of non-overlapping substrings.
 */
package com.syvitia.app.framework.util;

import java.util.regex.Pattern;

/**
 * Text checks.
 */
public final class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private StringUtil() {
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Number of non-overlapping occurrences of part in text.
     */
    public static int countOf(String text, String part) {
        // An empty part would never move the search forward, so it counts as 0, as do null inputs.
        if (text == null || part == null || part.length() == 0) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(part);
        while (index >= 0) {
            count++;
            // Resumes after the whole match: countOf("aaaa", "aa") finds index 0, then index 2,
            // then nothing, giving 2.
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }

}
