/*
 * Sets a window's status bar colour and can add system UI flags, from Lollipop on.
 */
package com.syvitia.app.framework.util.statusbar;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of a window.
 */
public final class StatusBarTinter {

    /**
     * @param color the status bar colour
     * @param flags system UI visibility flags added to the decor view (e.g.
     *              View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); 0 adds none
     */
    public static void tint(Context context, Window window, int color, int flags) {
        // setStatusBarColor exists only from Lollipop; older versions and a null window are left
        // untouched. The context argument is not read.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // A translucent status flag would override the colour, and the bar background is drawn by
        // the window only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (flags != 0) {
            View decor = window.getDecorView();
            // Flags are ORed into the current ones, so existing bits are kept and nothing here
            // ever clears a flag, e.g. the light status bar flag stays once added.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
        }
    }
}
