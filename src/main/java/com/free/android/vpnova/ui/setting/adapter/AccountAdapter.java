/*
 * Shows the linked accounts as a list, one row per entry in accounts, each with a name, a last-use
 * time and edit and unlink actions. Callers fill the public accounts list and set deviceId before
 * rows are bound, because every bind reads deviceId. Changing the list does not redraw anything by
 * itself, so callers must call a RecyclerView notify method afterwards. Taps on either action go
 * to the optional listener, together with the account bound to that row.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public final class AccountAdapter extends RecyclerView.Adapter {
    private Context mContext;

    /**
     * Starts empty, so no rows show until a caller fills it. Callers change it directly, and its
     * order is the row order.
     */
    public List<LoginAccountInfos> accounts;
    /**
     * Compared with each account's device id to hide the unlink action on the row for this device.
     * It must be set before the first bind.
     */
    public String deviceId;

    /**
     * May be null, in which case taps on edit and unlink do nothing.
     */
    public OnAccountClickListener listener;

    public AccountAdapter(Context context) {
        this.mContext = context;
        this.accounts = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_account_manage_list, parent, false);
        return new AccountViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AccountViewHolder viewHolder = (AccountViewHolder) holder;

        // Held in a final local so that the click listeners set below report the account bound at
        // this moment.
        final LoginAccountInfos infos = accounts.get(position);

        // The current device cannot be unlinked from itself
        if (deviceId.equals(infos.getDeviceid())) {
            viewHolder.unlinkView.setVisibility(View.GONE);
        } else {
            viewHolder.unlinkView.setVisibility(View.VISIBLE);
        }

        // Set on every bind because holders are recycled and could otherwise carry visibility over
        // from another row.
        viewHolder.editView.setVisibility(View.VISIBLE);

        // Logged-out accounts keep both actions visible but disabled and greyed out. Both branches
        // set enabled state and colour, so a recycled row never keeps the previous account's look.
        if (infos.isIsloginOut()) {
            viewHolder.editView.setEnabled(false);
            viewHolder.unlinkView.setEnabled(false);
            viewHolder.editView.setTextColor(viewHolder.mContext.getResources().getColor(R.color.general_color_4));
            viewHolder.unlinkView.setTextColor(viewHolder.mContext.getResources().getColor(R.color.general_color_4));
        } else {

            viewHolder.editView.setTextColor(viewHolder.mContext.getResources().getColor(R.color.text_color_t4));
            viewHolder.unlinkView.setTextColor(viewHolder.mContext.getResources().getColor(R.color.text_color_t4));

            viewHolder.editView.setEnabled(true);
            viewHolder.unlinkView.setEnabled(true);
        }


        viewHolder.nameView.setText(infos.getName());
        // The stored update time goes through TimeUtil2.toMillis, is formatted by
        // DateUtil.formatDateTime, and is placed into the account_txt_use string as its argument.
        viewHolder.updateTimeView.setText(viewHolder.mContext.getResources().getString(R.string.account_txt_use, DateUtil.formatDateTime(TimeUtil2.toMillis(infos.getUpdate_time()))));

        // Listeners are replaced on each bind, so a reused holder always calls back with the
        // current row's account.
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditAccount(infos);
                }
            }
        });

        viewHolder.unlinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUnlinkAccount(infos);
                }
            }
        });
    }


    /**
     * Looks up the row's views once when the holder is created and keeps the context that binding
     * uses for colours and strings.
     */
    final class AccountViewHolder extends BaseServerHolder {
        Context mContext;
        TextView nameView;
        TextView editView;
        TextView updateTimeView;
        TextView unlinkView;

        public AccountViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            editView = (TextView) itemView.findViewById(R.id.tv_edit);
            updateTimeView = (TextView) itemView.findViewById(R.id.tv_update_last);
            unlinkView = (TextView) itemView.findViewById(R.id.tv_unlink);
        }
    }

    /**
     * Implemented by whoever hosts the list. Each method receives the account of the row that was
     * tapped.
     */
    public interface OnAccountClickListener {
        void onEditAccount(LoginAccountInfos setVpnConfig);

        void onUnlinkAccount(LoginAccountInfos setVpnConfig);
    }
}
