/*
 * Adapter that shows server rows as one flat list, using each item's type as the RecyclerView view
 * type to choose the layout and holder. Expanding a row inserts its children right after it, and
 * collapsing removes all its descendants, so list positions always match what is on screen. The
 * clear action removes the leading top-section rows and tells the activity through
 * ItemActionListener. updateLoads writes ping results into matching rows. The selectedId,
 * showTopSection and showActions fields are read at bind time, so they take effect on the next
 * bind or notify.
 */
package com.free.android.vpnova.ui.vpnconnect.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.IconServerNoOpClick;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.IconServerClick;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.IconServerHolder;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.IconServerAltNoOpClick;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.IconServerAltClick;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.IconServerHolderAlt;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.ServerHolder;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.LinearServerNoOpClick;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.LinearServerClick;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.LinearServerHolder;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.TitleHolder;
import com.free.android.vpnova.ui.vpnconnect.adapter.listener.PositionListener;
import com.free.android.vpnova.ui.vpnconnect.adapter.listener.ServerClickListener;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.freevpn.android.nova.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server List Adapter
 */

public final class ServerListAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating layouts and passed to every holder.
     */
    private Context mContext;
    /**
     * Both listeners are optional; every call checks them for null.
     */
    public ItemActionListener itemActionListener;
    public PositionListener scrollListener;

    /**
     * Id of the highlighted server; 0 highlights the type -1 default row instead.
     */
    public int selectedId;
    /**
     * Shows or hides enabledView in each row; it is false unless changed from outside.
     */
    public boolean showActions = false;
    /**
     * While true, type 0 and type 1 rows are bound with selection 0, so only the top-section rows
     * show the chosen server.
     */
    public boolean showTopSection = false;
    /**
     * Rows currently shown, including expanded children; index i is adapter position i.
     */
    List<VpnServerItemInfo> items;
    public static Map<String, TextView> viewCache = new HashMap<>();

    public int serverType;

    public ServerListAdapter(Context mContext) {
        this.mContext = mContext;
        items = new ArrayList<>();
    }

    /**
     * Copies the given rows into this adapter's own list and redraws everything.
     */
    public final void setItems(List<VpnServerItemInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Handed to every holder when it is bound. It edits the list on expand, collapse and clear,
     * and passes taps on to itemActionListener.
     */
    private ServerClickListener itemClickHandler = new ServerClickListener() {
        @Override
        public void onServerExpand(final VpnServerItemInfo item) {
            // Looks up the first row with this id. If no row has it, the position is -1 and the
            // children are inserted at the front.
            int position = indexOfId(item.getId());
            final List<VpnServerItemInfo> children = item.getChildren();
            if (children == null) {
                return;
            }
            // Children go directly after the parent, and the insert notification uses the same
            // range.
            items.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
            item.setChildren(children);
            if (scrollListener != null) {
                scrollListener.onPositionSelected(position + 1);
            }
        }

        @Override
        public void onServerCollapse(VpnServerItemInfo item) {
            // Works out the rows to remove from the item's whole subtree; this assumes every
            // descendant is on screen directly after the item.
            int position = indexOfId(item.getId());
            final List<VpnServerItemInfo> children = item.getChildren();
            if (children == null) {
                return;
            }
            int i = position + 1;
            List<VpnServerItemInfo> list = new ArrayList<>();
            collectChildren(item, list);
            // collectChildren includes the item itself, hence minus one. For example, two children
            // of which one has three of its own give 6 - 1 = 5 rows.
            int childLen = list.size() - 1;
            for (int j = 0; j < childLen; j++) {
                // Always removes at the same index, because the following rows shift up after each
                // removal.
                items.remove(i);
            }
            notifyItemRangeRemoved(i, childLen);
            if (scrollListener != null) {
                // Scrolls back to the parent now that its children are gone.
                scrollListener.onPositionSelected(position);
            }
        }

        @Override
        public void onServerClick(VpnServerItemInfo item) {
            if (itemActionListener != null) {
                itemActionListener.onItemClick(item);
            }
        }

        @Override
        public void onClearClick() {
            // Counts top-section rows (types 3 and 5) and removes count rows from the front.
            // For example, one title and two type-5 rows gives 3 and removes 3. The top section
            // must lead the list.
            int count = 0;
            for (VpnServerItemInfo item : items) {
                if (item.getType() == 3 || item.getType() == 5) {
                    count++;
                }
            }
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    items.remove(0);
                }
            }
            // Clearing the flag lets type 0 and type 1 rows highlight selectedId again; a full
            // refresh is needed because the positions shifted.
            showTopSection = false;
            ServerListAdapter.this.notifyDataSetChanged();
            if (itemActionListener != null) {
                itemActionListener.onSelectionCleared();
            }
        }
    };

    /**
     * Adds the item and then each child's subtree in depth-first order, at every level of nesting.
     */
    private void collectChildren(VpnServerItemInfo item, List<VpnServerItemInfo> list) {
        list.add(item);
        if (item.getChildren() != null) {
            for (int i = 0; i < item.getChildren().size(); i++) {
                VpnServerItemInfo newItem = item.getChildren().get(i);
                collectChildren(newItem, list);
            }
        }
    }

    /**
     * Linear scan that returns the first row whose id matches, or -1.
     */
    protected final int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (id == (items.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layoutView;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case -1:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_def_list, viewGroup, false);
                vh = new IconServerHolder(serverType, layoutView, mContext);
                return vh;
            case 0:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_list, viewGroup, false);
                vh = new ServerHolder(layoutView, mContext);
                return vh;
            case 1:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_second_list, viewGroup, false);
                vh = new LinearServerHolder(layoutView, mContext);
                return vh;
            case 2:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_def_list, viewGroup, false);
                vh = new IconServerHolderAlt(serverType, layoutView, mContext);
                return vh;
            case 3:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_title, viewGroup, false);
                vh = new TitleHolder(layoutView, mContext);
                return vh;
            case 4:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_title, viewGroup, false);
                vh = new TitleHolder(layoutView, mContext);
                return vh;
            case 5:
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_server_list, viewGroup, false);
                vh = new ServerHolder(layoutView, mContext);
                return vh;
            default:
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseServerHolder holder = (BaseServerHolder) viewHolder;
        int type = getItemViewType(i);
        switch (type) {
            case -1: {
                IconServerHolder defaultHolder = (IconServerHolder) holder;
                VpnServerItemInfo item = items.get(i);
                // The default row is highlighted when no server id is selected (0).
                if (selectedId == 0) {
                    defaultHolder.layout.setBackground(defaultHolder.mContext.getResources()
                            .getDrawable(R.drawable.item_vpn_new_server_click_sel));
                    defaultHolder.nameView.setTextColor(defaultHolder.mContext.getResources().getColor(R.color.text_color_t9_2));
                } else {
                    defaultHolder.layout.setBackgroundColor(defaultHolder.mContext.getResources().getColor(R.color.transparent));
                    defaultHolder.nameView.setTextColor(defaultHolder.mContext.getResources().getColor(R.color.text_color_t1));
                }
                if (showActions) {
                    defaultHolder.enabledView.setVisibility(View.VISIBLE);
                } else {
                    defaultHolder.enabledView.setVisibility(View.GONE);
                }
                defaultHolder.layout.setOnClickListener(new IconServerClick(defaultHolder, itemClickHandler, item));
                defaultHolder.enabledView.setOnClickListener(new IconServerNoOpClick(defaultHolder));
                break;
            }

            case 0:
                ((ServerHolder) holder).bind(items.get(i), i, showTopSection ? 0 : selectedId, showActions, itemClickHandler);
                break;

            case 1: {
                LinearServerHolder itemHolder = (LinearServerHolder) holder;
                VpnServerItemInfo item = items.get(i);
                int selected = showTopSection ? 0 : selectedId;
                itemHolder.nameView.setText(item.getName());
                // A row is highlighted only when its id equals the effective selection computed on
                // the line above.
                if (selected == item.getId()) {
                    itemHolder.rootLayout.setBackground(itemHolder.mContext.getResources()
                            .getDrawable(R.drawable.item_vpn_new_server_click_sel));
                    itemHolder.nameView.setTextColor(itemHolder.mContext.getResources().getColor(R.color.text_color_t9_2));
                } else {
                    itemHolder.rootLayout.setBackground(itemHolder.mContext.getResources()
                            .getDrawable(R.drawable.item_vpn_new_server_click));
                    itemHolder.nameView.setTextColor(itemHolder.mContext.getResources().getColor(R.color.text_color_t1));
                }
                if (showActions) {
                    itemHolder.enabledView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.enabledView.setVisibility(View.GONE);
                }
                // Loads of 0 or less show nothing. Otherwise 1–40 uses the first colour, 41–70 the
                // second and anything higher the default, so 55 is shown as "55%" in the second
                // colour.
                if (item.getLoads() > 0) {
                    itemHolder.loadsView.setText(item.getLoads() + "%");
                    // load colour bands: up to 40%, up to 70%, above
                    if (item.getLoads() > 0 && item.getLoads() <= 40) {
                        itemHolder.loadsView.setTextColor(itemHolder.mContext.getResources().getColor(R.color.server_list_loads1_txt));
                    } else if (item.getLoads() > 40 && item.getLoads() <= 70) {
                        itemHolder.loadsView.setTextColor(itemHolder.mContext.getResources().getColor(R.color.server_list_loads2_txt));
                    } else {
                        itemHolder.loadsView.setTextColor(itemHolder.mContext.getResources().getColor(R.color.text_color_t9));
                    }
                } else {
                    itemHolder.loadsView.setText("");
                }
                itemHolder.rootLayout.setOnClickListener(new LinearServerClick(itemHolder, itemClickHandler, item));
                itemHolder.enabledView.setOnClickListener(new LinearServerNoOpClick(itemHolder));
                break;
            }

            case 2: {
                IconServerHolderAlt moreHolder = (IconServerHolderAlt) holder;
                VpnServerItemInfo item = items.get(i);
                if (showActions) {
                    moreHolder.enabledView.setVisibility(View.VISIBLE);
                } else {
                    moreHolder.enabledView.setVisibility(View.GONE);
                }
                // The "more" row shows fixed text and icon whatever the item holds; its tap passes
                // the type 2 item to the activity, which opens a web page.
                moreHolder.nameView.setText(moreHolder.mContext.getResources().getString(R.string.service_txt_more));
                moreHolder.iconView.setImageResource(R.drawable.ic_load_more_service);
                moreHolder.layout.setOnClickListener(new IconServerAltClick(moreHolder, itemClickHandler, item));
                moreHolder.enabledView.setOnClickListener(new IconServerAltNoOpClick(moreHolder));
                break;
            }

            // Types 3 and 4 are bound the same way, always with the real selectedId.
            case 3:
                ((TitleHolder) holder).bindTitle(items.get(i), i, selectedId, showActions, itemClickHandler);
                break;

            case 4:
                ((TitleHolder) holder).bindTitle(items.get(i), i, selectedId, showActions, itemClickHandler);
                break;

            case 5:
                ((ServerHolder) holder).bind(items.get(i), i, selectedId, showActions, itemClickHandler);
                break;

            default:
                break;
        }
    }

    /**
     * A row matches when its host equals host and "type-id" equals idAndType, so "0-12" matches a
     * type 0 row with id 12. A type 5 match is refreshed at once and the scan goes on. Any other
     * match stops the loop, leaving index on that row for the notify after the loop.
     */
    public final void updateLoads(String host, int loads, String idAndType) {
        int index = 0;
        for (VpnServerItemInfo item : items) {
            if (host.equals(item.getHost()) && idAndType.equals(item.getType() + "-" + item.getId())) {
                item.setLoads(loads);
                if (item.getType() != 5) {
                    break;
                }
                notifyItemChanged(index);
            }
            index++;
        }
        notifyItemChanged(index);
    }

    public interface ItemActionListener {
        void onItemClick(VpnServerItemInfo item);

        void onSelectionCleared();
    }

    @Override
    public final int getItemViewType(int position) {
        // The item type is the view type, so these values are the cases handled in
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).getType();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
