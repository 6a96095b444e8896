/*
 * TextView that lets its movement method see every touch, swallows long presses and routes clicks
 * through its own listener wrapper. onMeasure, setGravity and setText catch
 * ArrayIndexOutOfBoundsException from the base TextView and retry with the text as a plain string.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickPreventableTextView extends TextView implements View.OnClickListener {
    /**
     * Listener supplied by callers. The base class holds this view itself as its click listener.
     */
    private View.OnClickListener clickListener;
    private boolean inTouchEvent;

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLongClickListener();
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLongClickListener();
    }

    // Consumes long clicks so that a long press does not also fire a click.
    private void initLongClickListener() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        // The movement method gets each event before the base handling. The cast requires the text
        // to be a Spannable whenever a movement method is set.
        if (getMovementMethod() != null) {
            getMovementMethod().onTouchEvent(this, (Spannable) getText(), m);
        }

        inTouchEvent = true;
        boolean handled = super.onTouchEvent(m);
        inTouchEvent  = false;

        return handled;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Registers this view so that base click dispatch goes through onClick, which forwards to
        // the stored listener and ignores a null one.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    // On failure, retries with the text as a plain string.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(this.getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        // Same recovery as onMeasure: resetting the text as a plain string, then applying the
        // gravity again.
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException ee) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Retries with a String, which comes back through this method again.
            setText(text.toString());
        }
    }
}
