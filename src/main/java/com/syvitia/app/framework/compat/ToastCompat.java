/*
 * A Context that is passed to Toast.makeText. Code that asks it for its application context gets a
 * WindowContext, and that context hands out a SafeWindowManager for the window service. addView on
 * that manager catches BadTokenException and logs it, so the toast is simply not shown. Every
 * other window call and every other service goes straight to the real objects. No version check is
 * made here, so the wrapper acts the same on every API level.
 */
package com.syvitia.app.framework.compat;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Context for a toast on Android 7.1 (API 25), where showing a toast whose window token has
 * expired throws BadTokenException from the toast's own handler and kills the app. The toast's
 * window is added through a WindowManager that drops the toast instead.
 */
public final class ToastCompat extends ContextWrapper {
    /**
     * The toast made with this context (set after Toast.makeText).
     */
    public Toast toast;

    /**
     * The toast field stays null until the caller assigns it; it is only read for the log message
     * when a toast is dropped.
     */
    public ToastCompat(Context base) {
        super(base);
    }

    @Override
    public Context getApplicationContext() {
        Context app = getBaseContext().getApplicationContext();
        // Falls back to the base context when it has no application context. Each call builds a
        // new wrapper.
        return new WindowContext(app != null ? app : getBaseContext());
    }

    private final class WindowContext extends ContextWrapper {
        WindowContext(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                // Every request for the window service wraps the base's WindowManager anew. Other
                // service names fall through unchanged.
                return new SafeWindowManager((WindowManager) getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
    }

    private final class SafeWindowManager implements WindowManager {
        private final WindowManager base;

        SafeWindowManager(WindowManager base) {
            this.base = base;
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only addView is guarded: on a bad token the view is never added, so nothing is shown
            // and nothing needs removing.
            try {
                base.addView(view, params);
            } catch (WindowManager.BadTokenException e) {
                Log.w("ToastCompat", "toast dropped: " + e.getMessage() + " " + toast);
            }
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            // The remaining methods forward unchanged, so their exceptions still reach the caller.
            base.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            base.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            base.removeViewImmediate(view);
        }

        @Override
        public Display getDefaultDisplay() {
            return base.getDefaultDisplay();
        }

        @Override
        public void requestAppKeyboardShortcuts(WindowManager.KeyboardShortcutsReceiver receiver, int deviceId) {
            base.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public Region getCurrentImeTouchRegion() {
            return base.getCurrentImeTouchRegion();
        }
    }
}
