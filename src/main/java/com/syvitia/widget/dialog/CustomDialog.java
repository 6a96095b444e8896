/*
 * Defines a Dialog subclass and its base builder, which holds state that subclass builders read
 * and extend: context, title, subtitle, secondary button text, content view and cancel flags.
 * createWithTheme binds the optional title, subtitle and secondary-button views in the content
 * view, hiding each one whose text is empty. It then attaches the view, stretches the window to
 * full width with wrap-content height, and applies the cancel flags. Subclass create() overrides
 * call this first and then configure the same contentView.
 */
package com.syvitia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class DialogBuilder {
		/**
		 * Must be non-null; it is used for inflation and string lookup.
		 */
		Context context = null;
		public String title = null;// 标题
		private String subtitle = null;
		public String secondaryButtonText = null;
		View contentView = null;
		/**
		 * Both start true and nothing in these builders changes them, so every dialog built here
		 * closes on back press and outside touch.
		 */
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		// Always uses the purchase-failed title resource
		public final void setTitle(int titleRes) {
			this.title = (String) context.getText(R.string.svip_title_buy_faild);
		}

		public void setContentView(int layoutId) {
			// Inflated with a null parent; findViewById lookups in create assume this view.
			contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		}

		public CustomDialog create() {
			return createWithTheme(R.style.Dialog);
		}

		public final CustomDialog createWithTheme(int theme) {
			final CustomDialog dialog = new CustomDialog(context, theme);
			if (contentView != null) {
				TextView titleTV = (TextView) contentView.findViewById(R.id.dialog_title);
				if (titleTV != null) {
					// isEmpty hides the title for both null and "". Non-empty titles are parsed as
					// HTML, so markup renders and a literal & or < must be escaped.
					if (TextUtils.isEmpty(title)) {
						titleTV.setVisibility(View.GONE);
					} else {
						titleTV.setVisibility(View.VISIBLE);
						titleTV.setText(Html.fromHtml(title));
					}
				}

				TextView subTitleTV = (TextView) contentView.findViewById(R.id.dialog_cancel);
				if (subTitleTV != null) {
					if (TextUtils.isEmpty(subtitle)) {
						subTitleTV.setVisibility(View.GONE);
					} else {
						subTitleTV.setVisibility(View.VISIBLE);
						subTitleTV.setText(subtitle);

						// A plain dismiss with no callback.
						subTitleTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}


				// The view is cast to RelativeLayout. Its text is not shown on it; the text only
				// decides whether the view is visible, and a click dismisses the dialog.
				RelativeLayout secondaryButton = (RelativeLayout) contentView.findViewById(R.id.dialog_cancel_two);
				if (secondaryButton != null) {
					if (TextUtils.isEmpty(secondaryButtonText)) {
						secondaryButton.setVisibility(View.GONE);
					} else {
						secondaryButton.setVisibility(View.VISIBLE);
						secondaryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}

			}
			if (contentView != null) {
				dialog.setContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
				// Copying the window's current attributes first keeps the theme's other settings,
				// and only width and height are overwritten.
				WindowManager.LayoutParams p = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				p.copyFrom(window.getAttributes());
				p.width = WindowManager.LayoutParams.MATCH_PARENT; 
				p.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(p);
			}
			// Applied even when there is no content view.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

			return dialog;
		}
	}
}
