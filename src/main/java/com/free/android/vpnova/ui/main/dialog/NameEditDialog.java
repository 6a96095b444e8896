/*
 * Edits a device name: the field starts with the given name, input passes a character filter and a
 * 100-character cap, and OK hands the trimmed text to a listener before closing. The caller
 * assigns the public dialog field before any click, since every handler dismisses it directly.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;
import com.syvitia.util.KeyboardUtil;

public final class NameEditDialog extends RelativeLayout {
    private Context mContext;
    private EditText nameEdit;
    private TextView cancelButton;
    private TextView okButton;
    public Dialog dialog;
    private OnNameConfirmListener listener;
    private String initialName;


    public NameEditDialog(Context context, String initialName, OnNameConfirmListener confirmListener) {
        super(context);
        this.mContext = context;
        this.listener = confirmListener;
        this.initialName = initialName;
        inflate(getContext(), R.layout.dialog_edit_manage_device_name, this);
        cancelButton = findViewById(R.id.txt_vpn_window_cancel);
        okButton = findViewById(R.id.txt_vpn_window_ok);
        nameEdit = findViewById(R.id.dname_edit);
        nameEdit.setText(this.initialName);
        // NameInputFilter runs first, then LengthFilter caps the field at 100 chars.
        nameEdit.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(100)});

        // At construction the view has no parent, so getRootView resolves to this view. A click on
        // it outside the buttons closes the dialog without hiding the keyboard.
        cancelButton.getRootView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(nameEdit);
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener only gets non-blank text: "  Phone " is sent as "Phone", while "
                // " sends nothing. Either way the keyboard is hidden and the dialog closed.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    if (listener != null) {
                        listener.onNameConfirmed(nameEdit.getText().toString().trim());
                    }
                }
                KeyboardUtil.hideSoftInput(nameEdit);
                dialog.dismiss();
            }
        });


    }

    /**
     * Rejects an entire insertion when any one of its characters is banned.
     */
    final class NameInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Checks each UTF-16 char of the inserted range. Returning "" drops the whole insert
            // and returning null keeps it as typed, so pasting "ab" plus an emoji inserts nothing,
            // because the emoji's surrogate halves fail isBan.
            for (int index = start; index < end; index++) {
                if (isBan(source.charAt(index))) {
                    return "";
                }
            }
            return null;
        }

        /**
         * Rejects surrogate characters and other symbols such as emoji.
         */
        private boolean isBan(int codePoint) {
            int type = Character.getType(codePoint);
            return type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
        }
    }



    /**
     * 名字修改监听
     */
    public interface OnNameConfirmListener {
        void onNameConfirmed(String name);
    }
}
