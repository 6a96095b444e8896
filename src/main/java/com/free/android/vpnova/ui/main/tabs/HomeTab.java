/*
 * Sets up the first tab, taking its tag, index, position and icon from slot 0.
 */
package com.free.android.vpnova.ui.main.tabs;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.main.MainTabConstants;
import com.free.android.vpnova.ui.widget.TabButton;
import com.freevpn.android.nova.R;

public final class HomeTab extends BaseTab {
    public HomeTab(TabButton tabButton, MainHomeActivity activity) {
        super(tabButton, activity);
        // Slot 0 of tabTags gives "tab_vpn", matching index 0 in tabIndexes.
        tag = MainTabConstants.tabTags[0];
        index = 0;
        position = 0;
        hasBadge = false;
        isPinned = false;
        // The button index is kept equal to the tab index so both refer to the same slot.
        tabButton.setIndex(0);
        tabButton.setIcon(R.drawable.btn_home_bottom_vpn);
    }
}
