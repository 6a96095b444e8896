/*
 * Lists Config task entries, each row with a name, a value and an action button whose text,
 * background, colour and enabled state depend on the entry's key and flags. setTasks replaces the
 * contents and refreshes, while the constructor loads the two colour lists the bind step reuses.
 * onBindViewHolder picks one of several button styles, then keeps the action views of rows keyed
 * "click" and "view" in public fields so callers can reach those buttons. Taps on an enabled
 * button go to the listener.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.Config;
import com.freevpn.android.nova.R;

import java.util.ArrayList;
import java.util.List;

public final class VipTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context               mContext;
    private boolean                visible;

    public  List<Config>          items;

    public VipTaskListener  listener;

    /**
     * The action view of the last bound row whose key is "click"; null until such a row binds, and
     * replaced on each later bind of one.
     */
    public TextView clickButton;
    /**
     * Same as clickButton, for the last bound row whose key is "view".
     */
    public TextView viewButton;

    /**
     * Loaded once in the constructor: clickColor styles the disabled, finished buttons and
     * taskColor the open ones.
     */
    ColorStateList clickColor;
    ColorStateList taskColor;

    public interface VipTaskListener {
        void onTaskAction(Config item);
    }

    final class VipTaskViewHolder extends BaseServerHolder {
        Context mContext;
        TextView nameView;                 //标题
        TextView valueView;
        TextView actionView;

        public VipTaskViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            nameView = (TextView)itemView.findViewById(R.id.tv_title_name);
            valueView = (TextView)itemView.findViewById(R.id.tv_key_value);
            actionView = (TextView)itemView.findViewById(R.id.tv_action);
        }
    }

    public final void setVisible(Boolean isVisible) {
        visible = isVisible;
    }

    /**
     * Clears and copies, so the adapter keeps its own list and later changes to the caller's list
     * do not show; a null list makes addAll throw.
     */
    public final void setTasks(List<Config> tasks) {
        items.clear();
        items.addAll(tasks);
        notifyDataSetChanged();
    }

    public VipTaskAdapter(Context context) {
        mContext = context;
        items = new ArrayList<>();
        clickColor = mContext.getResources().getColorStateList(R.color.btn_vip_task_font_enabled_sel);
        taskColor = mContext.getResources().getColorStateList(R.color.btn_vip_task_font_sel);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipTaskViewHolder viewHolder = (VipTaskViewHolder)holder;
        final Config info = items.get(position);

        viewHolder.nameView.setText(info.getShowname());
        viewHolder.valueView.setText(info.getShowvalue());

        // Reset first because holders are recycled; the finished-state branches disable the button
        // again, and the last branch leaves it enabled.
        viewHolder.actionView.setEnabled(true);
        // This branch wins over the key checks below: any non-"task" row, "click" and "view"
        // included, whose click value parses above 0 shows that amount, disabled. A value of "5"
        // reads "+5", or "5+" when the language code is "arb".
        if(!TextUtils.isEmpty(info.getClickvalue()) && TimeUtil2.parseInt(info.getClickvalue()) > 0 && !"task".equals(info.getKey())){
            if(ConfigPrefs.getLanguageCode().equals("arb")){
                viewHolder.actionView.setText(info.getClickvalue() + "+");
            }else {
                viewHolder.actionView.setText("+" + info.getClickvalue());
            }
            viewHolder.actionView.setBackground(viewHolder.mContext.getResources().getDrawable(R.drawable.btn_vip_task_enabled_sel));
            if(clickColor != null) {
                viewHolder.actionView.setTextColor(clickColor);
            }
            viewHolder.actionView.setEnabled(false);
        } else if ("task".equals(info.getKey())){
            if(info.getTaskIsReceive()){
                if(ConfigPrefs.getLanguageCode().equals("arb")){
                    viewHolder.actionView.setText(info.getClickvalue() + "+");
                }else {
                    viewHolder.actionView.setText("+" + info.getClickvalue());
                }
                viewHolder.actionView.setBackground(viewHolder.mContext.getResources().getDrawable(R.drawable.btn_vip_task_enabled_sel));
                if(clickColor != null) {
                    viewHolder.actionView.setTextColor(clickColor);
                }
                viewHolder.actionView.setEnabled(false);
            } else {
                viewHolder.actionView.setText(info.getTaskButton());
                viewHolder.actionView.setBackground(viewHolder.mContext.getResources().getDrawable(R.drawable.btn_vip_task_sel));
                if (taskColor != null) {
                    viewHolder.actionView.setTextColor(taskColor);
                }
            }
        } else if ("click".equals(info.getKey()) || "view".equals(info.getKey())){
            if(!info.getIsclick()){
                viewHolder.actionView.setEnabled(false);
                viewHolder.actionView.setText(viewHolder.mContext.getResources().getString(R.string.offer_btn_again));
                viewHolder.actionView.setBackground(viewHolder.mContext.getResources().getDrawable(R.drawable.btn_vip_task_enabled_sel));
                if(clickColor != null) {
                    viewHolder.actionView.setTextColor(clickColor);
                }
            } else {
                viewHolder.actionView.setEnabled(true);
                viewHolder.actionView.setText(viewHolder.mContext.getResources().getString(R.string.offer_btn_click));
                viewHolder.actionView.setBackground(viewHolder.mContext.getResources().getDrawable(R.drawable.btn_vip_task_sel));
                if (taskColor != null) {
                    viewHolder.actionView.setTextColor(taskColor);
                }
            }
        } else {
            viewHolder.actionView.setText(info.getClickname());
            viewHolder.actionView.setBackground(viewHolder.mContext.getResources().getDrawable(R.drawable.btn_vip_task_sel));
            ColorStateList colors = viewHolder.mContext.getResources().getColorStateList(R.color.btn_vip_task_font_sel);
            if(colors != null) {
                viewHolder.actionView.setTextColor(colors);
            }
        }

        // Done after styling so the stored reference points at the view as just configured.
        if("click".equals(info.getKey())){
            clickButton = viewHolder.actionView;
        }else if("view".equals(info.getKey())){
            viewButton = viewHolder.actionView;
        }

        // A disabled view does not fire its click listener on touch, so only buttons left enabled
        // above reach onTaskAction.
        viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTaskAction(info);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_task_list, parent, false);
        return new VipTaskViewHolder(view, mContext);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
