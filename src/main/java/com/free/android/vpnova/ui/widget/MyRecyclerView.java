/*
 * Adds no behaviour to RecyclerView. The three constructors only forward to the matching parent
 * constructors, so layouts can inflate it with or without attributes and a default style.
 */
package com.free.android.vpnova.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used from layouts inside a scrolling page; callers turn its own nested scrolling
 * off and use the plain RecyclerView API.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
