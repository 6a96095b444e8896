/*
 * Supplies the dialog list with one TextView row per string and reuses recycled row views. Rows
 * get a top, bottom or middle selector background by position unless uniformBackground is true, in
 * which case every row gets the middle one. A null array yields zero rows.
 */
package com.syvitia.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.freevpn.android.nova.R;

/**
 * common list adapter of dialog, show string item list
 */
public final class StringListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private String[] items = null;
	public boolean uniformBackground = false;
	private Resources resources;

	public StringListAdapter(Context context, String[] list) {
		this.resources = context.getResources();
		inflater = LayoutInflater.from(context);
		items = list;
		this.mContext = context;
	}

	@Override
	public final int getCount() {
		// A null array counts as empty, so getItem and getView are never asked for a row.
		return items == null ? 0 : items.length;
	}

	@Override
	public final Object getItem(int pos) {
		return items[pos];
	}

	@Override
	public final long getItemId(int pos) {
		// The position doubles as the id, so ids are not stable if the array changes.
		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view){
			// Inflated against the parent without attaching, so the row's ListView layout params
			// apply.
			view = inflater.inflate(R.layout.item_dialog_custom_list, parent, false);
		}
		TextView contentLine = (TextView) view.findViewById(R.id.dialog_list_item_tv);
		contentLine.setText(items[pos]);

		if (!uniformBackground) {
			// For three items, row 0 gets the top background, row 2 the bottom, and row 1 the
			// middle. A single item is both first and last, and the top branch wins.
			if (pos == 0) {
				contentLine.setBackground(mContext.getResources().getDrawable(R.drawable.item_def_click_top));
				return view;
			} else if (pos == getCount() - 1) {
				contentLine.setBackground(mContext.getResources().getDrawable(R.drawable.item_def_click_bottom));
				return view;
			}
		}

		// Set on every call, because a recycled view still carries the background of the row it
		// showed before.
		contentLine.setBackground(mContext.getResources().getDrawable(R.drawable.item_def_click));

		return view;
	}

}
