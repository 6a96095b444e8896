/*
 * A LinearLayout that can hold an OnSizeChangedListener set through its setter, while its
 * size-change callback only hands the new and old sizes on to LinearLayout.
 */
package com.free.android.vpnova.ui.guide.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private OnSizeChangedListener sizeChangedListener;

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TargetApi marks this three-argument constructor as built for Honeycomb and later, so lint
     * accepts the super call with a default style.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomLinearLayout(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnSizeChangedListener {

    }
}
