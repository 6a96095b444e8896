/*
 * Shows a notice whose message may hold HTML links and whose OK button may carry an action target.
 * The message is parsed with Html.fromHtml, and each URLSpan is replaced by a LinkClickableSpan
 * over the same range. Link clicks and the OK button route a target the same way: one containing
 * "http:" or "https:" opens through an ACTION_VIEW intent, and one whose part after "//" is all
 * digits becomes a page index for OnPageJumpListener. Every link click and every OK click
 * dismisses the dialog, whether or not a target was used. The caller must set the public dialog
 * field before any click.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.android.vpnova.ui.main.LinkClickableSpan;
import com.freevpn.android.nova.R;
import com.syvitia.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoticeDialog extends RelativeLayout {
    private Context mContext;
    public Dialog dialog;
    private RelativeLayout titleBackLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private String message;
    private String buttonText;
    private String actionUrl;
    private OnPageJumpListener listener;


    public NoticeDialog(Context context, String message, String buttonText, String actionUrl, OnPageJumpListener listener) {
        super(context);
        this.mContext = context;
        this.message = message;
        this.buttonText = buttonText;
        this.actionUrl = actionUrl;
        this.listener = listener;
        initView();
    }

    /**
     * Replaces the stored values and re-renders the message the way initView does. The OK label is
     * not updated here, but the OK handler reads actionUrl at click time, so the new target takes
     * effect.
     */
    public void setData(String message, String buttonText, String actionUrl) {
        this.message = message;
        this.buttonText = buttonText;
        this.actionUrl = actionUrl;
        if (!TextUtils.isEmpty(this.message)) {
            if (messageView != null) {
                // If HTML parsing throws, the raw string is shown instead.
                try {
                    messageView.setText(Html.fromHtml(this.message));
                } catch (Exception e) {
                    messageView.setText(this.message);
                }
                // LinkMovementMethod forwards touches on the text to clickable spans; without it
                // the spans added below would not respond.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                CharSequence text = messageView.getText();
                // Only a Spannable result has spans to rewrite; other text stays as set.
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) messageView.getText();
                    // URLSpans are read from the original text before the copy is stripped, so
                    // their URLs and ranges stay available.
                    final URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // clearSpans drops every span on the copy, including HTML styling, so only the
                    // LinkClickableSpans added below remain.
                    style.clearSpans();
                    for (final URLSpan span : urlSpans) {
                        LinkClickableSpan clickableSpan = new LinkClickableSpan(span.getURL(), new LinkClickableSpan.OnLinkClickListener() {
                            @Override
                            public void onLinkClick(View view) {
                                Logger.log("URL: " + span.getURL());
                                String url = span.getURL();
                                // The match looks anywhere in the string, not only at its start.
                                if (url.contains("http:") || url.contains("https:")) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                } else {
                                    // Page targets are split on "//". "page//3" gives ["page",
                                    // "3"] and jumps to page 3, while "page//3/x", or a target
                                    // with no "//", does nothing except close the dialog.
                                    String strArr[] = url.split("//");
                                    if(strArr.length > 1 && isNumeric(strArr[1])){
                                        int page = Integer.parseInt(strArr[1]);
                                        if (listener != null) {
                                            listener.onPageJump(page);
                                        }
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        // Offsets from sp apply unchanged to style because the copy holds the same
                        // characters.
                        style.setSpan(clickableSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    messageView.setText(style);
                }
            }
        } else {
            messageView.setText(this.message);
        }
        messageView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        inflate(getContext(), R.layout.dialog_main_task, this);
        titleView = findViewById(R.id.dialog_title);
        titleBackLayout = findViewById(R.id.rl_title_back);
        messageView = findViewById(R.id.dialog_msg);
        okButton = findViewById(R.id.txt_main_task_ok);
        okButton.setVisibility(View.VISIBLE);
        // With no action target, the button keeps the layout's own label.
        if (!TextUtils.isEmpty(actionUrl)) {
            okButton.setText(buttonText);
        }
        titleView.setText(mContext.getResources().getString(R.string.index_title_notice));
        // The back area only dismisses; no listener is called.
        titleBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty target just closes the dialog.
                if (!TextUtils.isEmpty(actionUrl)) {
                    if (actionUrl.contains("http:") || actionUrl.contains("https:")) {
                        Uri uri = Uri.parse(actionUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    } else {
                        // Same routing as the link spans: "app//12" calls onPageJump(12).
                        String strArr[] = actionUrl.split("//");
                        if(strArr.length > 1 && isNumeric(strArr[1])){
                            int page = Integer.parseInt(strArr[1]);
                            if (listener != null) {
                                listener.onPageJump(page);
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // Same rendering as setData, run once on the constructor's message.
        if (!TextUtils.isEmpty(message)) {
            try {
                messageView.setText(Html.fromHtml(this.message));
            } catch (Exception e) {
                messageView.setText(this.message);
            }
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = messageView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) messageView.getText();
                final URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (final URLSpan span : urlSpans) {
                    LinkClickableSpan clickableSpan = new LinkClickableSpan(span.getURL(), new LinkClickableSpan.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(View view) {
                            Logger.log("URL: " + span.getURL());
                            String url = span.getURL();
                            if (url.contains("http:") || url.contains("https:")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(intent);
                            } else {
                                String strArr[] = url.split("//");
                                if(strArr.length > 1 && isNumeric(strArr[1])){
                                    int page = Integer.parseInt(strArr[1]);
                                    if (listener != null) {
                                        listener.onPageJump(page);
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    style.setSpan(clickableSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                messageView.setText(style);
            }
        } else {
            // An empty message is set as it is, and the view is still made visible.
            messageView.setText(message);
        }
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Matches the whole string against one or more ASCII digits, so "42" passes, while "", "-1"
     * and "1.5" fail.
     */
    public static boolean isNumeric(String str){
        String numStr = "[0-9]+";
        Pattern numPattern = Pattern.compile(numStr);
        Matcher isNum = numPattern.matcher(str);
        return isNum.matches();
    }

    /**
     * False until the caller has assigned a dialog.
     */
    public boolean isShowing() {
        if (dialog == null)
            return false;
        else
            return dialog.isShowing();
    }

    /**
     * The index comes from a run of digits only, so it is never negative.
     */
    public interface OnPageJumpListener {
        void onPageJump(int index);
    }

}
