/*
 * Shows purchasable plans as cards built from the SVipPayInfo entries given to setPayPlans. Each
 * bind picks the row shape by plan id: id "0" shows an ad image in place of the price unit and
 * currency, and any other id shows the unit text and currency. The title is chosen by type first,
 * then by id, then by the subscribe flag, and a discount badge appears when a discount is present.
 * Tapping a card hands its plan to the optional listener.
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

public final class SVipPayAdapter extends RecyclerView.Adapter {
    private Context mContext;

    /**
     * Owned by the adapter: setPayPlans copies the entries in rather than keeping the caller's
     * list.
     */
    private List<SVipPayInfo> payPlans;
    public OnPayPlanClickListener listener;

    public SVipPayAdapter(Context context) {
        this.mContext = context;
        this.payPlans = new ArrayList<>();
    }

    /**
     * Clears and then adds, so each call replaces all shown plans; an empty list leaves no rows.
     * The argument must not be null, since addAll needs a collection. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public final void setPayPlans(List<SVipPayInfo> payPlans) {
        this.payPlans.clear();
        this.payPlans.addAll(payPlans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return payPlans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_svip_pay_sublist, parent, false);
        return new PayViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PayViewHolder payViewHolder = (PayViewHolder) holder;

        final SVipPayInfo info = payPlans.get(position);

        // Set for every plan, including id "0". String.valueOf turns the returned price into its
        // plain text form.
        payViewHolder.monthPriceView.setText(String.valueOf(info.getA_month_price()));
        // Plan id "0" is the ad-supported entry
        if (info.getId().equals("0")) {
            payViewHolder.rightLayout.setVisibility(View.GONE);
            payViewHolder.monthPriceUnitRightView.setVisibility(View.GONE);
            payViewHolder.monthPriceUnitView.setVisibility(View.GONE);
            payViewHolder.adView.setVisibility(View.VISIBLE);
        } else {
            // Every view switched in the id "0" branch is switched back here, because holders move
            // between plans as the list scrolls.
            payViewHolder.rightLayout.setVisibility(View.VISIBLE);
            payViewHolder.monthPriceUnitRightView.setVisibility(View.VISIBLE);
            payViewHolder.monthPriceUnitView.setVisibility(View.VISIBLE);
            payViewHolder.adView.setVisibility(View.GONE);

            // Among non-"0" ids, only "newuser.quarterly.svip" uses the svip_txt_day unit; every
            // other id uses svip_txt_month.
            if (info.getId().equals("newuser.quarterly.svip")) {
                payViewHolder.monthPriceUnitView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_txt_day));
            } else {
                payViewHolder.monthPriceUnitView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_txt_month));
            }
            payViewHolder.monthPriceUnitRightView.setText(info.getCurrency());
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing memo hides the line.
        if (!TextUtils.isEmpty(info.getMemo())) {
            payViewHolder.memoView.setVisibility(View.VISIBLE);
            payViewHolder.memoView.setText(info.getMemo());
        } else {
            payViewHolder.memoView.setVisibility(View.GONE);
        }

        // The order matters. Types 6 and 12 are checked before any id, so a plan with id "0" and
        // type 12 still gets svip_title_plan2. Otherwise ids "0" and "no.ads.month" use their own
        // title. Every remaining plan uses its own title only when getSubscribe is 0, and
        // svip_title_plan1 for any other value.
        if (info.getType() == 6) {
            payViewHolder.titleView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_title_plan3));
        } else if (info.getType() == 12) {
            payViewHolder.titleView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_title_plan2));
        } else if (info.getId().equals("0") || info.getId().equals("no.ads.month")) {
            payViewHolder.titleView.setText(info.getTitle());
        } else {
            if (info.getSubscribe() == 0) {
                payViewHolder.titleView.setText(info.getTitle());
            } else {
                payViewHolder.titleView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_title_plan1));
            }
        }

        // The badge shows only when a discount is present. For id "0" it shows the recommend text
        // instead of a number. Any other plan gets the discount with a percent sign appended, so
        // "20" is passed to svip_txt_discount as "20%".
        if (!TextUtils.isEmpty(info.getDiscount())) {
            payViewHolder.discountView.setVisibility(View.VISIBLE);
            if (info.getId().equals("0")) {
                payViewHolder.discountView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_txt_recommend));
            } else {
                payViewHolder.discountView.setText(payViewHolder.mContext.getResources().getString(R.string.svip_txt_discount, info.getDiscount() + "%"));
            }
        } else {
            payViewHolder.discountView.setVisibility(View.GONE);
        }

        // Replaced on each bind and captures this row's plan. A null listener makes the tap do
        // nothing.
        payViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlanClick(info);
                }
            }
        });
    }


    /**
     * Looks up the card's views once per holder and keeps the context that binding uses to read
     * strings.
     */
    final class PayViewHolder extends BaseServerHolder {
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

        public PayViewHolder(View itemView, Context context) {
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
     * Receives the plan behind the card that was tapped.
     */
    public interface OnPayPlanClickListener {
        void onPlanClick(SVipPayInfo setVpnConfig);
    }
}
