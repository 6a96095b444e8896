/*
 * Turns page selections reported by a ViewPager into refreshes of the fragment's welfareFragment;
 * scroll and scroll-state callbacks do nothing. Code that forces a jump must set welfarePending
 * before the pager reports that selection, because only the next onPageSelected sees the flag.
 */
package com.free.android.vpnova.ui.setting;

import androidx.viewpager.widget.ViewPager;

/**
 * Refreshes the welfare page on each selection, except for the one selection right after a forced
 * jump.
 */
final class WelfareRefreshListener implements ViewPager.OnPageChangeListener {
    /**
     * State is read and written on this fragment object itself, so the pending flag cleared here
     * is the fragment's own field.
     */
    final VipAndSVipMainFragment fragment;

    WelfareRefreshListener(VipAndSVipMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageSelected(int position) {
        // The first selection after jumping to the welfare tab only clears the pending flag
        if(this.fragment.welfarePending){
            this.fragment.welfarePending = false;
            return;
        }
        // Both branches refresh the same fragment, so the position does not change the outcome.
        if (position == 0) {
            // When welfareFragment is null the refresh is skipped, and this selection is not
            // replayed later.
            if (this.fragment.welfareFragment != null) {
                this.fragment.welfareFragment.refresh();
            }

        } else {
            if (this.fragment.welfareFragment != null) {
                this.fragment.welfareFragment.refresh();
            }

        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
