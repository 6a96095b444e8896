/*
 * Pager over a caller-supplied list of views, with optional looping and timed auto-advance.
 * setData fills the list and the adapter hands each view out as its own page. An
 * OnPageChangeListener routes selection, scroll and scroll-state callbacks to overridable methods
 * that track currentPosition and update the optional indicator. With wheel on, runnable advances a
 * page every time ms, and touches or scrolling pause it until the pager is idle again.
 */
package com.free.android.vpnova.ui.widget.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.free.android.vpnova.ui.widget.cycleviewpager.marker.CyclePageMarker;
import com.syvitia.app.framework.wl.ui.widget.IndexViewPager;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends IndexViewPager {

	protected List<View> pages = new ArrayList<View>();
	protected CycleViewPagerAdapter adapter = new CycleViewPagerAdapter();
	/**
	 * Auto-advance interval in milliseconds; setTime affects only posts made after it.
	 */
	protected int time = 5000;
	protected int currentPosition = 0;
	protected boolean paused = false;
	/**
	 * cycle turns on edge remapping of positions; wheel turns on auto-advance and also forces
	 * cycle on.
	 */
	protected boolean cycle = false;
	protected boolean wheel = false;
	protected CycleViewThreePagerIndicator pagerIndicator;

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CycleViewPager(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Keeps up to three pages on each side of the current one attached.
		setOffscreenPageLimit(3);
		addOnPageChangeListener(atm);
	}

	protected void setInitialItem(List<View> pages, int startIndex) {
		int position = pages.size() <= 0 ? 0 : startIndex;
		// In cycle mode the first selected page is 1 rather than startIndex.
		setCurrentItem(cycle ? 1 : position);
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setWheel(boolean cycle) {
		this.wheel = cycle;
		if (cycle) {
			this.cycle = true;
			postDelayed(runnable, time);
		}
	}

	protected void scrollToNext() {
		int count = pages.size() + 1;
		// Wraps modulo the page count: with 4 pages at position 3, next is 0.
		int next = (currentPosition + 1) % pages.size();

		if (next == count) {
			setCurrentItem(1, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	protected void onPageSelected(int index) {
		int length = pages.size() - 1;
		currentPosition = index;
		if (cycle) {
			// Example with 5 pages (length 4): selecting 0 gives currentPosition 3 and indicator
			// 2, selecting 4 gives currentPosition 1 and indicator 0, and selecting 2 gives
			// indicator 1, so the two end positions map onto inner ones.
			if (index == 0) {
				currentPosition = length - 1;
			} else if (index == length) {
				currentPosition = 1;
			}
			index = currentPosition - 1;
		}
		if (pagerIndicator != null) {
			pagerIndicator.setIndicator(index);
		}
	}

	public void setData(List<View> viewList) {
		pages.clear();
		// An empty list hides the pager and leaves the adapter and current item unchanged.
		if (viewList.size() == 0) {
			setVisibility(View.GONE);
		} else {
			pages.addAll(viewList);
			setVisibility(View.VISIBLE);
			setAdapter(adapter);
			setInitialItem(viewList, 0);
		}
	}

	protected void handlePageScrolled(int position, float offset, int offsetPixels) {

	}

	protected final void onScrollStateChanged(int state) {
		// ViewPager states 1 and 2 are dragging and settling, 0 is idle; the timer stops during a
		// scroll and restarts at idle.
		if (state == 1 || state == 2) {
			paused = true;
			removeCallbacks(runnable);
		} else if (state == 0) {
			// Jumping without animation to currentPosition, which onPageSelected may have
			// remapped, moves an end page onto its mirrored inner page once scrolling stops.
			setCurrentItem(currentPosition, false);
			if (onCycleListener != null) {
				pages.get(currentPosition);
			}
			paused = false;
			postDelayed(runnable, time);
		}
	}

	public void setScrollable(boolean canScroll) {
		setCanScroll(canScroll);
	}

	public int getCurrentPostion() {
		return currentPosition;
	}

	protected CyclePageMarker onCycleListener;

	public void setOnCycleViewPagerListener(CyclePageMarker listener) {
		this.onCycleListener = listener;
	}

	public CycleViewThreePagerIndicator getPagerIndicator() {
		return pagerIndicator;
	}

	public void setPagerIndicator(CycleViewThreePagerIndicator pagerIndicator) {
		this.pagerIndicator = pagerIndicator;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			paused = true;
			removeCallbacks(runnable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			paused = false;
			postDelayed(runnable, time);
			break;
		}
		return super.onTouchEvent(ev);
	}

	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Stops the chain when the view is detached or wheel is off; nothing re-posts it then
			// until setWheel, a touch release or an idle scroll state.
			if (getContext() == null || (!ViewCompat.isAttachedToWindow(CycleViewPager.this)))
				return;

			if (!wheel) {
				return;
			}
			if (!paused) {
				if (pages.size() == 0) {
					return;
				}
				scrollToNext();
				// Removing before re-posting keeps a single pending auto-advance.
				removeCallbacks(runnable);
				postDelayed(runnable, time);
			} else {
				removeCallbacks(runnable);
			}
		}
	};

	final class CycleViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so it is detached from any earlier container before
			// being added; a null entry becomes an empty placeholder View.
			View v = pages.get(position);
			if (v == null) {
				return new View(getContext());
			}
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the data set changes.
			return POSITION_NONE;
		}
	}

	private ViewPager.OnPageChangeListener atm = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			CycleViewPager.this.onScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			CycleViewPager.this.handlePageScrolled(position, offset, offsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			CycleViewPager.this.onPageSelected(position);
		}
	};

}
