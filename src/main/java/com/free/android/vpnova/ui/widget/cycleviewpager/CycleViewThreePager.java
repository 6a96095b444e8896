/*
 * Looping pager variant that starts on page 2 and tracks the current page from scroll offsets
 * instead of page-selection callbacks, keeping two positions at each end for remapping. When
 * scrolling lands on an edge page in cycle mode, it records the mirrored inner position and sets
 * pendingReset. The jump then happens either at idle, through the parent's scroll-state handler,
 * or on the next finger move in onTouchEvent.
 */
package com.free.android.vpnova.ui.widget.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class CycleViewThreePager extends CycleViewPager {

    public CycleViewThreePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CycleViewThreePager(Context context) {
        super(context);
    }

    boolean pendingReset = false;

    @Override
    protected final void setInitialItem(List<View> pages, int startIndex) {
        if (cycle) {
            // Keeping every page attached lets the remap jump avoid recreating views.
            setOffscreenPageLimit(pages.size());
        }
        setCurrentItem(2, true);
        currentPosition = 2;
    }

    @Override
    protected final void scrollToNext() {
        int next = (currentPosition + 1);
        setCurrentItem(next, true);
    }

    @Override
    protected final void onPageSelected(int position) {
    }

    @Override
    protected final void handlePageScrolled(int position, float offset, int offsetPixels) {
        // A near-zero offset on a new position means the pager has settled there; an offset above
        // 0.99 on the current position means it has almost reached the next one.
        if (position != currentPosition && offset < 0.01f) {
            int length = pages.size() - 2;
            currentPosition = position;
            if (cycle) {
                // Example with 7 pages (length 5): landing on 5 gives currentPosition 2 and
                // indicator 0; landing on 1 gives currentPosition 4 and indicator 2.
                if (currentPosition <= 1) {
                    currentPosition = length - 1;
                } else if (currentPosition >= length) {
                    currentPosition = 2;
                }
                position = currentPosition - 2;
                pendingReset = true;
            }
            if (pagerIndicator != null) {
                pagerIndicator.setIndicator(position);
            }
        } else if (position == currentPosition && offset > 0.99f) {
            int length = pages.size() - 2;
            position = currentPosition + 1;
            currentPosition = position;
            if (cycle) {
                if (currentPosition <= 1) {
                    currentPosition = length - 1;
                } else if (currentPosition >= length) {
                    currentPosition = 2;
                }
                position = currentPosition - 2;
                pendingReset = true;
            }
            if (pagerIndicator != null) {
                pagerIndicator.setIndicator(position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first move after a remap jumps to the recorded page and consumes the event, skipping
        // the parent's timer handling for it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && pendingReset) {
            pendingReset = false;
            setCurrentItem(currentPosition,
                    false);
        } else {
            return super.onTouchEvent(ev);
        }
        return true;
    }
}
