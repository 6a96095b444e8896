/*
 * Builds a dialog that shows a ListView from the content layout, placed at the bottom across the
 * full width by default. Callers must call setContentView with a layout containing
 * dialog_custom_listview before create(), because create() dereferences contentView and the list
 * view directly. setListAdapter supplies the adapter and listeners. Item clicks pass through a
 * delegate that dismisses the dialog before forwarding the click.
 */
package com.syvitia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.freevpn.android.nova.R;

public final class ListDialogBuilder extends CustomDialog.DialogBuilder {

	private ListView listView;
	private ItemClickDelegate delegate;
	private BaseAdapter adapter = null;
	/**
	 * Public so callers can change it before create(). It is applied to the window last, so it
	 * overrides the theme's gravity.
	 */
	public int gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
	private int theme = R.style.Dialog;

	public ListDialogBuilder(Context context) {
		super(context);
	}

	public final void setListAdapter(final BaseAdapter adapter,
									 final AdapterView.OnItemClickListener itemClickListener,
									 final AdapterView.OnItemLongClickListener itemLongClickListener) {
		this.adapter = adapter;

		// A delegate is made only when a click listener is given. A long-click listener passed
		// alone is dropped, and a later call with a null click listener keeps the earlier
		// delegate.
		if (null != itemClickListener) {
			delegate = new ItemClickDelegate(itemClickListener, itemLongClickListener);
		}

	}

	@Override
	public final CustomDialog create() {
		// The base builder binds the title, subtitle and secondary button and sizes the window
		// before the list is set up.
		final CustomDialog dialog = super.createWithTheme(theme);
		listView = (ListView) contentView.findViewById(R.id.dialog_custom_listview);
		listView.setAdapter(adapter);
		if (delegate != null) {
			// The delegate gets its dialog here because the dialog does not exist yet when
			// setListAdapter runs; it must be set before any click arrives.
			delegate.mDialog = dialog;

			listView.setOnItemClickListener(delegate);
			listView.setOnItemLongClickListener(delegate);
		}
		Window win = dialog.getWindow();
		win.setGravity(gravity); 
		return dialog;
	}

	static final class ItemClickDelegate implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		Dialog mDialog;
		private AdapterView.OnItemClickListener itemClickListener = null;
		private AdapterView.OnItemLongClickListener itemLongClickListener;

		ItemClickDelegate(AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemLongClickListener itemLongClickListener) {
			this.itemClickListener = itemClickListener;
			this.itemLongClickListener = itemLongClickListener;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismisses before forwarding, so the caller's listener runs with the dialog already
			// closing.
			mDialog.dismiss();

			if (null != itemClickListener) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
		}

		@Override
		public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mDialog.dismiss();

			if (null != itemLongClickListener) {
				return itemLongClickListener.onItemLongClick(parent, view, position, id);
			}

			// With no long-click listener, the long press is reported to the ListView as not
			// handled.
			return false;
		}
	}
}
