/*
 * Shows an animated "connecting" title and a trial or purchase button whose label depends on
 * per-account flags read from ConfigPrefs. From construction onward, a Timer fires every 400 ms
 * and posts each tick to a Handler, which cycles the title through dot suffixes until cancelTimer
 * stops it. The public dialog field is assigned by whoever shows this view. It must be set before
 * either button is clicked, since the handlers dismiss it without a null check.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.Timer;
import java.util.TimerTask;

public final class ConnectingDialog extends RelativeLayout {
    private Context mContext;
    public Dialog dialog;
    /**
     * Read and written only inside the posted runnable, so only on mHandler's looper thread.
     */
    private int tickCount = 0;
    /**
     * Bound to the looper of the thread that builds this view. Timer ticks are posted here so the
     * TextView is never touched from the Timer's own thread.
     */
    private Handler mHandler = new Handler();
    private TextView titleView;
    private TextView closeView;
    private TextView payButton;
    private OnConnectListener listener;

    private AccountInfo accountInfo;
    private Timer timer;


    public ConnectingDialog(Context context, OnConnectListener listener, AccountInfo accountInfo) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        this.accountInfo = accountInfo;
        inflate(getContext(), R.layout.dialog_vpn_connecting, this);
        titleView = findViewById(R.id.dialog_title);
        closeView = findViewById(R.id.tv_close);
        payButton = findViewById(R.id.tv_pay_new_play);

        String userId = "";
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
        }
        // When an account is given, both keys are prefixed with its user id, so each user has a
        // separate trial flag and day count. trialDay defaults to 0.
        boolean isBuyTrial = ConfigPrefs.getInstance().getBoolean(userId + "_key_loaded_is_buy_trial", false);
        int trialDay = ConfigPrefs.getInstance().getInt(userId + "_key_loaded_trial_day", 0);
        // isBuyTrial is captured once, here. It also picks the click report sent by the pay
        // button, so the label and the report stay matched even if the preference changes while
        // the dialog is shown.
        if (!isBuyTrial) {
            payButton.setText(getResources().getString(R.string.index_btn_trial, String.valueOf(trialDay)));
        } else {
            payButton.setText(getResources().getString(R.string.index_btn_trial1));
        }

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing when no listener was given.
                if (listener != null) {
                    cancelTimer();
                    dialog.dismiss();
                }
            }
        });

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The two report ids tell apart the two labels chosen in the constructor.
                    if (!isBuyTrial) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("A00000092"));
                    } else {
                        StatisticsManager.getInstance().onEvent(new ClickReport("A00000093"));
                    }
                    // The listener runs before the timer is cancelled and the dialog dismissed.
                    listener.onTrialBuy();
                    cancelTimer();
                    dialog.dismiss();
                }
            }
        });


        timer = new Timer();
        // The first tick runs at once, then every 400 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tickCount++;
                        // Every fourth tick restores the base string and the others append a dot.
                        // Tick 1 adds "." to the layout's initial title, ticks 2 and 3 add more,
                        // tick 4 restores the base string, and tick 5 gives base plus "", so the
                        // cycle repeats every 1.6 s.
                        if (tickCount % 4 == 0) {
                            titleView.setText(mContext.getResources().getString(R.string.connection_txt_connection));
                        } else {
                            String text = titleView.getText().toString() + ".";
                            titleView.setText(text);
                        }
                    }
                });
            }
        }, 0, 400);
    }


    /**
     * Can be called before a dialog is assigned; the timer is still cancelled.
     */
    public void dismiss() {
        cancelTimer();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks once the view leaves its window, however the dialog was closed.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Reports false until a dialog has been assigned.
     */
    public boolean isShowing() {
        if (dialog == null)
            return false;
        else
            return dialog.isShowing();
    }

    /**
     * Nulling the timer makes repeat calls do nothing. The timer is cancelled from the close and
     * pay handlers, from dismiss, and when the view is detached from its window.
     */
    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        } catch (Exception e) {
        }
    }

    public interface OnConnectListener {
        void onTrialBuy();
    }

}
