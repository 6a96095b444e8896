/*
 * Sets up the bottom-bar tab for slot 1 by overwriting the base tab fields and passing the button
 * its slot and icon.
 */
package com.free.android.vpnova.ui.main.tabs;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.main.MainTabConstants;
import com.free.android.vpnova.ui.widget.TabButton;
import com.freevpn.android.nova.R;

public final class VipTab extends BaseTab {
    public VipTab(TabButton tabButton, MainHomeActivity activity) {
        super(tabButton, activity);
        // Tag, index and button index all use 1. They must match slot 1 of MainTabConstants.
        tag = MainTabConstants.tabTags[1];
        index = 1;
        position = 1;
        // These are set after super(), so these values win over any defaults from the base
        // constructor.
        hasBadge = false;
        isPinned = false;
        tabButton.setIndex(1);
        tabButton.setIcon(R.drawable.btn_home_bottom_vip);
    }
}
