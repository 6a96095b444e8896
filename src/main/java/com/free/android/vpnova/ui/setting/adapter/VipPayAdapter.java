/*
 * Renders a list of SVipPayInfo plans as fixed-width cards in a RecyclerView and tracks which
 * single card is selected. The caller fills items and sets itemWidth and listener.
 * onCreateViewHolder inflates the card, and onBindViewHolder sets its width, title and price text
 * by plan type, and marks it selected when its position equals selectedPosition. A tap stores the
 * position, reports the plan to the listener and rebinds every row, so only the tapped card stays
 * selected.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.freevpn.android.nova.R;

import java.util.ArrayList;
import java.util.List;

public final class VipPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context               mContext;

    public  List<SVipPayInfo>     items;

    /**
     * -1 means no card is selected; positions start at 0, so no row matches until a tap sets this.
     */
    public  int selectedPosition = -1;

    /**
     * Applied to each card's main view on every bind; if the caller never sets it, cards get a
     * width of 0.
     */
    public int  itemWidth;

    /**
     * Taps change the selection only while this is set; with null, a tap does nothing at all.
     */
    public VipPayListener listener;

    public interface VipPayListener {
        void onPaySelected(SVipPayInfo item);
    }

    /**
     * Caches the card's views once per inflated row so binding does no repeated lookups.
     */
    final class VipPayViewHolder extends BaseServerHolder {
        Context mContext;
        View            mainView;
        TextView titleView;                 //标题
        TextView privilegeView;             //价格
        TextView unitView;                  //充值时间单位
        TextView priceUnitView;             //价格单位

        public VipPayViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            mainView = itemView.findViewById(R.id.ll_main);
            titleView = (TextView)itemView.findViewById(R.id.tv_title_plan);
            privilegeView = (TextView)itemView.findViewById(R.id.tv_privilege);
            unitView = (TextView)itemView.findViewById(R.id.tv_unit);
            priceUnitView = (TextView)itemView.findViewById(R.id.tv_price_unit);
        }
    }

    public VipPayAdapter(Context context) {
        mContext = context;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipPayViewHolder viewHolder = (VipPayViewHolder)holder;
        final SVipPayInfo info = items.get(position);

        // The cast requires ll_main to sit inside a LinearLayout in the row layout; setting the
        // params back asks for a new layout with the new width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.mainView.getLayoutParams();
        layoutParams.width = itemWidth;
        viewHolder.mainView.setLayoutParams(layoutParams);

        // Type 1 and type 2 get their own titles; every other type, 0 included, gets the generic
        // title.
        if(info.getType() == 1){
            viewHolder.titleView.setText(viewHolder.mContext.getResources().getString(R.string.vip_txt_vip1));
        }else if (info.getType() == 2){
            viewHolder.titleView.setText(viewHolder.mContext.getResources().getString(R.string.vip_txt_vip2));
        } else {
            viewHolder.titleView.setText(viewHolder.mContext.getResources().getString(R.string.vip_txt_vip));
        }
        // Type 0 shows the free text, clears the unit and hides the currency view. Any other type
        // shows getAfter_price plus "/" and the month string: a price of 3 reads "3" then "/" and
        // the month word.
        if(info.getType() == 0){
            viewHolder.privilegeView.setText(viewHolder.mContext.getResources().getString(R.string.vip_txt_free));
            viewHolder.unitView.setText("");
            viewHolder.priceUnitView.setVisibility(View.GONE);
        }else {
            viewHolder.privilegeView.setText(String.valueOf(info.getAfter_price()));
            viewHolder.unitView.setText("/" + viewHolder.mContext.getResources().getString(R.string.svip_txt_month));
            viewHolder.priceUnitView.setVisibility(View.VISIBLE);
        }
        // Both branches are needed because holders are recycled; a reused card would otherwise
        // keep the selected state of the row it showed before.
        if (selectedPosition == position) {
            viewHolder.mainView.setSelected(true);
        }else {
            viewHolder.mainView.setSelected(false);
        }

        viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Set before notifyDataSetChanged so the full rebind sees the new value and
                    // clears the highlight on the previously selected card; position is the one
                    // captured when this row was bound.
                    selectedPosition = position;
                    listener.onPaySelected(info);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_pay_sublist, parent, false);
        return new VipPayViewHolder(view, mContext);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
