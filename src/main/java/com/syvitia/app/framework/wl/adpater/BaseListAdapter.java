/*
 * Base ListView adapter that keeps its items in a list it owns and derives count, item lookup and
 * ids from that list, with each id equal to the row position.
 */
package com.syvitia.app.framework.wl.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected ArrayList<T> items = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public final void setItems(Collection<T> result) {
        if (result == null) {
            return;
        }

        // Contents are copied only when they differ, but notifyDataSetChanged runs either way;
        // null input returns early and changes nothing.
        if (!this.items.equals(result)) {
            this.items.clear();
            this.items.addAll(result);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return items != null ? (position < items.size() ? items.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
