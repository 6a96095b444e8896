/*
 * Adds a message line to the button dialog and stops dismiss from throwing. MessageBuilder.create
 * runs the button wiring first and then fills dialog_msg, as plain text or as HTML with clickable
 * links. It hides the message when it is empty and adds a top margin when the title is hidden.
 * Finally it centers the window vertically at full width.
 */
package com.syvitia.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freevpn.android.nova.R;

public final class MessageDialog extends ButtonDialog {

    @Override
    public final void dismiss() {

        try {
            // Any exception from the base dismiss is printed and swallowed, so button and list
            // listeners that call dismiss never see it.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class MessageBuilder extends ButtonDialogBuilder {
        public String message = null;
        private float alpha = 0;
        private boolean useHtml;

        public MessageBuilder(Context context) {
            super(context);
        }

        /**
         * Creates a builder that renders the message as HTML.
         */
        public MessageBuilder(Context context, boolean useHtml) {
            super(context);
            this.useHtml = true;
        }

        // Always uses the purchase-failed message resource
        public final void setMessageRes(int messageRes) {
            this.message = (String) context.getText(R.string.svip_txt_buy_faild);
        }

        @Override
        public final CustomDialog create() {
            final CustomDialog dialog = super.create();

            final View contentView = this.contentView;
            // Unlike ButtonDialogBuilder, this assumes setContentView was called; a null
            // contentView throws here.
            final TextView dialogMsgTV = (TextView) contentView.findViewById(R.id.dialog_msg);
            if (dialogMsgTV != null) {
                // The title view is dereferenced without a check, so any layout that has
                // dialog_msg must also have dialog_title.
                final View dialogTitleTV = contentView.findViewById(R.id.dialog_title);
                if (dialogTitleTV.getVisibility() == View.GONE) {
                    ViewGroup.MarginLayoutParams msgLayoutParams = (ViewGroup.MarginLayoutParams) dialogMsgTV.getLayoutParams();
                    // When the title is hidden, the message gets a top margin from the
                    // dialog_content_margin_bottom dimension, converted to whole pixels.
                    msgLayoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dialog_content_margin_bottom);
                }

                if (!TextUtils.isEmpty(message)) {
                    if (useHtml) {
                        // The HTML path also sets LinkMovementMethod so that anchor tags in the
                        // message respond to taps.
                        dialogMsgTV.setText(Html.fromHtml(message));
                        dialogMsgTV.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        dialogMsgTV.setText(message);
                    }
                    dialogMsgTV.setVisibility(View.VISIBLE);
                } else {
                    dialogMsgTV.setVisibility(View.GONE);
                }
            }

            // set gravity
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);

            return dialog;
        }
    }
}
