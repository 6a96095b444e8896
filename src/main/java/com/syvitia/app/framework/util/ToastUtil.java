/*
 * Shows at most one toast at a time through a static Handler. showToast stores the text in a
 * static field, sends a message whose what field carries the Toast duration, and schedules a
 * dismiss five seconds later. The handler cancels any current toast, then shows a new one near the
 * bottom unless paused is set or setContext has not registered a context. Each request first
 * removes the pending dismiss, so the five-second timer restarts.
 */
package com.syvitia.app.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.syvitia.app.framework.compat.ToastCompat;
import com.syvitia.util.AdConfig;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;

public final class ToastUtil {

    private static Context context;
    private static String text;
    private static volatile boolean paused = false;
    private static Toast toast;
    /**
     * A Handler made without a Looper binds to the looper of the thread that loads this class.
     */
    private static volatile Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Blank text and the literal string null are skipped, leaving any current toast on
                // screen.
                if (null != text && !TextUtils.isEmpty(text.trim()) && !"null".equals(text)) {
                    int showTime = msg.what;
                    // The old toast is cancelled before the paused check, so a paused state still
                    // clears what is showing.
                    if (toast != null) {
                        toast.cancel();
                    }
                    if (context != null) {
                        if (AdConfig.debugEnabled) {
                            Logger.e("ToastUtil: "+text);
                        }
                        if (paused) {
                            return;
                        }
                        Toast newToast;
                        // Android 7.1 needs a wrapping context that keeps a reference to its toast
                        if (Build.VERSION.SDK_INT == 25) {
                            ToastCompat compatContext = new ToastCompat(context);
                            newToast = Toast.makeText(compatContext, text, showTime);
                            // The wrapper gets its toast only after makeText, because that call is
                            // what creates it.
                            compatContext.toast = newToast;
                        } else {
                            newToast = Toast.makeText(context, text, showTime);
                        }
                        toast = newToast;
                        // The toast sits 8dp above the bottom edge.
                        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dp2px(8f));
                        toast.show();
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    private static Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != toast) {
                toast.cancel();
                toast = null;
            }
        }
    };

    public static void setContext(Context active_context) {
        context = active_context;
    }

    private static void showToast(String text, int showTime) {
        try {
            handler.removeCallbacks(dismissRunnable);
            ToastUtil.text = text;
            handler.sendEmptyMessage(showTime);
            // The dismiss runs five seconds after the latest request and also clears the stored
            // toast reference.
            handler.postDelayed(dismissRunnable, 5*1000);
        } catch (Exception e) {
        }
    }

    public static void showToastResource(int resid, int showTime) {
        // Without a registered context the resource cannot be resolved, so nothing is shown.
        if (context == null) {
            return;
        }
        String text = context.getString(resid);
        showToast(text, showTime);
    }

    public static void showShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShortResource(int reds) {
        showToastResource(reds, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text, int reds) {
        showToast(text, Toast.LENGTH_LONG);
    }
}
