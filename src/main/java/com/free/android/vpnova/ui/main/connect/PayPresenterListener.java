/*
 * Handles the reply to the SVIP trial check. When the code is 0, the result is non-null and the
 * presenter still has a view, it caches the trial and purchase flags under keys prefixed with the
 * current user id and commits them. It then hands the same values to the view's onPayConfig.
 * PurchasePresenter.loadSvipConfig creates it, and the presenter's view field decides whether
 * anything happens.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class PayPresenterListener extends TypedCallback {
    final PurchasePresenter presenter;

    public PayPresenterListener(PurchasePresenter presenter, CallbackManager owner) {
        super(owner);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object result) {
        IsVipTrialInfo isVipTrialInfo = (IsVipTrialInfo) result;
        // A non-zero code, a null result or a detached view drops the reply without writing
        // preferences or calling the view.
        if (code == 0 && this.presenter.view != null && isVipTrialInfo != null) {
            // With no account the prefix stays empty, so a key reads "_key_loaded_trial_day"; for
            // user id 42 it reads "42_key_loaded_trial_day".
            String userId = "";
            if (PurchasePresenter.getAccountInfo() != null) {
                userId = PurchasePresenter.getAccountInfo().getUserId();
            }

            ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_expire", true);
            // Integer flags become booleans by being greater than zero, so 0 and negative values
            // both store false.
            ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_ispay", isVipTrialInfo.getIs_buy() > 0);
            ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_svip", isVipTrialInfo.getIs_svip() > 0);
            ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_buy_trial", isVipTrialInfo.getIs_buy_trial() > 0);
            ConfigPrefs.getInstance().putInt(userId + "_key_loaded_trial_day", isVipTrialInfo.getTrial_day());
            ConfigPrefs.getInstance().commit();
            isVipTrialInfo.getTrial();
            // The view gets the trial item id and day count, the same three flags just stored, and
            // the user id that prefixed the keys.
            this.presenter.view.onPayConfig(code, isVipTrialInfo.getTrial_item_id(), isVipTrialInfo.getTrial_day(), isVipTrialInfo.getIs_svip() > 0, isVipTrialInfo.getIs_buy_trial() > 0, isVipTrialInfo.getIs_buy() > 0, userId);
        }

    }
}
