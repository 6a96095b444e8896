/*
 * Small view helpers: setting image alpha through the API that the running Android version offers,
 * tinting the status bar through StatusBarTinter, and trimming a trailing zero-width space from
 * text.
 */
package com.syvitia.app.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.statusbar.StatusBarTinter;

public final class UiUtil {

    public static final String[] inputMethodNames = new String[]{
            "com.android.inputmethod.latin.LatinIME",
            "com.android.inputmethod.latin/.LatinIME"
    };

    @SuppressLint("NewApi")
    public static void setImageAlphaCompat(ImageView view, int alpha) {
        // From API 16 setImageAlpha is used; older versions fall back to the view's setAlpha with
        // the same int.
        boolean JELLY_BEAN_4_1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? true : false;

        if (JELLY_BEAN_4_1) {
            view.setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    @SuppressLint("NewApi")
    public static void setStatusBarColor(Context context, Window window, int colorRes) {
        // The tint is always the skin_color_statusbar color, with 0 as the last StatusBarTinter
        // argument.
        StatusBarTinter.tint(context, window, ContextCompat.getColor(context, R.color.skin_color_statusbar), 0);
    }

    public static CharSequence removeTrailingZeroWidthSpace(CharSequence nick) {
        if (!TextUtils.isEmpty(nick)) {
            // Only one trailing U+200B is removed, so text ending in two of them keeps one; null
            // or empty input is returned unchanged.
            if (nick.charAt(nick.length() - 1) == '\u200B') {
                nick = nick.subSequence(0, nick.length() - 1);
            }
        }
        return nick;
    }

}
