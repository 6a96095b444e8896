/*
 * Shows a blocking account dialog on one activity when a StatusCodes event arrives on the main
 * thread, and turns the user's button choice into a local logout. onEventMainThread filters events
 * by code and acts only when the owning activity is on top of ActivityStack. showAccountDialog
 * then builds the matching dialog once and reuses it. Every button resets the stored logout flag
 * and may post code911 when either run flag is set. It then sets the statistics user id to "0",
 * keeps the previous uid as the last user id, logs out and posts a follow-up code. Events arrive
 * only while the handler is registered with EventBus.
 */
package com.syvitia.app.framework.wl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.ActivityStack;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.libstatistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class AccountDialogHandler {
    /**
     * Owning activity: it is the dialog context, and its class name is compared against the top of
     * ActivityStack.
     */
    private Activity activity;
    /**
     * unlinkDialog and noticeDialog are built lazily and kept, so repeated events reuse one
     * instance each instead of stacking new copies.
     */
    private Dialog unlinkDialog;
    private Dialog noticeDialog;

    public AccountDialogHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the main thread because it creates and shows dialogs. Events are dropped while the
     * owner is the loading activity. code701 and code704 are handled only by the handler whose
     * activity is on top of the stack, so several handlers on different activities give at most
     * one dialog. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(StatusCodes statusCodes) {
        if (activity.getComponentName().getClassName().equals("com.free.android.vpnova.ui.main.LoadingActivity")) {
            return;
        }
        if (statusCodes.action == StatusCodes.code701) {
            if (activity.getComponentName().getClassName().equals(ActivityStack.getInstance().peek().getComponentName().getClassName())) {
                showAccountDialog(true);
            }
        } else if (statusCodes.action == StatusCodes.code704) {
            if (activity.getComponentName().getClassName().equals(ActivityStack.getInstance().peek().getComponentName().getClassName())) {
                showAccountDialog(false);
            }
        }
    }

    /**
     * A true flag selects the one-button dialog and false the two-button dialog. Nothing is shown
     * when there is no current account, for example after a logout has already happened.
     */
    private void showAccountDialog(boolean flag) {
        if (CoreHolder.getInstance().getAccountModule().getCurrentAccount() != null) {
            if (flag) {
                if (unlinkDialog == null) {
                    unlinkDialog = DialogUtil.showOneButtonDialog(activity, activity.getResources().getString(R.string.account_txt_unlink), activity.getResources().getString(R.string.account_title_unlink), R.string.account_btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ConfigPrefs.getInstance().putInt("key_loginout_flag", 0);
                            ConfigPrefs.getInstance().save();
                            dialog.dismiss();
                            // code911 is posted only if either of the two stored run flags is
                            // true; otherwise this step is skipped.
                            if (ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false) || ConfigPrefs.getInstance().getBoolean("key_new_ss_isrun", false)) {
                                StatusCodes statusCodes = new StatusCodes();
                                statusCodes.action = StatusCodes.code911;
                                EventBus.getDefault().post(statusCodes);
                            }
                            // Read before logout so the previous uid, defaulting to "0", can be
                            // handed to statistics as the last user id.
                            String user_uid = ConfigPrefs.getInstance().getString("app_useruid", "0");
                            StatisticsManager.getInstance().setUserId("0");
                            StatisticsManager.getInstance().setLastUserId(user_uid);
                            CoreHolder.getInstance().getAccountModule().logout();
                            // Posted last, after logout, so subscribers see the account already
                            // cleared.
                            StatusCodes statusCodes = new StatusCodes();
                            statusCodes.action = StatusCodes.code702;
                            EventBus.getDefault().post(statusCodes);
                        }
                    });
                    // Not cancelable, so the user can leave only through a button, and every
                    // button logs out.
                    unlinkDialog.setCancelable(false);
                }
                // Avoids calling show again while the reused dialog is already on screen.
                if (!unlinkDialog.isShowing()) {
                    unlinkDialog.show();
                }
            } else {
                if (noticeDialog == null) {
                    // Both listeners run the same logout sequence and differ only in the follow-up
                    // code: the first posts code703, the second code702.
                    noticeDialog = DialogUtil.showTwoButtonDialog(activity, activity.getResources().getString(R.string.account_txt_notice), activity.getResources().getString(R.string.account_tiitle_notice), R.string.account_btn_again, R.string.account_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ConfigPrefs.getInstance().putInt("key_loginout_flag", 0);
                            ConfigPrefs.getInstance().save();
                            dialog.dismiss();
                            if (ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false) || ConfigPrefs.getInstance().getBoolean("key_new_ss_isrun", false)) {
                                StatusCodes statusCodes = new StatusCodes();
                                statusCodes.action = StatusCodes.code911;
                                EventBus.getDefault().post(statusCodes);
                            }
                            String user_uid = ConfigPrefs.getInstance().getString("app_useruid", "0");
                            StatisticsManager.getInstance().setUserId("0");
                            StatisticsManager.getInstance().setLastUserId(user_uid);
                            CoreHolder.getInstance().getAccountModule().logout();
                            StatusCodes statusCodes = new StatusCodes();
                            statusCodes.action = StatusCodes.code703;
                            EventBus.getDefault().post(statusCodes);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ConfigPrefs.getInstance().putInt("key_loginout_flag", 0);
                            ConfigPrefs.getInstance().save();
                            dialog.dismiss();
                            if (ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false) || ConfigPrefs.getInstance().getBoolean("key_new_ss_isrun", false)) {
                                StatusCodes statusCodes = new StatusCodes();
                                statusCodes.action = StatusCodes.code911;
                                EventBus.getDefault().post(statusCodes);
                            }
                            String user_uid = ConfigPrefs.getInstance().getString("app_useruid", "0");
                            StatisticsManager.getInstance().setUserId("0");
                            StatisticsManager.getInstance().setLastUserId(user_uid);
                            CoreHolder.getInstance().getAccountModule().logout();
                            StatusCodes statusCodes = new StatusCodes();
                            statusCodes.action = StatusCodes.code702;
                            EventBus.getDefault().post(statusCodes);
                        }
                    });
                    noticeDialog.setCancelable(false);
                }
                if (!noticeDialog.isShowing()) {
                    noticeDialog.show();
                }
            }
        }
    }
}
