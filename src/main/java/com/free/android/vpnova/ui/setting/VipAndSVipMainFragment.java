/*
 * Sets up a fragment whose pager has one welfare tab, with a tab strip styled in code. A one-shot
 * preference flag, "key_is_go_welfare", can force the first tab, log a click report and mark
 * welfarePending; the flag is then removed so it acts only once. A static mPosition is written by
 * the adapter and the welfare branch and read when the view is built, so a tab choice outlives
 * this instance. A page-change listener is given this fragment.
 */
package com.free.android.vpnova.ui.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;
import com.syvitia.app.framework.wl.ui.BaseFragment;
import com.syvitia.app.framework.wl.ui.widget.PagerSlidingTabStrip;
import com.syvitia.libstatistics.StatisticsManager;

public class VipAndSVipMainFragment extends BaseFragment {
    private PagerSlidingTabStrip welfareTabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private FragmentPagerAdapter tabAdapter;

    /**
     * Recreated on every onViewCreated and handed out by the adapter.
     */
    WelfareMainInfoFragment welfareFragment;

    /**
     * Static, so it is shared by all instances and survives view recreation; read by the final
     * selectTab/setCurrentItem in onViewCreated.
     */
    public static int mPosition = 0;

    /**
     * Becomes true only when the one-shot welfare flag was found in onViewCreated.
     */
    boolean welfarePending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is discarded; attachToRoot is false because the fragment manager
        // attaches the returned view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_vipandsvipmain, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        welfareFragment = new WelfareMainInfoFragment();

        // One title means one page, since getCount returns this array's length.
        tabTitles = new String[] {getSafeActivity().getResources().getString(R.string.welfare_title_welfare)};
        // The child fragment manager is used because the pages live inside this fragment.
        tabAdapter = new FragmentTabPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new WelfareRefreshListener(this));

        welfareTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.view_pager_vip_strip);
        welfareTabStrip.setTypeface(null, Typeface.BOLD);
        welfareTabStrip.setSelectedBold(true);
        welfareTabStrip.setShouldExpand(true);
        welfareTabStrip.setAllCaps(false);
        // The size is a pixel offset from the dimen; custom tab views read it back through
        // getTextSize.
        welfareTabStrip.setTextSize(getResources().getDimensionPixelOffset(R.dimen.title_tab_text_size));
        welfareTabStrip.setIndicatorHeight(DisplayUtil.dp2px(2.0F));
        welfareTabStrip.setTextColorResource(R.color.tab_title_selector);
        // With a transparent indicator, the selected tab is marked only by bold text and the
        // colour selector.
        welfareTabStrip.setIndicatorColor(getSafeActivity().getResources().getColor(R.color.transparent));
        welfareTabStrip.setNeedDrawDivider(false);


        welfareTabStrip.setIndicatorWidth(DisplayUtil.dp2px(15.0F));
        welfareTabStrip.setIndicatorSticky(true);
        welfareTabStrip.setVisibility(View.VISIBLE);

        if (welfareTabStrip != null && viewPager != null) {
            welfareTabStrip.setViewPager(viewPager);
            ConfigPrefs configPrefs = ConfigPrefs.getInstance();
            // Read once: the flag is removed and saved below, so the next view creation takes the
            // else path.
            if (configPrefs.getBoolean("key_is_go_welfare", false)) {
                welfarePending = true;
                if (welfareTabStrip != null) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("A00000085"));
                }
                if (welfareTabStrip != null) {
                    // Resets the shared position so the selectTab at the end also lands on tab 0.
                    mPosition = 0;
                    viewPager.setCurrentItem(0);
                    welfareTabStrip.updateSelectedTab(0);
                }
                configPrefs.removeKey("key_is_go_welfare");
                configPrefs.save();
            } else {
                // Syncs the strip with whatever item the pager shows.
                welfareTabStrip.updateSelectedTab(viewPager.getCurrentItem());
            }
        }
        // Uses the static mPosition, which is 0 after the welfare branch or else the last value
        // stored by getItem.
        welfareTabStrip.selectTab(mPosition);
        viewPager.setCurrentItem(mPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final class FragmentTabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        public FragmentTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when a page's fragment is first created, so
            // this records the last created page, not the page on screen.
            mPosition = position;
            Fragment fragment = null;
            // Both cases return the same fragment, and with no default any other position yields
            // null; with one title only position 0 is requested.
            switch (position) {
                case 0:
                    fragment = welfareFragment;
                    break;
                case 1:
                    fragment = welfareFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return tabTitles.length;
        }

        @Override
        public final View getCustomTabView(int position) {
            // Inflated from the host activity with no parent; the strip attaches it and its text
            // takes the strip's size and colour.
            View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.layout_pagersliding_item, null);
            TextView tv = view.findViewById(R.id.tv_title);
            tv.setText(tabTitles[position]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, welfareTabStrip.getTextSize());
            tv.setTextColor(welfareTabStrip.getTextColor());
            return view;
        }
    }
}
