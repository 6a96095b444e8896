/*
 * Shows a list of WelfareInfo entries as two kinds of rows: compensation rows with a name, content
 * and claim button, and banner rows with a rounded image, title, new badge and, on the last row, a
 * spacer. getItemViewType returns each entry's getOperType, onCreateViewHolder inflates the
 * compensation layout for WelfareInfo.OPERTYPE_COM and the banner layout for anything else, and
 * onBindViewHolder casts the holder by the same test. Taps are passed out through WelfareListener:
 * onActionClick for the claim button, onBannerClick for a banner. Counts, view types and binding
 * all read this class's own items list.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfo;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
import com.freevpn.android.nova.R;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.widget.PressedImageButton;

import java.util.ArrayList;
import java.util.List;

public final class WelfareAdapter extends com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter<WelfareInfo, RecyclerView.ViewHolder> {
    private Context               mContext;

    /**
     * The caller fills this list; getItemCount, getItemViewType and onBindViewHolder all index
     * into it.
     */
    public  List<WelfareInfo>     items;

    public WelfareAdapter(Context context) {
        super(context);
        mContext = context;
        items = new ArrayList<>();
    }

    /**
     * Holder for banner rows inflated from item_vpn_welfare.
     */
    final class WelfareViewHolder extends BaseServerHolder {
        Context mContext;
        PressedImageButton bannerButton;
        TextView titleView;
        ImageView newBadge;
        View spacerView;

        public WelfareViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            bannerButton = (PressedImageButton)itemView.findViewById(R.id.pib_banner);
            titleView = (TextView)itemView.findViewById(R.id.tv_banner_title);
            newBadge = (ImageView)itemView.findViewById(R.id.iv_isnew);
            spacerView = itemView.findViewById(R.id.sp_view);
        }
    }

    /**
     * Holder for compensation rows inflated from item_vpn_compensate.
     */
    final class CompensateViewHolder extends BaseServerHolder {
        Context mContext;
        TextView nameView;                 //标题
        TextView valueView;
        TextView actionView;

        public CompensateViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            nameView = (TextView)itemView.findViewById(R.id.tv_title_name);
            valueView = (TextView)itemView.findViewById(R.id.tv_key_value);
            actionView = (TextView)itemView.findViewById(R.id.tv_action);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position);
        // Uses the same view type that chose the layout in onCreateViewHolder, so each cast below
        // matches the holder actually created.
        if(getItemViewType(position) == WelfareInfo.OPERTYPE_COM){
            CompensateViewHolder viewHolder = (CompensateViewHolder)holder;
            final WelfareInfo info = items.get(position);
            // OPERTYPE_COM rows must carry compensation info; a null value here would throw on the
            // next line.
            CompensateInfo bean = info.getCompensateInfo();

            viewHolder.nameView.setText(bean.getName());
            viewHolder.valueView.setText(bean.getContent());

            // Re-enabled and relabelled on each bind because recycled holders may carry state from
            // another row.
            viewHolder.actionView.setEnabled(true);
            viewHolder.actionView.setText(viewHolder.mContext.getResources().getString(R.string.invitecode_btn_claim));
            viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onActionClick(info);
                    }
                }
            });
        } else {
            WelfareViewHolder viewHolder = (WelfareViewHolder) holder;
            final WelfareInfo info = items.get(position);
            // New-user, sign and invite banners load from getResource and take their word from
            // strings. Every other type loads from getImg and shows its title.
            if (info.getType() == WelfareInfo.TYPE_NEWUSER
                    || info.getType() == WelfareInfo.TYPE_SIGN
                    || info.getType() == WelfareInfo.TYPE_INVITE) {
                ImageShow.getInstance().displayImageByRound(viewHolder.mContext, info.getResource(),
                        viewHolder.bannerButton, 7, -1);
                // TYPE_NEWUSER maps to the new-user title and TYPE_INVITE to the invite text;
                // TYPE_SIGN, the remaining case of the test above, falls through to the check-in
                // text.
                viewHolder.titleView.setText(info.getType() == WelfareInfo.TYPE_NEWUSER ? R.string.newuser_title_offer
                        : info.getType() == WelfareInfo.TYPE_INVITE ? R.string.offer_txt_invite : R.string.offer_txt_check_in);
            } else {
                ImageShow.getInstance().displayImageByRound(viewHolder.mContext, info.getImg(),
                        viewHolder.bannerButton, 7, -1);
                viewHolder.titleView.setText(info.getTitle());
            }

            // Set in both directions so a recycled banner does not keep the previous row's badge.
            if (info.isIsnew()) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.GONE);
            }

            // Only the final row shows the spacer: with 5 items, position 4 shows it and positions
            // 0 to 3 hide it.
            if(position == getItemCount() - 1){
                viewHolder.spacerView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.spacerView.setVisibility(View.GONE);
            }

            viewHolder.bannerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(info);
                    }
                }
            });
        }
    }

    /**
     * Read when a tap happens; while null, taps on banners and claim buttons do nothing.
     */
    public WelfareListener listener;
    
    public interface WelfareListener {
        void onBannerClick(WelfareInfo item);
        void onActionClick(WelfareInfo item);
    }

    /**
     * Each entry's getOperType becomes its view type, so RecyclerView recycles compensation and
     * banner holders separately.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getOperType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == WelfareInfo.OPERTYPE_COM){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_compensate, parent, false);
            return new CompensateViewHolder(view, mContext);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_welfare, parent, false);
            return new WelfareViewHolder(view, mContext);
        }
    }

    /**
     * Counts this class's items list, which is the same list binding reads.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
