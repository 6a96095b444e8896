/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns mostly horizontal, so
 * horizontally scrolling children keep their touch events while vertical pulls still reach the
 * refresh logic. The down point is recorded per gesture, and the dragging flag holds the decision
 * until the gesture ends.
 */
package com.free.android.vpnova.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downY;
    private float downX;

    private boolean dragging;
    private final int mTouchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once horizontal, every later move of the gesture is left to the children.
                if (dragging)
                    return false;

                float moveY = ev.getY();
                float moveX = ev.getX();
                float dx = Math.abs(moveX - downX);
                float dy = Math.abs(moveY - downY);
                // Example with a slop of 16 px: dx 20 and dy 5 marks the gesture horizontal; dx 20
                // and dy 30 goes on to the parent's logic.
                if (dx > mTouchSlop && dx > dy) {
                    dragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
