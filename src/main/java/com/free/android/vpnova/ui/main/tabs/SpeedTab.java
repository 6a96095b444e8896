/*
 * Sets up the bottom-bar tab for slot 3: it replaces the base tab fields with this slot's values,
 * then hands the button its slot and icon.
 */
package com.free.android.vpnova.ui.main.tabs;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.main.MainTabConstants;
import com.free.android.vpnova.ui.widget.TabButton;
import com.freevpn.android.nova.R;

public final class SpeedTab extends BaseTab {
    public SpeedTab(TabButton tabButton, MainHomeActivity activity) {
        super(tabButton, activity);
        // Tag, index and button index all use 3. They must match slot 3 of MainTabConstants.
        tag = MainTabConstants.tabTags[3];
        index = 3;
        position = 3;
        // These are assigned after super(), so they override whatever the base constructor set.
        hasBadge = false;
        isPinned = false;
        tabButton.setIndex(3);
        tabButton.setIcon(R.drawable.btn_home_bottom_speed);
    }
}
