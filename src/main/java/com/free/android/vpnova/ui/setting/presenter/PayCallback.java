/*
 * Reports the server's verdict on a purchase to the VIP centre view. A reply counts as a success
 * only when both the code and the VipPayResponse status are 0. On success the receipt's order and
 * product ids are stored per user in ConfigPrefs and onPaySucceeded runs. A non-zero status or
 * code is passed unchanged to onPayFailed.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.VipPayResponse;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class PayCallback extends TypedCallback {
    final VipCenterPresenter presenter;
    final Receipt receipt;

    public PayCallback(VipCenterPresenter presenter, CallbackManager binder, Receipt receipt) {
        super(binder);
        this.presenter = presenter;
        this.receipt = receipt;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        VipPayResponse vipPayResponse = (VipPayResponse) data;
        if (this.presenter.view != null) {
            if (code == 0) {
                // The status is read only after code 0, so the body must be present on success;
                // for example, code 0 with status 2 calls onPayFailed(2).
                if (vipPayResponse.getStatus() == 0) {
                    AccountInfo accountInfo = VipCenterPresenter.getAccountInfo();
                    String userId = accountInfo != null ? accountInfo.getUserId() : "";
                    com.free.vpn.core.module.system.ConfigPrefs.getInstance().putString(userId + "key_pay_sub_orderid_vip", this.receipt.getOrderId());
                    com.free.vpn.core.module.system.ConfigPrefs.getInstance().putString(userId + "key_pay_sub_orderid_vipsku", this.receipt.getProductId());
                    com.free.vpn.core.module.system.ConfigPrefs.getInstance().save();
                    this.presenter.view.onPaySucceeded();
                    return;
                }
                this.presenter.view.onPayFailed(vipPayResponse.getStatus());
                return;
            }
            this.presenter.view.onPayFailed(code);
        }
    }
}
