/*
 * Shows a two-tab VIP/SVIP screen whose pager is tied to the tab strip taken from the title bar.
 * Tab 0 holds the VIP fragment, which gets the scroll-to-task flag from the launch intent, and tab
 * 1 holds the SVIP fragment. The adapter builds each tab label and keeps a reference to tab 0's
 * label. An EventBus status event can then relabel that tab from the stored VIP type. The screen
 * registers for events in onCreate and unregisters in onDestroy.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.free.android.vpnova.feedback.VpnHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.AttributeTitleBarView;
import com.syvitia.app.framework.wl.ui.widget.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipAndSVipMainActivity extends BaseActivity {
    private PagerSlidingTabStrip pagerSlidingTab;
    private ViewPager viewPager;
    private String[] tabTitles;

    private FragmentPagerAdapter tabAdapter;

    private VipMainInfoFragment vipInfoFragment;
    private SVipMainInfoFragment sVipInfoFragment;
    /**
     * Only set when the strip asks the adapter for the custom view of position 0, so it stays null
     * until the tabs are built.
     */
    private TextView vipTypeTextView;

    /**
     * Tab chosen from the "select_position" extra; 0 when the extra is absent.
     */
    private int mPosition;

    /**
     * Opens the VIP centre on tab selectPosition (0 VIP, 1 SVIP). isGotoVipTask scrolls the VIP
     * page down to its task list.
     */
    public static void start(Activity activity, boolean isGotoVipTask, int selectPosition) {
        Intent intent = new Intent();
        intent.setClass(activity, VipAndSVipMainActivity.class);
        // These keys must match the ones read back in onCreate and passed to the VIP fragment.
        intent.putExtra("is_goto_vip_task", isGotoVipTask);
        intent.putExtra("select_position", selectPosition);
        activity.startActivity(intent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipandsvipmain);
        titleBar.setUpClickFinish(this);
        // The cast assumes the base activity's title bar is an AttributeTitleBarView, whose strip
        // drives the tabs here.
        pagerSlidingTab = ((AttributeTitleBarView) titleBar).getPagerSlidingTab();
        sVipInfoFragment = new SVipMainInfoFragment();
        vipInfoFragment = new VipMainInfoFragment();
        Bundle bundle = new Bundle();
        // Forwarded through fragment arguments; defaults to false when the caller left the extra
        // out.
        bundle.putBoolean("is_goto_vip_task", getIntent().getBooleanExtra("is_goto_vip_task", false));
        vipInfoFragment.setArguments(bundle);

        // Tab 0's label reflects VpnHelper.isVip() at creation time only; later changes arrive
        // through onEventMainThread.
        tabTitles =
                new String[] {VpnHelper.isVip() ? "VIP" : "Free", "SVIP"};
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());


        viewPager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the tab count (2), so neither fragment is torn down when swiping
        // between tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(tabAdapter);

        if (pagerSlidingTab != null && viewPager != null) {
            pagerSlidingTab.setViewPager(viewPager);
            // Syncs the strip's highlight with the pager's current item, which is 0 right after
            // setAdapter.
            pagerSlidingTab.updateSelectedTab(viewPager.getCurrentItem());
        }
        // Without this registration onEventMainThread never fires.
        EventBus.getDefault().register(this);

        mPosition = getIntent().getIntExtra("select_position", 0);
        // For example, select_position 1 opens directly on the SVIP tab.
        pagerSlidingTab.selectTab(mPosition);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once and consumes the key, so the base class never sees it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes codes) {
        // Only code417 is handled; every other status is ignored.
        if (codes.action == StatusCodes.code417) {
            // The prefs key is the user id followed by "_key_vip_type"; with no account info the
            // id part is empty.
            String uid = "";
            if (CoreHolder.getInstance().getAccountInfo() != null) {
                uid = CoreHolder.getInstance().getAccountInfo().getUserId();
            }
            int vipType = ConfigPrefs.getInstance().getInt(uid + "_key_vip_type", 0);
            // Any positive stored type shows "VIP"; 0, which is also the default, or a negative
            // value shows "Free".
            if (vipType > 0) {
                vipTypeTextView.setText("VIP");
            } else {
                vipTypeTextView.setText("Free");
            }
        }
    }

    /**
     * Also acts as the strip's CustomTabProvider, so the strip asks it for each tab view.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final View getCustomTabView(int position) {
            View view = LayoutInflater.from(VipAndSVipMainActivity.this).inflate(R.layout.layout_pagersliding_item, null);
            TextView tv = view.findViewById(R.id.tv_title);
            // Keeps tab 0's label so later VIP-status events can rewrite it.
            if (position == 0) {
                vipTypeTextView = tv;
            }
            tv.setText(tabTitles[position]);
            // Size is in pixels and copied, with the colour, from the strip so the custom labels
            // match its style.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pagerSlidingTab.getTextSize());
            tv.setTextColor(pagerSlidingTab.getTextColor());
            return view;
        }

        @Override
        public final int getCount() {
            return tabTitles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Positions other than 0 and 1 yield null, but getCount is 2 so the pager never asks
            // for them.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = vipInfoFragment;
                    break;
                case 1:
                    fragment = sVipInfoFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

    }

}
