/*
 * Handles the reply to a purchase report for VpnTrialPresenter's view. Success needs a zero outer
 * status and a zero status inside the PayResponse. On success, the receipt's order id, its product
 * id and the pay type are saved in ConfigPrefs under keys prefixed by the current user id, and
 * then onPaySuccess is called. Otherwise onPayError gets the inner status, or the outer one when
 * the request itself failed.
 */
package com.free.android.vpnova.ui.vpnconnect.serverlist;

import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class PayResultCallback extends TypedCallback {
    final VpnTrialPresenter presenter;
    final Receipt receipt;
    final int payType;

    public PayResultCallback(VpnTrialPresenter presenter, CallbackManager basePresenter, Receipt receipt, int payType) {
        super(basePresenter);
        this.presenter = presenter;
        this.receipt = receipt;
        this.payType = payType;
    }

    @Override
    public final void onResult(int status, String errorMsg, Object result) {
        PayResponse data = (PayResponse) result;
        if (presenter.view != null) {
            if (status == 0) {
                if (data.getStatus() == 0) {
                    AccountInfo accountInfo = VpnTrialPresenter.currentAccount();
                    String userId = accountInfo != null ? accountInfo.getUserId() : "";
                    // With no current account the prefix is empty, so the bare key names are used;
                    // these are the same keys that VpnConnectPresenter.payReceipt writes.
                    ConfigPrefs.getInstance().putString(userId + "key_pay_sub_orderid", receipt.getOrderId());
                    ConfigPrefs.getInstance().putString(userId + "key_pay_sub_ordersku", receipt.getProductId());
                    ConfigPrefs.getInstance().putInt(userId + "key_pay_sub_type", payType);
                    ConfigPrefs.getInstance().commit();
                    presenter.view.onPaySuccess();
                    return;
                }
                presenter.view.onPayError(data.getStatus());
            } else {
                presenter.view.onPayError(status);
            }
        }
    }
}
