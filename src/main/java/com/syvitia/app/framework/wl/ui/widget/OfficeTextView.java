/*
 * A TextView with the three standard constructors passed straight through; it adds no behaviour of
 * its own.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar's title text.
 */
public class OfficeTextView extends TextView {

    public OfficeTextView(Context context) {
        super(context);
    }

    public OfficeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
