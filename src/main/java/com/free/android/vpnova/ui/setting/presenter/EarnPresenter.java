/*
 * Requests ad-reward minutes for the VIP redeem screen and reports the reply to its
 * VipRedeemViewListener. Both loadEarn variants end in the callback built by newEarnCallback. That
 * callback sends get_time to onOperationFailed on code 0 and sends the code to onOperationError
 * otherwise. The two-argument variant builds an encrypted request itself, while the no-argument
 * one leaves the request to VipApi.getRewardBanner2. Any exception while setting up a request is
 * reported as code -1.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.VipRedeemView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.api.ApiService;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.VipEarn;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EarnPresenter extends ActivityLifecycleDispatcher implements VipRedeemView {

    /**
     * A null value means there is no listener, and every path checks for it before calling back.
     */
    VipRedeemViewListener view;

    private Context mContext;

    public EarnPresenter(VipRedeemView.VipRedeemViewListener view,Context mContext){
        this.view = view;
        this.mContext = mContext;
    }

    public final void loadEarn() {
        try {
            // This call is made only for its side effect; its return value is not used.
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.getRewardBanner2(newEarnCallback());
        } catch (Exception e) {
            if (view != null) {
                view.onOperationError(-1);
            }
        }
    }

    /**
     * Claims the reward of a rewarded ad watched for the VIP centre: "task" claims that task
     * (/v1/vip/task with its id), "click" and "view" the ad minutes (/vip/earn with the type). Any
     * other type is the SVIP reward of loadEarn(). The result reaches the view as loadEarn's does.
     */
    public final void loadEarn(String type, int taskId) {
        // Example: type "banner" matches none of the three types, so the call becomes loadEarn()
        // and taskId is ignored.
        if (!"task".equals(type) && !"click".equals(type) && !"view".equals(type)) {
            loadEarn();
            return;
        }
        try {
            CoreHolder.getInstance().getVpnServerModule();
            Map<String, Object> params = new LinkedHashMap<>();
            // A task request carries only its numeric id, while click and view requests carry only
            // the type, e.g. {"type":"view"}.
            if ("task".equals(type)) {
                params.put("id", taskId);
            } else {
                params.put("type", type);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            // The params are serialised to JSON, UTF-8 encoded and encrypted into the single
            // "data" field; the request head is built from the unencrypted params.
            body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
            RequestDispatcher dispatcher = VipApi.getModule().getHttpClient();
            ApiRepository repository = VipApi.getModule().getStorage();
            Map<String, String> head = repository.buildRequestHead(params);
            ApiService service = repository.httpClient.getApiService();
            // The endpoint depends on the type, but both replies are parsed as VipEarn and go to
            // the same kind of callback.
            dispatcher.subscribe("task".equals(type) ? service.vipConfigTask(head, body) : service.vipEarn(head, body),
                    new HttpSubscriber<VipEarn>(newEarnCallback(), TypeTokenTransform.EnumType.VipEarn));
        } catch (Exception e) {
            if (view != null) {
                view.onOperationError(-1);
            }
        }
    }

    /**
     * Each call builds a fresh callback bound to getPresenter(). On code 0 the reply is assumed to
     * be a non-null VipEarn.
     */
    private TypedCallback newEarnCallback() {
        return new TypedCallback(getPresenter()) {
            @Override
            public void onResult(int code, String msg, Object data) {
                VipEarn bean = (VipEarn) data;
                if (view != null) {
                    if (code == 0) {
                        view.onOperationFailed(bean.getGet_time());
                    } else {
                        view.onOperationError(code);
                    }
                }
            }
        };
    }
}
