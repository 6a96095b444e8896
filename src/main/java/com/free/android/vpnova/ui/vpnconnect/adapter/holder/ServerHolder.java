/*
 * Binds one server row: name, rounded image, a latency label coloured by range, the selected
 * background, and a child indicator that turns between 0 and 45 degrees. bind overwrites every
 * view state and replaces the row click handler on each call, so a recycled holder carries nothing
 * from its old item. A row tap collapses or expands the item's children through
 * ServerClickListener; for a collapsed row with no children, it reports a plain pick instead.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.android.vpnova.ui.vpnconnect.listener.ServerListAdapter;
import com.free.android.vpnova.ui.vpnconnect.adapter.listener.ServerClickListener;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;
import com.syvitia.imageshow.ImageShow;

/**
 * 服务器节点的ViewHolder
 */
public final class ServerHolder extends BaseServerHolder {
    private Context mContext;

    public RelativeLayout layout;
    public ImageView iconView;
    public ImageView childIconView;
    public TextView nameView;
    public TextView loadsView;
    public View enabledView;

    /**
     * The row layout must contain all six ids, and childIconView's parent must be a LinearLayout,
     * because bind casts its layout params.
     */
    public ServerHolder(View view, Context context) {
        super(view);
        mContext = context;

        layout = view.findViewById(R.id.ll_main);
        nameView = view.findViewById(R.id.tv_vpnserver_name);
        iconView = view.findViewById(R.id.iv_vpnserver_icon);
        childIconView = view.findViewById(R.id.iv_vpnserver_child);
        loadsView = view.findViewById(R.id.tv_loads);
        enabledView = view.findViewById(R.id.view_enabled);
    }

