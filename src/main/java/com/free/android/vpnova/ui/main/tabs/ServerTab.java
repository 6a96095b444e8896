/*
 * Sets up the bottom-bar tab for slot 2 by overwriting the base tab fields and giving the button
 * its slot and icon.
 */
package com.free.android.vpnova.ui.main.tabs;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.main.MainTabConstants;
import com.free.android.vpnova.ui.widget.TabButton;
import com.freevpn.android.nova.R;

public final class ServerTab extends BaseTab {
    public ServerTab(TabButton tabButton, MainHomeActivity activity) {
        super(tabButton, activity);
        // Tag, index and button index all use 2. They must match slot 2 of MainTabConstants.
        tag = MainTabConstants.tabTags[2];
        index = 2;
        position = 2;
        // These are set after super(), so they replace any value the base constructor gave.
        hasBadge = false;
        isPinned = false;
        tabButton.setIndex(2);
        tabButton.setIcon(R.drawable.btn_home_bottom_server);
    }
}
