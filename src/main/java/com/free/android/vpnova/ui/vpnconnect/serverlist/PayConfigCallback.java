/*
 * Receives the server's pay option list for VpnConnectPresenter and hands it to the presenter's
 * view. On a zero status with a non-empty list, the locally saved pay configs are decoded, turned
 * into SVipPayInfo entries and spliced into that same list, so the view gets one combined list. A
 * null view or a non-zero status means the view is not called at all.
 */
package com.free.android.vpnova.ui.vpnconnect.serverlist;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.NewPayConfig;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.syvitia.framework.task.manager.impl.CallbackManager;

import java.lang.reflect.Type;
import java.util.List;

final class PayConfigCallback extends TypedCallback {
    final VpnConnectPresenter presenter;

    PayConfigCallback(VpnConnectPresenter presenter, CallbackManager basePresenter) {
        super(basePresenter);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int status, String errorMsg, Object data) {
        // The unchecked cast relies on the request layer passing a list of SVipPayInfo; a null
        // payload stays null and is passed on to the view as is.
        List<SVipPayInfo> list = (List<SVipPayInfo>) data;
        if (presenter.view != null) {
            if (status == 0) {
                // Local configs are merged only into a non-empty server list; a null or empty list
                // is delivered as it came, without local entries.
                if (list != null && list.size() > 0) {
                    // Locally stored pay configs are merged in front of the server-provided options
                    List<NewPayConfig> payConfigs = new Gson().fromJson(ConfigPrefs.getInstance().getString("key_new_pay_config", ""), (Type) new PayConfigListType(this).getType());
                    int i = 0;
                    // Gson gives null when the pref is unset; the server list then goes on alone.
                    if (payConfigs != null) for (NewPayConfig configInfo : payConfigs) {
                        SVipPayInfo sVipPayInfo = new SVipPayInfo();
                        sVipPayInfo.setId(configInfo.getItem_id());
                        sVipPayInfo.setTitle(configInfo.getTitle());
                        sVipPayInfo.setMemo(configInfo.getDesc());
                        // A pay_type of 0 gives subscribe 1; any other pay_type gives subscribe 0.
                        sVipPayInfo.setSubscribe(configInfo.getPay_type() == 0 ? 1 : 0);
                        sVipPayInfo.setCurrency(configInfo.getCurrency());
                        sVipPayInfo.setA_month_price(configInfo.getA_month_price());
                        // The first local config goes to the top with the recommend label, the
                        // second goes right after it, and the rest go to the end. Example: server
                        // [A,B] with local [X,Y,Z] becomes [X,A,B], then [X,Y,A,B], then
                        // [X,Y,A,B,Z].
                        if (i == 0) {
                            sVipPayInfo.setDiscount(presenter.getContext().getResources().getString(R.string.svip_txt_recommend));
                            list.add(0, sVipPayInfo);
                        } else if (i == 1) {
                            list.add(1, sVipPayInfo);
                        } else {
                            list.add(sVipPayInfo);
                        }
                        i++;
                    }
                }
                // Reached for any zero status, so the view is told even when the list is null or
                // empty.
                presenter.view.onPayConfigs(list);
            }
        }
    }
}