    /**
     * selServerId picks the highlighted row by id and isShowIcon toggles enabledView. If listener
     * is null, row taps do nothing.
     */
    @SuppressLint("NewApi")
    public final void bind(final VpnServerItemInfo info, int pos, int selServerId, boolean isShowIcon, final ServerClickListener listener) {
        nameView.setText(info.getName());
        // Any exception from the image load is swallowed, so a failed load leaves the icon as it
        // was and binding continues.
        try {
            ImageShow.getInstance().displayImageByRound(mContext, info.getImg(), iconView, 18, R.drawable.ic_def_country);
        } catch (Exception e) {
        }

        // The child indicator shows only when the children list is non-null and non-empty.
        if (null != info.getChildren() && info.getChildren().size() > 0) {
            childIconView.setVisibility(View.VISIBLE);
        } else {
            childIconView.setVisibility(View.GONE);
        }

        // Registers this row's latency view under host:type-id; for example, host a, type 1 and id
        // 7 give "a:1-7". A recycled holder is put again under its new item's key.
        ServerListAdapter.viewCache.put(info.getHost() + ":" + info.getType() + "-" + info.getId(), loadsView);
        // The shown value is capped: 150 shows "150 ms" and 2500 shows "2000+ ms".
        if (info.getLoads() > 0) {
            if (info.getLoads() > 2000) {
                loadsView.setText("2000+ ms");
            } else {
                loadsView.setText(info.getLoads() + " ms");
            }
            // Up to 200 uses loads1, 201 to 1000 uses loads2, and above 1000 uses loads3, so 2500
            // is loads3 while showing "2000+ ms".
            if (info.getLoads() > 0 && info.getLoads() <= 200) {
                loadsView.setTextColor(mContext.getResources().getColor(R.color.server_list_loads1_txt));
            } else if (info.getLoads() > 200 && info.getLoads() <= 1000) {
                loadsView.setTextColor(mContext.getResources().getColor(R.color.server_list_loads2_txt));
            } else {
                loadsView.setTextColor(mContext.getResources().getColor(R.color.server_list_loads3_txt));
            }
        } else {
            // Zero or negative loads clear the text and reset the colour, so a recycled row keeps
            // no old value.
            loadsView.setText("");
            loadsView.setTextColor(mContext.getResources().getColor(R.color.server_list_loads1_txt));
        }

        //选中的状态
        if (selServerId == info.getId()) {
            // Matched by id alone, so the highlight follows selServerId whatever the position.
            layout.setBackground(mContext.getResources().getDrawable(R.drawable.item_vpn_new_server_click_sel));
            nameView.setTextColor(mContext.getResources().getColor(R.color.text_color_t9_2));
        } else {
            layout.setBackground(mContext.getResources().getDrawable(R.drawable.item_vpn_new_server_click));
            nameView.setTextColor(mContext.getResources().getColor(R.color.text_color_t1));
        }

        if (isShowIcon) {
            enabledView.setVisibility(View.VISIBLE);
        } else {
            enabledView.setVisibility(View.GONE);
        }

        // Expanded rows get no top margin and replay the 0 to 45 degree turn on every bind.
        // Collapsed rows get a 3dp top margin and snap to 0 without animation.
        if (info.isExpand()) {
            // This cast throws ClassCastException unless childIconView's parent is a LinearLayout.
            LinearLayout.LayoutParams paramsTransverse = (LinearLayout.LayoutParams) childIconView.getLayoutParams();
            paramsTransverse.setMargins(DisplayUtil.dp2px(6.0F), 0, 0, 0);
            childIconView.setLayoutParams(paramsTransverse);
            // Sets the 6dp offset as a start margin too, on the same params object.
            androidx.core.view.MarginLayoutParamsCompat.setMarginStart(paramsTransverse, DisplayUtil.dp2px(6.0F));
            animateRotation(0, 45);
        } else {
            LinearLayout.LayoutParams paramsTransverse = (LinearLayout.LayoutParams) childIconView.getLayoutParams();
            paramsTransverse.setMargins(DisplayUtil.dp2px(6.0F), DisplayUtil.dp2px(3.0F), 0, 0);
            childIconView.setLayoutParams(paramsTransverse);
            androidx.core.view.MarginLayoutParamsCompat.setMarginStart(paramsTransverse, DisplayUtil.dp2px(6.0F));
            childIconView.setRotation(0);
        }

        // A new handler is set on each bind, so it captures this bind's info rather than an
        // earlier item's.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // Each branch calls the listener before changing the expand flag, so the
                    // listener still sees the old state. The margins and rotation then match what
                    // bind applies for the new state.
                    if (info.isExpand()) {
                        //已经展开的item点击需要，隐藏item对应的子list
                        listener.onServerCollapse(info);
                        //设置展开状态
                        info.setExpand(false);
                        //item点击之后改变状态为+号
                        LinearLayout.LayoutParams paramsTransverse = (LinearLayout.LayoutParams) childIconView.getLayoutParams();
                        paramsTransverse.setMargins(DisplayUtil.dp2px(6.0F), DisplayUtil.dp2px(3.0F), 0, 0);
                        childIconView.setLayoutParams(paramsTransverse);
                        androidx.core.view.MarginLayoutParamsCompat.setMarginStart(paramsTransverse, DisplayUtil.dp2px(6.0F));
                        animateRotation(45, 0);
                    } else if (null != info.getChildren() && info.getChildren().size() > 0) {
                        //没有展开的item点击之后，需要展开，添加子list
                        listener.onServerExpand(info);
                        //设置展开状态
                        info.setExpand(true);
                        LinearLayout.LayoutParams paramsTransverse = (LinearLayout.LayoutParams) childIconView.getLayoutParams();
                        paramsTransverse.setMargins(DisplayUtil.dp2px(6.0F), 0, 0, 0);
                        childIconView.setLayoutParams(paramsTransverse);
                        androidx.core.view.MarginLayoutParamsCompat.setMarginStart(paramsTransverse, DisplayUtil.dp2px(6.0F));
                        animateRotation(0, 45);
                    } else {
                        // Reached only for a collapsed row with no children.
                        listener.onServerClick(info);
                    }
                }
            }
        });

        // An empty listener makes enabledView clickable, so taps on it are consumed there instead
        // of reaching views beneath.
        enabledView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });

    }

    /**
     * Turns childIconView from start to end degrees over 150 ms with deceleration. Below API 11 it
     * does nothing and leaves the current rotation.
     */
    @TargetApi(11)
    private void animateRotation(float start, float end) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
            valueAnimator.setDuration(150);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    childIconView.setRotation((Float) animation.getAnimatedValue());
                }
            });
            valueAnimator.start();
        }
    }

}
