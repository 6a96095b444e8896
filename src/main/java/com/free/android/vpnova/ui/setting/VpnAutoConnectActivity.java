/*
 * Hosts two pages of VpnAutoConnectFragment in a ViewPager under a tab strip: page 0 gets
 * goto_type 1 and page 1 gets goto_type 2. The title bar's back button, given a menu icon, opens a
 * list dialog. Its choice applies allow-all or restrict-all to the visible page's fragment through
 * applyAutoConnectState, passing the same type number as that page's goto_type. TabPagerAdapter
 * supplies the fragments and custom tab views and keeps the activity's fragment fields in step
 * with the fragments the pager holds.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.free.vpn.core.event.ClickReport;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.PagerSlidingTabStrip;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.util.DisplayUtil;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.widget.dialog.StringListAdapter;

public class VpnAutoConnectActivity extends BaseActivity implements View.OnClickListener{

	private PagerSlidingTabStrip tabStrip;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * The pager and both fragment fields are read later by onClick to find the visible page and
	 * its fragment.
	 */
	ViewPager viewPager;
	private String[] tabTitles;
	VpnAutoConnectFragment autoConnectFragment;
	VpnAutoConnectFragment appProxyFragment;
    public static void start(Context context) {
    	Intent intent= new Intent();
    	intent.setClass(context, VpnAutoConnectActivity.class);
    	context.startActivity(intent);
    }
    
    @Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_auto_connect_setting);
    	setTitle(R.string.menu_txt_vpn);
		titleBar.setTitleBackBtnVisibility(View.VISIBLE);
		titleBar.setUpClickFinish(this);
		titleBar.setTitleUpBtnVisibility(View.VISIBLE);
		titleBar.setTitleBackBtnImage(R.drawable.ic_vpn_icon_menu_more);
		titleBar.setBackClickListener(this);
		//Tab
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.view_pager_strip);
		tabStrip.setTypeface(null, Typeface.BOLD);
		tabStrip.setSelectedBold(true);
		tabStrip.setShouldExpand(true);
		tabStrip.setAllCaps(false);
		// The size is in pixels, which is why getCustomTabView applies it with COMPLEX_UNIT_PX.
		tabStrip.setTextSize(getResources().getDimensionPixelOffset(R.dimen.title_tab_text_size));
		tabStrip.setIndicatorHeight(DisplayUtil.dp2px(4));
		tabStrip.setTextColorResource(R.color.text_color_t5);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.indicator_color));
		tabStrip.setNeedDrawDivider(false);
		tabStrip.setTabPaddingLeftRight(0);
		tabStrip.setIndicatorWidth(DisplayUtil.dp2px(30));
		// onClick calls these fields directly, so the adapter's instantiateItem points them at
		// the fragments the pager actually holds, including ones restored after recreation.
		autoConnectFragment = new VpnAutoConnectFragment();
		appProxyFragment = new VpnAutoConnectFragment();
		// Each fragment learns its page role from goto_type; 1 is the auto-connect list and 2 the
		// app-proxy list.
		Bundle args = new Bundle();
		args.putInt("goto_type", 1);
		Bundle args2 = new Bundle();
		args2.putInt("goto_type", 2);
	    autoConnectFragment.setArguments(args);  
	    appProxyFragment.setArguments(args2);  
		tabTitles = new String[] {getResources().getString(R.string.setting_title_appconnect),getResources().getString(R.string.setting_title_appproxy)};
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the tab count (2) keeps both pages attached while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(tabTitles.length);
		viewPager.setAdapter(pagerAdapter);
        if (tabStrip != null && viewPager != null) {
            tabStrip.setViewPager(viewPager);
            // Highlights the tab for the pager's starting page.
            tabStrip.updateSelectedTab(viewPager.getCurrentItem());
        }
        // Both events are reported on every creation, since both pages are built together.
        StatisticsManager.getInstance().onEvent(new ClickReport("setting_appvpn"));
        StatisticsManager.getInstance().onEvent(new ClickReport("setting_appproxy"));
    }

    /** Supplies the fragment and the tab view for each page. */
	public final class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider
	{
		public  TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public final int getCount() {
			return tabTitles.length;
		}
		@Override
		public final Fragment getItem(int pos) {
			switch (pos) {
				case 0:
					return autoConnectFragment;
				case 1:
					return appProxyFragment;
				default:
					return null;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a fragment restored by the FragmentManager or the one from
			// getItem; reassigning the field makes onClick act on that instance, and the cast
			// holds because both pages are VpnAutoConnectFragment.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				autoConnectFragment = (VpnAutoConnectFragment) item;
			} else if (position == 1) {
				appProxyFragment = (VpnAutoConnectFragment) item;
			}
			return item;
		}
		
		@Override
		public final View getCustomTabView(int position) {
			// The tab view copies the strip's text size and color, so custom tabs match the
			// strip's styling.
			View tabView = LayoutInflater.from(VpnAutoConnectActivity.this).inflate(R.layout.layout_pagersliding_item, null);
			final TextView tabTitleTextView = (TextView) tabView.findViewById(R.id.tv_title);
            tabTitleTextView.setText(tabTitles[position]);
            tabTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabStrip.getTextSize());
            tabTitleTextView.setTextColor(tabStrip.getTextColor());
			return tabView;
		}
	}

	@Override
	public void onClick(View view) {
		// Only the title bar's back view opens the menu; any other click is ignored.
		if (view.getId() == TitleBarView.TITLE_BAR_BACK_VIEW_ID) {
			String[] dataStr = {getString(R.string.setting_txt_allow),getString(R.string.setting_txt_restrict)};
			DialogUtil.showListDialog(this, null, new StringListAdapter(this, dataStr), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row 0 means allow (true) and row 1 means restrict (false). For example,
					// Restrict on the second page calls appProxyFragment.applyAutoConnectState(2,
					// false).
					if (position == 0) {
						if(viewPager.getCurrentItem() == 0) {
							StatisticsManager.getInstance().onEvent(new ClickReport("autoconnect_app_allallow"));
							autoConnectFragment.applyAutoConnectState(1, true);
						} else {
							StatisticsManager.getInstance().onEvent(new ClickReport("appproxy_app_allallow"));
							appProxyFragment.applyAutoConnectState(2, true);
						}
					} else if (position == 1) {
						if(viewPager.getCurrentItem() == 0) {
							StatisticsManager.getInstance().onEvent(new ClickReport("autoconnect_app_allrestrict"));
							autoConnectFragment.applyAutoConnectState(1, false);
						} else {
							StatisticsManager.getInstance().onEvent(new ClickReport("appproxy_app_allrestrict"));
							appProxyFragment.applyAutoConnectState(2, false);
						}
					}
				}
			}).show();
		}
	}
}
