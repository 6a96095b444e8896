/*
 * Asks the server for update info and turns it into flags for the view. The server's number is
 * converted with TimeUtil2.toInt and compared with the installed version code, so number 120
 * against code 118 gives needUpdate true. forceUpdate is true only when the type converts to 1.
 * Nothing is delivered when the request fails or callback is null, so the view hears only
 * successful checks. The manual flag is passed through unchanged for the view to use.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.android.vpnova.ui.main.contract.UpdateContract;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.UpdateInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;
import com.syvitia.util.ChannelUtils;

public final class UpdatePresenter extends ActivityLifecycleDispatcher implements UpdateContract {

    UpdateContract.Callback callback;

    public UpdatePresenter(UpdateContract.Callback callback) {
        this.callback = callback;
    }

    public static AccountInfo getAccount() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    public final void checkUpdate(final boolean manual) {
        CoreHolder.getInstance().getServiceModule();
        VpnConnectApi.getUpdateInfo2(new TypedCallback(getPresenter()) {
            @Override
            public void onResult(int errCode, String msg, Object o) {
                UpdateInfo res = (UpdateInfo) o;
                if (callback != null && errCode == 0) {
                    int code = ChannelUtils.getVersionCode(UpdatePresenter.this.getContext());
                    boolean needUpdate = TimeUtil2.toInt(res.getNumber()) > code;
                    boolean forceUpdate = TimeUtil2.toInt(res.getType()) == 1;
                    callback.onUpdateInfo(
                            manual,
                            needUpdate,
                            forceUpdate,
                            res.getContent(),
                            res.getUrl()
                    );
                }
            }
        });
    }
}
