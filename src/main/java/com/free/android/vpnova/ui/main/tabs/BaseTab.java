/*
 * Holds the shared state of a bottom tab: its tag, indices, badge and pin flags, the button that
 * draws it and the owning activity. Subclasses fill these fields in their constructors.
 */
package com.free.android.vpnova.ui.main.tabs;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.widget.TabButton;

public abstract class BaseTab {
    public String tag;
    public int index;
    public int position;
    public boolean hasBadge;
    public boolean isPinned;
    public TabButton tabButton;
    public MainHomeActivity activity;
    private boolean enabled = true;
    private boolean visible = true;
    protected boolean selected = false;
    protected boolean pressed = false;

    public BaseTab(TabButton tabButton, MainHomeActivity activity) {
        this.tabButton = tabButton;
        this.activity = activity;
    }

    /**
     * Updates the field and the button together so the drawn state always matches selected.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
        this.tabButton.setSelectedButton(selected);
    }
}
