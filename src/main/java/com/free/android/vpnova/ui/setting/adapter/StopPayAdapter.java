/*
 * Shows plan cards for the stop-pay screen with the same binding rules as SVipPayAdapter, but it
 * uses the item_svip_stop_pay_sublist layout. Its plans live in a public list that callers fill
 * directly. Because there is no setter, callers must trigger a RecyclerView notify call themselves
 * after changing payPlans. Id "0" swaps the price unit and currency for an ad image. Titles depend
 * on type, then id, then the subscribe flag. Tapping a card reports its plan to the optional
 * listener.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.freevpn.android.nova.R;

import java.util.ArrayList;
import java.util.List;

public final class StopPayAdapter extends RecyclerView.Adapter {
    private Context mContext;

    /**
     * Callers change this list directly; it starts empty, so the list shows no rows until it is
     * filled and notified.
     */
    public List<SVipPayInfo> payPlans;
    /**
     * May be null, in which case taps do nothing.
     */
    public OnStopPayPlanClickListener listener;

    public StopPayAdapter(Context context) {
        this.mContext = context;
        this.payPlans = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return payPlans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_svip_stop_pay_sublist, parent, false);
        return new StopPayViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StopPayViewHolder stopPayViewHolder = (StopPayViewHolder) holder;

        final SVipPayInfo info = payPlans.get(position);

        // The price text is written for every plan, including the id "0" entry, which hides only
        // the unit and currency.
        stopPayViewHolder.monthPriceView.setText(String.valueOf(info.getA_month_price()));
        // Plan id "0" is the ad-supported entry
        if (info.getId().equals("0")) {
            stopPayViewHolder.rightLayout.setVisibility(View.GONE);
            stopPayViewHolder.monthPriceUnitRightView.setVisibility(View.GONE);
            stopPayViewHolder.monthPriceUnitView.setVisibility(View.GONE);
            stopPayViewHolder.adView.setVisibility(View.VISIBLE);
        } else {
            // Restores every view that the id "0" branch hides, since a recycled holder may last
            // have shown that entry.
            stopPayViewHolder.rightLayout.setVisibility(View.VISIBLE);
            stopPayViewHolder.monthPriceUnitRightView.setVisibility(View.VISIBLE);
            stopPayViewHolder.monthPriceUnitView.setVisibility(View.VISIBLE);
            stopPayViewHolder.adView.setVisibility(View.GONE);

            // Only "newuser.quarterly.svip" gets the svip_txt_day unit; every other non-"0" id
            // shows svip_txt_month.
            if (info.getId().equals("newuser.quarterly.svip")) {
                stopPayViewHolder.monthPriceUnitView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_txt_day));
            } else {
                stopPayViewHolder.monthPriceUnitView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_txt_month));
            }
            stopPayViewHolder.monthPriceUnitRightView.setText(info.getCurrency());
        }

        // A null or empty memo hides the line, because TextUtils.isEmpty returns true for both.
        if (!TextUtils.isEmpty(info.getMemo())) {
            stopPayViewHolder.memoView.setVisibility(View.VISIBLE);
            stopPayViewHolder.memoView.setText(info.getMemo());
        } else {
            stopPayViewHolder.memoView.setVisibility(View.GONE);
        }

        // Type is checked before id, so types 6 and 12 always get the plan3 and plan2 titles. Ids
        // "0" and "no.ads.month" come next and keep their own title. For everything else,
        // getSubscribe equal to 0 keeps the plan's title and any other value shows
        // svip_title_plan1.
        if (info.getType() == 6) {
            stopPayViewHolder.titleView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_title_plan3));
        } else if (info.getType() == 12) {
            stopPayViewHolder.titleView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_title_plan2));
        } else if (info.getId().equals("0") || info.getId().equals("no.ads.month")) {
            stopPayViewHolder.titleView.setText(info.getTitle());
        } else {
            if (info.getSubscribe() == 0) {
                stopPayViewHolder.titleView.setText(info.getTitle());
            } else {
                stopPayViewHolder.titleView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_title_plan1));
            }
        }

        // The discount badge needs a non-empty discount. Id "0" then shows svip_txt_recommend.
        // Other plans pass the discount plus "%" to svip_txt_discount, so "15" becomes "15%".
        if (!TextUtils.isEmpty(info.getDiscount())) {
            stopPayViewHolder.discountView.setVisibility(View.VISIBLE);
            if (info.getId().equals("0")) {
                stopPayViewHolder.discountView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_txt_recommend));
            } else {
                stopPayViewHolder.discountView.setText(stopPayViewHolder.mContext.getResources().getString(R.string.svip_txt_discount, info.getDiscount() + "%"));
            }
        } else {
            stopPayViewHolder.discountView.setVisibility(View.GONE);
        }

        // Set again on each bind, so a reused holder reports the plan it currently shows.
        stopPayViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlanClick(info);
                }
            }
        });
    }


    /**
     * Caches the card's views when it is created and keeps the context used to read strings during
     * binding.
     */
    final class StopPayViewHolder extends BaseServerHolder {
        Context mContext;
        View mainLayout;
        TextView titleView;
        TextView monthPriceView;
        TextView monthPriceUnitView;
        TextView discountView;
        TextView monthPriceUnitRightView;
        ImageView adView;
        TextView memoView;

        LinearLayout rightLayout;

        public StopPayViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;

            mainLayout = itemView.findViewById(R.id.ll_main);

            titleView = (TextView) itemView.findViewById(R.id.tv_title_plan);
            monthPriceView = (TextView) itemView.findViewById(R.id.tv_month_price);
            monthPriceUnitView = (TextView) itemView.findViewById(R.id.tv_month_price_unit);
            discountView = (TextView) itemView.findViewById(R.id.tv_discount);
            monthPriceUnitRightView = (TextView) itemView.findViewById(R.id.tv_month_price_unit_right);
            adView = (ImageView) itemView.findViewById(R.id.iv_ad);
            memoView = (TextView) itemView.findViewById(R.id.tv_memo);

            rightLayout = (LinearLayout) itemView.findViewById(R.id.ll_right);
        }
    }

    /**
     * Receives the plan of the tapped card.
     */
    public interface OnStopPayPlanClickListener {
        void onPlanClick(SVipPayInfo setVpnConfig);
    }
}
