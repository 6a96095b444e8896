/*
 * Inflates its own title bar layout into itself from every constructor and keeps direct references
 * to the title, up, back and right text views. Setters then change those views' text, visibility,
 * images and click listeners. from(Window) finds an existing bar by searching the window's view
 * tree, so screens can reach the bar without holding a reference. A subclass can supply another
 * layout through getLayoutId.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;

/**
 * Title bar placed in a screen's layout. It inflates view_title_bar into itself: an up button on
 * the left (hidden until shown), the title in the middle, and on the right a back button (shown by
 * default) and a text button (hidden until text is set).
 */
public class TitleBarView extends RelativeLayout {
    /**
     * Public so callers and subclass layouts can refer to the same child ids.
     */
    public static final int upButtonId = R.id.rl_title_bar_up;
    public static final int TITLE_BAR_BACK_VIEW_ID = R.id.title_bar_back;
    public static final int RIGHT_BUTTON_ID = R.id.title_bar_right_text;

    /**
     * Public, so callers may also style the title view directly.
     */
    public TextView titleText;
    private View upButton;
    private ImageView backButton;
    private TextView rightText;

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Attached to this view, so the layout's contents become direct children of this
        // RelativeLayout. getLayoutId is called during construction, before a subclass's own field
        // initialisers have run, so an override must not read such fields.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        // The setters use these references without null checks, so any layout from getLayoutId
        // must contain all four ids.
        titleText = (TextView) findViewById(R.id.title_bar_title);
        upButton = findViewById(upButtonId);
        backButton = (ImageView) findViewById(TITLE_BAR_BACK_VIEW_ID);
        rightText = (TextView) findViewById(RIGHT_BUTTON_ID);
    }

    /**
     * Layout inflated into this view; subclasses with more children supply their own.
     */
    protected int getLayoutId() {
        return R.layout.view_title_bar;
    }

    /**
     * The first title bar in the window's view tree, or null when the window has none.
     */
    public static TitleBarView from(Window window) {
        if (window == null) {
            return null;
        }
        // Depth-first from the decor view in child order; with several bars, the first one found
        // is returned.
        return find(window.getDecorView());
    }

    private static TitleBarView find(View view) {
        if (view instanceof TitleBarView) {
            return (TitleBarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBarView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleUpBtnVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        upButton.setVisibility(visibility);
    }

    public void setTitleBackBtnVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setTitleBackBtnImage(int drawableRes) {
        backButton.setImageResource(drawableRes);
    }

    public void setUpClickListener(View.OnClickListener listener) {
        upButton.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * A tap on the up button finishes the activity.
     */
    public void setUpClickFinish(Activity activity) {
        // Replaces any listener set earlier with setUpClickListener; the same holds for the back
        // button.
        upButton.setOnClickListener(new FinishClickListener(activity));
    }

    /**
     * A tap on the back button finishes the activity.
     */
    public void setBackClickFinish(Activity activity) {
        backButton.setOnClickListener(new FinishClickListener(activity));
    }

    /**
     * Shows the right text button with the given string.
     */
    public void setTitleRightText(int textRes) {
        rightText.setText(textRes);
        // Shown here; no method in this class hides it again.
        rightText.setVisibility(View.VISIBLE);
    }

    public void setTitleRightTextClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /**
     * A static nested class, so it keeps only the activity to finish and holds no reference to the
     * title bar.
     */
    private static final class FinishClickListener implements View.OnClickListener {
        private final Activity activity;

        FinishClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
