/*
 * Builds a dialog whose inflated layout carries text buttons and a back view. Only the positive
 * and negative buttons can be configured; the neutral and additional buttons are always hidden.
 * Callers call setContentView, then the button setters, then create(). create() first lets the
 * base builder bind the title and size the window, then wires the buttons found in the same
 * contentView. A button with no listener dismisses the dialog on click. A button with a listener
 * hands that listener the dialog and the button constant, and does not dismiss on its own.
 */
package com.syvitia.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;

public class ButtonDialog extends CustomDialog {

    protected ButtonDialog() {
        super(null, 0);
    }

    public static class ButtonDialogBuilder extends DialogBuilder {

        /**
         * Each text stays null until its setter gets a nonzero resource id, and create() treats
         * null as "hide this button".
         */
        private String positiveText = null;
        private String negativeText = null;
        private String neutralText = null;
        private String additionalText = null;
        private boolean unusedFlagOne = false;
        private boolean unusedFlagTwo = false;
        DialogInterface.OnClickListener positiveListener = null;
        DialogInterface.OnClickListener negativeListener = null;
        /**
         * Public and assigned directly; a non-null value makes rl_title_back visible and routes
         * its clicks here.
         */
        public DialogInterface.OnClickListener backListener = null;
        private DialogInterface.OnClickListener neutralListener = null;
        private DialogInterface.OnClickListener additionalListener = null;

        public ButtonDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public final void setContentView(int viewId) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout_ attributes are not applied until
            // the dialog attaches the view.
            contentView = inflater.inflate(viewId, null);

        }


        public final void setPositiveButton(
                final int positiveTextRes,
                final DialogInterface.OnClickListener listener) {
            // A zero id is ignored and keeps any earlier text and listener. The String cast
            // requires unstyled text, since styled resources come back as a Spanned.
            if (positiveTextRes != 0) {
                positiveText = (String) context.getText(positiveTextRes);
                this.positiveListener = listener;
            }
        }

        public final void setNegativeButton(
                final int negativeTextRes,
                final DialogInterface.OnClickListener listener) {
            if (negativeTextRes != 0) {
                negativeText = (String) context.getText(negativeTextRes);
                this.negativeListener = listener;
            }
        }



        @Override
        public CustomDialog create() {
            // The base builder has already bound the title, subtitle and secondary button on the
            // same contentView and sized the window.
            final CustomDialog dialog = super.create();

            final View dialogContainer = this.contentView;

            final TextView positiveButton;
            final TextView negativeButton;
            final TextView neutralButton;
            final TextView additionalButton;
            final View backView;
            if (dialogContainer != null) {
                // Lookups can return null, but the positive and negative views are dereferenced
                // whenever their text is set, so the layout must contain them in that case. Only
                // the hide branches check for null.
                positiveButton = (TextView) dialogContainer.findViewById(R.id.dialog_btn_ok);
                negativeButton = (TextView) dialogContainer.findViewById(R.id.dialog_btn_cancel);
                neutralButton = (TextView) dialogContainer.findViewById(R.id.dialog_btn_neutral);
                additionalButton = (TextView) dialogContainer.findViewById(R.id.dialog_btn_addition);
                backView = dialogContainer.findViewById(R.id.rl_title_back);
                if (positiveText != null) {
                    positiveButton.setText(positiveText);
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives the dialog itself and must dismiss it if that
                            // is wanted.
                            if (positiveListener != null) {
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    
                    // set margin
                    if (negativeText == null) {
                        // With only the positive button shown, its right margin is made equal to
                        // its left so it sits evenly. For example, left 16 and right 8 become 16
                        // and 16. The cast requires the button's parent to be a LinearLayout.
                        final LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                        l.rightMargin = l.leftMargin;
                        positiveButton.setLayoutParams(l);
                    }
                } else {
                    if (positiveButton != null) {
                        positiveButton.setVisibility(View.GONE);
                    }
                }
                
                if (negativeText != null) {
                    negativeButton.setText(negativeText);
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (negativeListener != null) {
                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    
                    // set margin
                    if (positiveText == null) {
                        // Mirrors the positive case when the negative button is the only one
                        // shown.
                        final LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                        l.rightMargin = l.leftMargin;
                        negativeButton.setLayoutParams(l);
                    }
                } else {
                    if (negativeButton != null) {
                        negativeButton.setVisibility(View.GONE);
                    }
                }

                // No setter fills neutralText or additionalText, so these two views are hidden on
                // every dialog.
                if (neutralButton != null) {
                    neutralButton.setVisibility(View.GONE);
                }
                if (backListener != null) {
                    backView.setVisibility(View.VISIBLE);
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (backListener != null) {
                                // The back view reports BUTTON_POSITIVE to its listener, so a
                                // listener shared with the positive button cannot tell the two
                                // apart by the constant.
                                backListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                if (additionalButton != null) {
                    additionalButton.setVisibility(View.GONE);
                }
            } else {
                // Assigned only so the final local is definitely assigned for its use in the block
                // below; the other views are not used outside this branch.
                positiveButton = null;
            }

            if (dialogContainer != null) {
                // Attaches the same view again, this time without the explicit layout params the
                // base builder passed.
                dialog.setContentView(dialogContainer);
                if (positiveText != null && negativeText == null) {
                    // A lone positive button gets the vertical selector background instead of the
                    // layout's default.
                    positiveButton.setBackgroundResource(R.drawable.btn_dialog_primary_vertical_selector);
                }
            }
            return dialog;
        }
        
    }
}
