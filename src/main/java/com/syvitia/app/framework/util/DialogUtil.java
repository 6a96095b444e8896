/*
 * Builds the app's message and list dialogs on top of the MessageBuilder and ListDialogBuilder
 * widgets and returns the Dialog that each builder creates. Message dialogs start from one of two
 * factories that both load the dialog_custom_normal layout and differ only in the extra true
 * passed to MessageBuilder; the public methods then set title, message, button labels and
 * listeners. List dialogs attach an adapter and item-click listener to a list layout, and
 * createViewDialog wraps any view either full screen or in the plain Dialog style.
 */
package com.syvitia.app.framework.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;
import com.syvitia.widget.dialog.ListDialogBuilder;
import com.syvitia.widget.dialog.MessageDialog.MessageBuilder;

public final class DialogUtil {

    public static Dialog showUnreachableDialog(Context context, int dialogTitleId, int dialogMessageId, int btn1Str, int btn2Str, android.content.DialogInterface.OnClickListener buttonListener1, android.content.DialogInterface.OnClickListener buttonListener2) {
        // Message, title and button labels come from the index_*_reachable and index_btn_*
        // resources; only the two listeners reach the two-button dialog.
        return showUnreachableDialogWithMessage(context, context.getString(R.string.index_txt_reachable), R.string.index_title_reachable, R.string.index_btn_retry, R.string.index_btn_close, buttonListener1, buttonListener2);
    }

    private static Dialog showUnreachableDialogWithMessage(Context context, String message, int dialogTitleId, int btn1Str, int btn2Str, android.content.DialogInterface.OnClickListener buttonListener1, android.content.DialogInterface.OnClickListener buttonListener2) {
        return showTwoButtonDialog(context, message, context.getString(R.string.index_title_reachable), R.string.index_btn_retry, R.string.index_btn_close, buttonListener1, buttonListener2);
    }

    public static Dialog showTwoButtonDialog(Context context, String msg, String title, int button1, int button2, android.content.DialogInterface.OnClickListener listener1, android.content.DialogInterface.OnClickListener listener2) {
        MessageBuilder builder = newNormalDialogBuilder(context);
        builder.title = title;
        builder.message = msg;
        // button1 becomes the positive button and button2 the negative; both are string resource
        // ids, while title and msg are already resolved strings.
        builder.setPositiveButton(button1, listener1);
        builder.setNegativeButton(button2, listener2);
        return builder.create();
    }

    public static Dialog showThreeButtonDialog(Context context, String msg, String title, int button1, int button2, android.content.DialogInterface.OnClickListener listener1, android.content.DialogInterface.OnClickListener listener2, android.content.DialogInterface.OnClickListener backListener) {
        MessageBuilder builder = newDialogBuilder(context);
        builder.title = title;
        builder.message = msg;
        builder.setPositiveButton(button1, listener1);
        // The negative label is always the tips6_btn_reset resource, and backListener is stored on
        // the builder's backListener field.
        builder.setNegativeButton(R.string.tips6_btn_reset, listener2);
        builder.backListener = backListener;
        return builder.create();
    }

    private static MessageBuilder newNormalDialogBuilder(Context context) {
        MessageBuilder builder = new MessageBuilder(context);
        builder.setContentView(R.layout.dialog_custom_normal);
        return builder;
    }

    public static MessageBuilder newDialogBuilder(Context context) {
        // Same as newNormalDialogBuilder except for the true passed to the MessageBuilder
        // constructor.
        MessageBuilder builder = new MessageBuilder(context, true);
        builder.setContentView(R.layout.dialog_custom_normal);
        return builder;
    }

    public static Dialog showBuyFailedDialog(Context context, int title, int message, int btn1Str, android.content.DialogInterface.OnClickListener buttonListener) {
        MessageBuilder builder = newNormalDialogBuilder(context);
        // Title, message and button label all come from fixed svip and common resources; only the
        // listener varies per call.
        builder.setTitle(R.string.svip_title_buy_faild);
        builder.setMessageRes(R.string.svip_txt_buy_faild);
        builder.setPositiveButton(R.string.common_btn_ok, buttonListener);
        return builder.create();
    }

    /**
     * 显示对话框
     * @param msg 内容
     * @param title 标题
     * @param btnText 按钮文案
     * @param listener 按钮事件
     */
    public static Dialog showOneButtonDialog(Context context,String msg, String title,
                                                int btnText,
                                                android.content.DialogInterface.OnClickListener listener) {
        MessageBuilder builder = newNormalDialogBuilder(context);
        builder.title = title;
        builder.message = msg;
        builder.setPositiveButton(btnText, listener);
        Dialog alertDialog = builder.create();
        return alertDialog;
    }

    public static Dialog showOkDialog(Context context, String msg, String title,
            int btnText,
            android.content.DialogInterface.OnClickListener listener) {
        MessageBuilder builder = newDialogBuilder(context);
        builder.title = title;
        builder.message = msg;
        // The label is always common_btn_ok whatever btnText holds, and this dialog uses the
        // newDialogBuilder variant.
        builder.setPositiveButton(R.string.common_btn_ok, listener);
        Dialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * 创建Dialog
     */
    public static Dialog createViewDialog(Context context, View contentView, boolean isAlertDialog) {
        Dialog dialog;
        // Full-screen path: the window gets FLAG_FULLSCREEN and the content view is sized to the
        // screen width and height reported by DisplayUtil.
        if(isAlertDialog) {
            dialog = new Dialog(context, R.style.Dialog_FullScreen);
            Window window = dialog.getWindow();
            // getWindow can return null, so the flag is set only when a window exists.
            if(window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(),DisplayUtil.getScreenHeight());
            dialog.setContentView(contentView,lp);
        } else {
            dialog = new Dialog(context, R.style.Dialog);
            dialog.setContentView(contentView);
        }
        return dialog;
    }

    public static Dialog showListDialog(Context context, String title, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The title argument is not forwarded, and createListDialog also sets the title to null
        // and passes no long-click listener.
        return createListDialog(context, null,adapter,listener, null);
    }

    private static Dialog createListDialog(Context context, String title, BaseAdapter adapter, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longListener){
        ListDialogBuilder builder = new ListDialogBuilder(context);
        builder.setContentView(R.layout.dialog_custom_list);
        builder.setListAdapter(adapter, listener, null);
        builder.title = null;
        return builder.create();
    }


    public static Dialog showTitledListDialog(Context context,
            String dialogTitle,
            String secbuttonname,
            BaseAdapter adapter,
            AdapterView.OnItemClickListener listener) {
        ListDialogBuilder builder = new ListDialogBuilder(context);
        builder.setContentView(R.layout.dialog_custom_list_two);
        builder.setListAdapter(adapter, listener, null);
        // Centered gravity, a title and a second button label set this apart from the untitled
        // list dialog, which uses dialog_custom_list instead of dialog_custom_list_two.
        builder.gravity = Gravity.CENTER;
        builder.title = dialogTitle;
        builder.secondaryButtonText = secbuttonname;
        return builder.create();
    }
}
