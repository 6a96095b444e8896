/*
 * Lists rows for per-app VPN settings from apps, where each item's type decides its row: types 1
 * and 2 inflate fixed layouts with nothing bound, and type 3 shows an app icon, name and switch.
 * The same list also holds the settings state. setAppOpen and setAllAppsOpen change items' open
 * flags, while getAllPackages and getOpenPackages read type-3 items back as maps keyed by package
 * name. A switch change made by the user is passed to the listener together with the switch and
 * its new state.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.setting.model.VpnAppInfo;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.freevpn.android.nova.R;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VpnAppAdapter extends RecyclerView.Adapter {
    private Context mContext;

    /**
     * Filled directly by callers; list order is row order, and each item's type is also its view
     * type.
     */
    public List<VpnAppInfo> apps;
    public OnAppSwitchListener listener;

    public VpnAppAdapter(Context context) {
        this.mContext = context;
        this.apps = new ArrayList<>();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type, so onCreateViewHolder inflates a row only for types 1, 2
        // and 3.
        return apps.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Maps each package name to itself, taking only type-3 items. A package name listed twice
     * yields one entry.
     */
    public final Map<String, String> getAllPackages() {
        final Map<String, String> packages = new HashMap<>();
        for (final VpnAppInfo appInfo : apps) {
            if (appInfo.getType() == 3) {
                packages.put(appInfo.getPackageName(), appInfo.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Like getAllPackages, but also requires the open flag. For example, three app rows with two
     * switched on yield two entries.
     */
    public final Map<String, String> getOpenPackages() {
        final Map<String, String> packages = new HashMap<>();
        for (final VpnAppInfo appInfo : apps) {
            if (appInfo.getType() == 3 && appInfo.getOpen()) {
                packages.put(appInfo.getPackageName(), appInfo.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Changes only the first item whose package name matches, whatever its type. packageName must
     * not be null because equals is called on it. No notify is made, so the shown switch stays as
     * it is until the next bind.
     */
    public final void setAppOpen(String packageName, boolean open) {
        for (final VpnAppInfo appInfo : apps) {
            if (packageName.equals(appInfo.getPackageName())) {
                appInfo.setOpen(open);
                break;
            }
        }
    }

    /**
     * Touches only type-3 items, leaving rows 1 and 2 unchanged, then rebinds every row so the
     * switches match the new flags.
     */
    public final void setAllAppsOpen(boolean open) {
        for (VpnAppInfo appInfo : apps) {
            if (appInfo.getType() == 3) {
                appInfo.setOpen(open);
            }
        }
        notifyDataSetChanged();
    }

    // View types: 1 and 2 are fixed rows, 3 is an app row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_autoconnect_sw, parent, false);
                return new PlaceholderViewHolder(view, mContext);
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_autoconnect_px, parent, false);
                return new PlaceholderViewHolder(view, mContext);
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_vpn_autoconnect_info, parent, false);
                return new AppViewHolder(view, mContext);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Rows of types 1 and 2 have static layouts, so only type 3 needs binding.
        switch (getItemViewType(position)) {
            case 1:
            case 2:
                this.apps.get(position);

                break;
            case 3:
                final AppViewHolder appViewHolder = (AppViewHolder) holder;
                final VpnAppInfo info = apps.get(position);

                appViewHolder.iconView.setImageDrawable(info.getIcon());
                appViewHolder.packageNameView.setText(info.getAppName());
                // setChecked runs while the listener from this holder's previous bind is still
                // attached. The isPressed check inside that listener keeps this programmatic
                // change from being reported with the old row's app.
                if (info.getOpen()) {
                    appViewHolder.notificationSwitch.setChecked(true);
                } else {
                    appViewHolder.notificationSwitch.setChecked(false);
                }

                // Replaced on each bind, so the callback carries this row's app.
                appViewHolder.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only react to changes made by the user
                        if (!compoundButton.isPressed()) {
                            return;
                        }

                        // The item's open flag is not changed here. The listener gets the app, the
                        // switch and the new state, and can update the flag, for example through
                        // setAppOpen.
                        if (listener != null) {
                            listener.onAppSwitchChanged(info, appViewHolder.notificationSwitch, b);
                        }
                    }
                });

                break;
        }
    }

    /**
     * Caches the switch, name and icon views of an app row when the holder is created.
     */
    final class AppViewHolder extends BaseServerHolder {
        private Context mContext;

        Switch notificationSwitch;
        TextView packageNameView;
        NiceImageView iconView;

        public AppViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;

            notificationSwitch = (Switch) itemView.findViewById(R.id.sw_notification);
            packageNameView = (TextView) itemView.findViewById(R.id.tv_packagename);
            iconView = (NiceImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Used for the fixed rows of types 1 and 2; it only wraps the inflated view.
     */
    final class PlaceholderViewHolder extends BaseServerHolder {
        private Context mContext;

        public PlaceholderViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;
        }
    }

    /**
     * Called only for switch changes made by the user, with the app, its switch and the new
     * checked state.
     */
    public interface OnAppSwitchListener {
        void onAppSwitchChanged(VpnAppInfo setVpnConfig, Switch notificationSwitch, boolean isChecked);
    }
}
