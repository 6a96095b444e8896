/*
 * Shows one custom-layout toast at a time near the top of the screen from a process-wide
 * singleton. show stores the latest text and queues message 100 on the singleton's Handler unless
 * one is already pending, so several calls before it is handled show only the last text. It also
 * reschedules the helper itself as a Runnable 5000 ms later, which cancels the current toast.
 */
package com.free.android.vpnova.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.freevpn.android.nova.R;
import com.syvitia.app.framework.compat.ToastCompat;
import com.syvitia.util.AdConfig;
import com.syvitia.util.ChannelUtils;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;

public class ToastHelper implements Runnable {
    private Toast toast;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * The context is kept for the singleton's lifetime; on SDK 25 it is wrapped in ToastCompat
     * before use as the toast and inflater context.
     */
    private ToastHelper(Context context){
        mContext = ChannelUtils.resolveContext(context);
        if (Build.VERSION.SDK_INT == 25) {
            mContext = new ToastCompat(mContext);
        }
        if(context == null)
            return;
        try {
            mLayoutInflater = LayoutInflater.from(mContext).cloneInContext(mContext);
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static volatile ToastHelper instance;
    /**
     * Created with the instance, so it is tied to the looper of the thread that made the first
     * show call.
     */
    private volatile Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Null, blank or the literal text "null" is dropped without showing anything.
                if (message == null || TextUtils.isEmpty(message.trim()) || "null".equals(message)){
                    return;
                }

                // Cancelling first keeps at most one toast from this helper on screen.
                if (toast != null)
                    toast.cancel();

                if(mContext != null) {
                    View view = mLayoutInflater.inflate(R.layout.layout_toast_msg, null);
                    TextView toastText = (TextView) view.findViewById(R.id.toast_text);
                    toastText.setText(message);
                    if(AdConfig.debugEnabled) {
                        Logger.e("PointToast: " + message);
                    }

                    toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.setGravity(Gravity.TOP, 0, DisplayUtil.dp2px(65 +  128));
                    toast.show();
                }
                // Cleared so a later message 100 with no new text shows nothing.
                message = null;
            } catch (Exception e) {
            }
        }
    };

    /**
     * The context is used only when the first instance is made; later callers' contexts are
     * ignored.
     */
    private static ToastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper(context);
                }
            }

        }
        return instance;
    }

    private String message;

    public static void show(Context context, String text) {
        if(context == null)
            return;
        // Any exception here ends the call silently.
        try {
            ToastHelper toastHelper = getInstance(context);
            toastHelper.message = text;
            if (!toastHelper.handler.hasMessages(100))
                toastHelper.handler.sendEmptyMessage(100);
            // Removing before re-posting keeps one pending cancel, so the toast is cancelled 5000
            // ms after the latest call.
            toastHelper.handler.removeCallbacks(toastHelper);
            toastHelper.handler.postDelayed(toastHelper, 5000);
        } catch (Exception e) {
        }
    }

}
