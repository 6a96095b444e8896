/*
 * EditText that shows a clear icon in its right compound drawable slot while it holds text, and
 * wipes the text when that icon is tapped. The icon comes from an XML right drawable or a default
 * resource and is kept in clearIcon. setClearIconVisible swaps it in and out of the right slot as
 * focus and text change.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.freevpn.android.nova.R;

public class ClearEditText extends EditText {
    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in left, top, right, bottom order.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_search_delete);
        }

        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reads the current slot rather than clearIcon, so a hidden icon cannot be tapped.
        final Drawable drawable = getCompoundDrawables()[2];

        if (drawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit test covers only the horizontal band of the right drawable inside the
                // right padding; the vertical position is not checked. The event still goes on to
                // the base class either way.
                if (event.getX() > getWidth()
                        - getPaddingRight()
                        - drawable.getIntrinsicWidth()
                        && event.getX() < getWidth() - getPaddingRight()) {
                    setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // On focus the icon appears only for non-empty text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        final Drawable x = visible ? clearIcon : null;
        final Drawable[] preDrawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(preDrawables[0],
                preDrawables[1],
                x,
                preDrawables[3]
        );
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // setCompoundDrawablesWithIntrinsicBounds calls through here. Hiding with null therefore
        // keeps the saved icon, while any new right drawable replaces it.
        if (right != null) {
            this.clearIcon = right;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Here visibility follows the text length regardless of focus.
        setClearIconVisible(text.length() > 0);
    }
}
