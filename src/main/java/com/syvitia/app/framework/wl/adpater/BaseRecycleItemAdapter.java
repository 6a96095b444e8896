/*
 * RecyclerView adapter base whose enum names three row kinds: header, content and bottom.
 */
package com.syvitia.app.framework.wl.adpater;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecycleItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM
    }
}
