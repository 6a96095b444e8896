/*
 * Shrinks a TextView's maximum width after each text change so that an ellipsized last line leaves
 * no empty space after it. setText lifts the max width and posts the view itself as a Runnable.
 * run then measures the laid-out last line, reposting once while no layout exists yet.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdjustTextView extends TextView implements Runnable {
    private boolean autoMinWidth = true;
    private boolean postPending = false;

    public AdjustTextView(Context context) {
        super(context);
    }

    public AdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When false, setText leaves the max width untouched and posts nothing.
     */
    public void setAutoMinWidth(boolean autoMinWidth) {
        this.autoMinWidth = autoMinWidth;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (autoMinWidth) {
            // Cleared first so the new text is laid out at full width before it is measured.
            setMaxWidth(Integer.MAX_VALUE);
        }

        super.setText(text, type);

        if (autoMinWidth) {
            post(this);
        }
    }

    @Override
    public void run() {
        Layout layout = this.getLayout();
        if(layout != null) {
            postPending = false;
            final int lineCount = layout.getLineCount();
            if(lineCount > 0) {
                int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if(ellipsisCount > 0) {
                    final int textWidth = this.getWidth();
                    // View width minus layout width is the space outside the text, such as
                    // padding. For example, a view of 300, a layout of 280 and a last line of
                    // 250.4 give round(20 + 250.4) = 270.
                    float ellipsizedWidth = textWidth - layout.getWidth();
                    float lineWidth = layout.getLineWidth(lineCount - 1);
                    this.setMaxWidth(Math.round(ellipsizedWidth + lineWidth));
                }
            }
        } else if(!postPending) {
            postPending = true;
            this.post(this);
        }
    }
}
