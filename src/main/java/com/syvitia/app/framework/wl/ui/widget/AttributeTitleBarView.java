/*
 * Title bar variant that names a layout containing a tab strip through getLayoutId and styles that
 * strip once inflation finishes. onFinishInflate looks up the title area, the title text and the
 * PagerSlidingTabStrip. It sets the strip to bold, non-capitalized, non-expanding tabs without
 * dividers or side padding, and gives it a narrow colored indicator.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;

public class AttributeTitleBarView extends TitleBarView {
    private OfficeTextView titleText;
	private PagerSlidingTabStrip pagerSlidingTab;
	private View titleBarUp;

    public AttributeTitleBarView(Context context) {
        super(context);
    }

    public AttributeTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttributeTitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttributeTitleBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_title_bar_tabs;
	}

	@Override 
	protected void onFinishInflate() {
		super.onFinishInflate();

		// These ids must exist in view_title_bar_tabs. findViewById returns null otherwise, and
		// the styling calls on the strip would fail.
		titleBarUp =  findViewById(R.id.rl_title_bar_up);

		titleText = findViewById(R.id.title_bar_title);

		pagerSlidingTab = findViewById(R.id.view_pager_strip);
		pagerSlidingTab.setTypeface(null, Typeface.BOLD);
		pagerSlidingTab.setSelectedBold(true);
		pagerSlidingTab.setShouldExpand(false);
		pagerSlidingTab.setAllCaps(false);
		// The text size comes from a dimension resource as a pixel offset. The indicator height
		// and width are converted from 2dp and 15dp with DisplayUtil.
		pagerSlidingTab.setTextSize(getResources().getDimensionPixelOffset(R.dimen.title_tab_text_size));
		pagerSlidingTab.setIndicatorHeight(DisplayUtil.dp2px(2));
		pagerSlidingTab.setTextColorResource(R.color.tab_title_selector);
		pagerSlidingTab.setIndicatorColor(getResources().getColor(R.color.skin_color_t1));
		pagerSlidingTab.setNeedDrawDivider(false);
		pagerSlidingTab.setTabPaddingLeftRight(0);
		pagerSlidingTab.setIndicatorWidth(DisplayUtil.dp2px(15));
	}

	/**
	 * Returns null until onFinishInflate has run.
	 */
	public PagerSlidingTabStrip getPagerSlidingTab() {
		return pagerSlidingTab;
	}
}
