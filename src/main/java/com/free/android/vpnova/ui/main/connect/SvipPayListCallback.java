/*
 * Merges the server's SVIP plan list with the pay config stored as JSON under key_new_pay_config
 * and, when the code is 0, passes the result to the view's onSVipPayList. Unlike
 * SvipCusPayListCallback, every stored item is listed on its own: the first two are inserted at
 * the front and the rest are appended. The merge runs only when the server list is non-empty, and
 * it adds to that list in place.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.NewPayConfig;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.syvitia.framework.task.manager.impl.CallbackManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class SvipPayListCallback extends TypedCallback {
    final PurchasePresenter presenter;

    public SvipPayListCallback(PurchasePresenter presenter, CallbackManager owner) {
        super(owner);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object result) {
        List svipPayInfos = (List) result;
        if (this.presenter.view != null) {
            if (code == 0) {
                // An empty or null server list skips the merge and reaches the view unchanged.
                if (svipPayInfos != null && svipPayInfos.size() > 0) {
                    Type list = (new SvipPayListTypeToken(this)).getType();
                    String jsonString = ConfigPrefs.getInstance().getString("key_new_pay_config", "");
                    List<NewPayConfig> temp = (List) (new Gson()).fromJson(jsonString, list);
                    // Gson gives null while no pay config is stored; there is nothing to merge then.
                    if (temp == null) {
                        temp = new ArrayList<>();
                    }
                    int index = 0;

                    // The first two configured items go to the top of the list, the rest are appended
                    for (NewPayConfig newPayConfig : temp) {
                        SVipPayInfo svipPayInfo = new SVipPayInfo();
                        svipPayInfo.setId(newPayConfig.getItem_id());
                        svipPayInfo.setTitle(newPayConfig.getTitle());
                        svipPayInfo.setMemo(newPayConfig.getDesc());
                        int subscribe = 0;
                        if (newPayConfig.getPay_type() == 0) {
                            subscribe = 1;
                        }

                        svipPayInfo.setSubscribe(subscribe);
                        svipPayInfo.setCurrency(newPayConfig.getCurrency());
                        svipPayInfo.setA_month_price(newPayConfig.getA_month_price());
                        // Example with stored A, B, C and server list [S]: A with the recommend
                        // text goes to 0, then B to 1, giving [A, B, S]. C is then appended with
                        // its own discount, and B gets no discount text.
                        if (index == 0) {
                            svipPayInfo.setDiscount(this.presenter.getContext().getResources().getString(R.string.svip_txt_recommend));
                            svipPayInfos.add(0, svipPayInfo);
                        } else if (index == 1) {
                            svipPayInfos.add(1, svipPayInfo);
                        } else {
                            svipPayInfo.setDiscount(newPayConfig.getDiscount());
                            svipPayInfos.add(svipPayInfo);
                        }

                        ++index;
                    }
                }

                this.presenter.view.onSVipPayList(svipPayInfos);
            }

        }
    }
}
