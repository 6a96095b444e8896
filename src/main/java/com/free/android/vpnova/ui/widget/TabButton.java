/*
 * Tab-bar button that inflates its icon, title and unread-badge views from a layout and reports a
 * touch through TabSelectListener, passing the index it was given by setIndex. Selection state is
 * pushed in from outside by setSelectedButton rather than toggled on click. onLayout pulls the
 * unread count badge back inside the button's own width when it overflows either edge.
 */
package com.free.android.vpnova.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.freevpn.android.nova.R;

public class TabButton extends FrameLayout {
    private ImageView iconView;
    private TextView titleView;

    private TextView unreadCountView;
    private View unreadNotifyView;

    private int index;

    /**
     * Public and read on every click; when null, clicks do nothing.
     */
    public TabSelectListener listener;

    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                // Always passes byTouch true, since this path only runs from a click.
                listener.onTabSelected(index, true);
            }
        }
    };

    public interface TabSelectListener {
        void onTabSelected(int index, boolean byTouch);
    }

    public TabButton(Context context) {
        this(context, null);
    }

    public TabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_tab_button, this, true);
        titleView = findViewById(R.id.tab_btn_title);
        unreadCountView = findViewById(R.id.tab_unread_notify_cnt);
        unreadNotifyView = findViewById(R.id.tab_unread_notify);
        iconView = findViewById(R.id.img_tab_icon);
        setOnClickListener(clickListener);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIcon(int iconResId) {
        iconView.setImageResource(iconResId);
    }

    public void setSelectedButton(boolean isSelected) {
        titleView.setSelected(isSelected);
        // Both the title and the frame are marked so selector drawables on either can react.
        setSelected(isSelected);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A hidden badge needs no clamping.
        if (unreadCountView.getVisibility() == View.GONE) return;

        int countViewRight = unreadCountView.getRight();
        int countViewsLeft = unreadCountView.getLeft();
        int selfRight = getWidth();
        // Example with width 100: a badge laid out at 90..120 (width 30) moves to 70..100; one at
        // -10..20 moves to 0..30. Top and bottom are kept.
        if (countViewRight > selfRight) {
            unreadCountView.layout(Math.max(0, selfRight - unreadCountView.getWidth()), unreadCountView.getTop(),
                    selfRight, unreadCountView.getBottom());
        } else if (countViewsLeft < 0) {
            unreadCountView.layout(0, unreadCountView.getTop(), Math.min(selfRight, unreadCountView.getWidth()),
                    unreadCountView.getBottom());
        }
    }
}
