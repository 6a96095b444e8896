/*
 * Declares only a callback for a payment view; the contract adds no methods to ActivityLifecycle.
 * Through it the view receives SVIP price lists, new-user pricing, a completion notice, two state
 * codes and a pay configuration.
 */
package com.free.android.vpnova.ui.main.contract;

import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

public interface PayContract extends ActivityLifecycle {

    interface Callback {

        void onSVipPayList(List<SVipPayInfo> svipPayInfoList);

        void onNewUserPrice(NewUserPriceInfo newuserPrice);

        void onPayDone();

        void onPayStateA(int stateCode);

        void onPayStateB(int stateCode);

        void onPayConfig(int code, String msg, int num, boolean pay1, boolean pay2, boolean pay3, String n);
    }
}
