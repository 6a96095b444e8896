/*
 * Builds one tab view per adapter page into a horizontal LinearLayout, the only child of this
 * scroll view, so child i is always the tab for page i. setViewPager registers a PageListener. As
 * the pages move, the listener feeds the left page and its scroll fraction to onDraw, which places
 * the indicator, and to scrollToChild, which keeps that tab in view. onPageSelected drives the
 * selected flag and bold style. Setters either restyle every tab or just redraw. setViewPager must
 * be called before notifyDataSetChanged or selectTab can move anything.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs bound to a ViewPager, with an indicator line under the current tab. Tabs are the
 * adapter's custom views when it is a CustomTabProvider, otherwise text tabs from getPageTitle.
 * Tapping a tab moves the pager to it; the tab of the selected page is marked selected, so colour
 * selectors on the tab views follow it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Adapter side: supplies the view of each tab.
     */
    public interface CustomTabProvider {
        View getCustomTabView(int position);
    }

    /**
     * Tab views are looked up by index in this container, so its children must stay in page order.
     */
    private final LinearLayout tabsContainer;
    /**
     * A single listener instance, registered with the pager in setViewPager.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;

    /**
     * Page count at the last rebuild; equal to the number of tabs added then.
     */
    private int tabCount;
    /**
     * Left-hand page of the current scroll, as reported by onPageScrolled; the indicator is
     * anchored here. It differs from selectedPosition while a swipe is in progress.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page.
     */
    private float currentPositionOffset = 0f;
    /**
     * Page last marked selected, which decides the bold style in tabStyle.
     */
    private int selectedPosition = 0;
    /**
     * True when the adapter supplies tab views; text size, colour, caps and typeface are then not
     * applied to tabs.
     */
    private boolean customTabs;

    private final Paint rectPaint;
    private final Paint dividerPaint;

    private int indicatorHeight;
    /**
     * 0 makes the indicator span the whole tab; a positive value is a fixed width in pixels,
     * centred under the tab.
     */
    private int indicatorWidth = 0;
    private boolean indicatorSticky = false;
    private boolean needDrawDivider = true;
    private int dividerPadding;
    private int tabPadding;
    /**
     * Space in pixels left before the current tab when the strip scrolls, so part of the previous
     * tab stays visible.
     */
    private int scrollOffset;
    /**
     * Last scroll target, kept so scrolling is skipped when the target has not moved.
     */
    private int lastScrollX = 0;

    /**
     * When true, tabs share the width equally by layout weight instead of wrapping their content.
     */
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    private boolean selectedBold = false;
    private int tabTextSize;
    private ColorStateList tabTextColor = ColorStateList.valueOf(0xFF666666);
    private Typeface tabTypeface = null;
    /**
     * With this default of BOLD every tab is already bold, so selectedBold changes nothing until
     * setTypeface sets another style.
     */
    private int tabTypefaceStyle = Typeface.BOLD;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes the container at least as wide as the strip, so expanded tabs can share the full
        // width.
        setFillViewport(true);
        // Needed for onDraw to run; a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(12);
        scrollOffset = dp(52);
        // Converted to pixels here because updateTabStyles sets sizes in pixel units.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(0xFF666666);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(0x1A000000);
    }

    /**
     * Truncates to whole pixels: dp(2) at density 2.75 is 5.5, giving 5.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Binds to the pager, whose adapter must already be set, and builds the tabs.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // notifyDataSetChanged reads the adapter's count and titles, so the adapter must be set
        // first.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Throws away every tab and builds them again from the adapter. Call it after pages are added,
     * removed or renamed; it needs setViewPager to have run.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        customTabs = adapter instanceof CustomTabProvider;
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (customTabs) {
                // The provider's view is added as it is; its styling is left to the provider.
                tab = ((CustomTabProvider) adapter).getCustomTabView(i);
            } else {
                TextView textTab = new TextView(getContext());
                textTab.setText(adapter.getPageTitle(i));
                textTab.setGravity(android.view.Gravity.CENTER);
                textTab.setSingleLine();
                tab = textTab;
            }
            addTab(i, tab);
        }
        // Starts the indicator and selection on the pager's current page rather than on page 0.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
        updateSelectedTab(currentPosition);
        // Posted because tab positions are known only after layout; scrolling now would read every
        // tab's left as 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager fires onPageSelected, which marks this tab selected. The
                // captured position stays right because the tabs are only ever rebuilt whole.
                pager.setCurrentItem(position);
            }
        });
        // Tabs are inserted at their page index with fresh layout params.
        tabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // With expand, width 0 and weight 1 split the row evenly; otherwise each tab takes its
        // content width. Every tab gets a new params object.
        return shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setLayoutParams(tabLayoutParams());
            // Only horizontal padding is replaced; each tab keeps its own top and bottom padding.
            tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
            // Custom tab views are styled by their provider, which reads getTextSize and
            // getTextColor.
            if (!customTabs && tab instanceof TextView) {
                TextView textTab = (TextView) tab;
                // tabTextSize is already in pixels.
                textTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                textTab.setTextColor(tabTextColor);
                textTab.setAllCaps(textAllCaps);
                textTab.setTypeface(tabTypeface, tabStyle(i));
            }
        }
    }

    private int tabStyle(int position) {
        // With selectedBold on, tabTypefaceStyle NORMAL and selectedPosition 2, tab 2 gets BOLD
        // and the others NORMAL.
        return selectedBold && position == selectedPosition ? Typeface.BOLD : tabTypefaceStyle;
    }

    /**
     * Marks the tab at position as selected (and bold when selectedBold is on), the others not.
     */
    public void updateSelectedTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // The selected state lets colour selectors on tab views and their children follow the
            // current page.
            tab.setSelected(i == position);
            if (selectedBold) {
                // The first TextView found inside the tab takes the bold style, so custom tabs
                // need one to show bold.
                TextView text = findTextView(tab);
                if (text != null) {
                    // Custom tabs keep the family of their current typeface; text tabs use
                    // tabTypeface, where null means the default family.
                    text.setTypeface(Typeface.create(customTabs ? text.getTypeface() : tabTypeface, tabStyle(i)));
                }
            }
        }
    }

    /**
     * Moves the pager to position and marks its tab selected.
     */
    public void selectTab(int position) {
        // With no pager bound, the tab is only marked selected.
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        // Marks the tab directly as well, because the pager fires onPageSelected only when the
        // page actually changes.
        updateSelectedTab(position);
    }

    private static TextView findTextView(View view) {
        // Depth-first, children in order; the first TextView found wins, and null is returned when
        // there is none.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void scrollToChild(int position, int offset) {
        // Ignored while there are no tabs, or when position refers to a tab that no longer exists
        // after a rebuild.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // offset is in pixels into the tab at position, so the strip moves smoothly during a
        // swipe.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // Skipped only at the very start, so page 0 stays flush left. For example, tab 3 with
            // left 600 and a scroll offset of 104 pixels gives 496; HorizontalScrollView clamps
            // the value to its range.
            newScrollX -= scrollOffset;
        }
        // onPageScrolled calls this on every frame; an unchanged target triggers no scroll.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, with no tabs, or while currentPosition refers to
        // a tab that is gone after a rebuild.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // A sticky indicator stays under the current tab while the pages scroll; otherwise it
        // slides toward the next tab with the scroll offset.
        if (!indicatorSticky && currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges: at offset 0.25, with the current tab's left at
            // 0 and the next tab's at 200, lineLeft is 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // For a tab spanning 100 to 300 and a width of 40, the line runs from 180 to 220.
        if (indicatorWidth > 0) {
            float center = (lineLeft + lineRight) / 2f;
            lineLeft = center - indicatorWidth / 2f;
            lineRight = center + indicatorWidth / 2f;
        }
        // The indicator sits flush with the bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        if (needDrawDivider) {
            // One divider after each tab except the last, inset by dividerPadding at the top and
            // bottom.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    /**
     * Bridges the pager's events to the strip: scroll events move the indicator and the scroll
     * position, selection marks the tab.
     */
    private final class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions without a tab, e.g. while the adapter has grown but the tabs are
            // not yet rebuilt.
            if (position >= tabsContainer.getChildCount()) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The swipe fraction times the current tab's width gives the pixel offset; half a
            // swipe across a 200 pixel tab scrolls 100 pixels further.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            // Redraws so onDraw picks up the new position and fraction.
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling settles, snaps the strip to the current page with no partial
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelectedTab(position);
        }
    }

    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        // Applies only to built-in text tabs; custom tabs are left as they are.
        updateTabStyles();
    }

    public void setSelectedBold(boolean selectedBold) {
        this.selectedBold = selectedBold;
        // Re-styles the tabs for the selection already made, so the change shows at once.
        updateSelectedTab(selectedPosition);
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // updateTabStyles replaces every tab's layout params, so existing tabs resize without a
        // rebuild.
        updateTabStyles();
    }

    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        updateTabStyles();
    }

    /**
     * @param textSizePx text size in pixels
     */
    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    /**
     * Text size in pixels.
     */
    public int getTextSize() {
        return tabTextSize;
    }

    /**
     * @param resId a colour or colour-selector resource
     */
    public void setTextColorResource(int resId) {
        // A colour state list, so a selector's selected colour follows the selected flag that
        // updateSelectedTab sets.
        this.tabTextColor = ContextCompat.getColorStateList(getContext(), resId);
        updateTabStyles();
    }

    public ColorStateList getTextColor() {
        return tabTextColor;
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        // Indicator, divider and sticky settings are read only in onDraw, so a redraw is enough
        // and no tab is rebuilt.
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        rectPaint.setColor(indicatorColor);
        invalidate();
    }

    /**
     * @param indicatorWidthPx a fixed indicator width centred under the tab; 0 spans the tab
     */
    public void setIndicatorWidth(int indicatorWidthPx) {
        this.indicatorWidth = indicatorWidthPx;
        invalidate();
    }

    public void setIndicatorSticky(boolean indicatorSticky) {
        this.indicatorSticky = indicatorSticky;
        invalidate();
    }

    public void setNeedDrawDivider(boolean needDrawDivider) {
        this.needDrawDivider = needDrawDivider;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        // The same padding goes on both the left and the right of every tab.
        this.tabPadding = paddingPx;
        updateTabStyles();
    }
}
