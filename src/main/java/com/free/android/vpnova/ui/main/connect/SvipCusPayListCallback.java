/*
 * Merges the server's SVIP plan list with the pay config stored as JSON under key_new_pay_config
 * and, on code 0, passes the list to the view's onSVipPayList. The stored config is parsed by Gson
 * through SvipCusPayListTypeToken. The first stored item goes to the head of the list with the
 * recommend label and carries the second stored item nested inside it. The remaining items are
 * appended, so the second item is never listed by itself. The server list is changed in place with
 * add, so it has to be a mutable list.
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
import java.util.Iterator;
import java.util.List;

public final class SvipCusPayListCallback extends TypedCallback {
    final PurchasePresenter presenter;

    public SvipCusPayListCallback(PurchasePresenter presenter, CallbackManager owner) {

        super(owner);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object result) {
        List svipPayInfoList = (List) result;
        if (this.presenter.view != null) {
            if (code == 0) {
                // The TypeToken subclass captures List<NewPayConfig> so Gson builds typed
                // NewPayConfig elements.
                Type list = (new SvipCusPayListTypeToken(this)).getType();
                String jsonString = ConfigPrefs.getInstance().getString("key_new_pay_config", "");
                List list1 = (List) (new Gson()).fromJson(jsonString, list);
                // The first entry carries the second config item, so the merge needs at least two
                // stored items (Gson gives null while none are stored).
                if (svipPayInfoList != null && svipPayInfoList.size() > 0 && list1 != null && list1.size() >= 2) {
                    int index = 0;

                    // The second configured item is attached to the first entry instead of being listed on its own
                    for (Iterator iterator = list1.iterator(); iterator.hasNext(); ++index) {
                        NewPayConfig newPayConfig = (NewPayConfig) iterator.next();
                        SVipPayInfo svipPayInfo = new SVipPayInfo();
                        svipPayInfo.setId(newPayConfig.getItem_id());
                        svipPayInfo.setTitle(newPayConfig.getTitle());
                        svipPayInfo.setMemo(newPayConfig.getDesc());
                        int subscribe = 0;
                        // Pay type 0 means a subscription (subscribe 1); any other pay type gives
                        // 0.
                        if (newPayConfig.getPay_type() == 0) {
                            subscribe = 1;
                        }

                        svipPayInfo.setSubscribe(subscribe);
                        svipPayInfo.setCurrency(newPayConfig.getCurrency());
                        svipPayInfo.setA_month_price(newPayConfig.getA_month_price());
                        // Example with stored items A, B, C and D: A gets the recommend text and B
                        // attached, then goes to position 0; B is skipped; C and D are appended
                        // with their own discount text.
                        if (index == 0) {
                            svipPayInfo.setDiscount(this.presenter.getContext().getResources().getString(R.string.svip_txt_recommend));
                            NewPayConfig temp = (NewPayConfig) list1.get(1);
                            SVipPayInfo temp2 = new SVipPayInfo();
                            temp2.setId(temp.getItem_id());
                            temp2.setTitle(temp.getTitle());
                            temp2.setMemo(temp.getDesc());
                            boolean tempSubscription = true;
                            if (temp.getPay_type() != 0) {
                                tempSubscription = false;
                            }

                            temp2.setSubscribe(tempSubscription ? 1 : 0);
                            temp2.setCurrency(temp.getCurrency());
                            temp2.setA_month_price(temp.getA_month_price());
                            svipPayInfo.setSvipCusThreeInfo(temp2);
                            svipPayInfoList.add(0, svipPayInfo);
                        } else {
                            if (index == 1) {
                                // continue still runs the loop's ++index, so index keeps matching
                                // each item's position in the stored list.
                                continue;
                            }

                            svipPayInfo.setDiscount(newPayConfig.getDiscount());
                            svipPayInfoList.add(svipPayInfo);
                        }
                    }
                }

                // Reached on every code 0, even when no merge happened, so the view can get an
                // unchanged, empty or null list.
                this.presenter.view.onSVipPayList(svipPayInfoList);
            }

        }
    }
}
