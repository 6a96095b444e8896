/*
 * Base for RecyclerView adapters that keeps the Context given at construction in a field, so that
 * subclasses can use it to inflate views and load resources.
 */
package com.syvitia.app.framework.wl.ui.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter base that keeps the context it was made with.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }
}
