/*
 * Drives the welfare screen: it fetches pending compensations, claims a single compensation, and
 * builds the welfare card list from local defaults plus server entries. loadCompensate and
 * loadWelfare report to the CompensateViewListener through anonymous callbacks, while
 * receiveCompensate relies on CompensateCallback. loadWelfare starts a background task and a
 * server request at the same time and merges both into one shared list, so the view can receive
 * that list twice. Every method swallows exceptions, so an error during setup is dropped without
 * any callback.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.CompensateView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpObjSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.CompensateApi;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfo;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfoRs;
import com.free.vpn.core.module.vpnconnect.model.VpnReceiveCompensateRs;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
import com.free.vpn.core.task.ReportTask;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WelfarePresenter extends ActivityLifecycleDispatcher implements CompensateView {

    /**
     * This field is package-visible so CompensateCallback can reach it; a null view turns every
     * callback into a no-op.
     */
    CompensateView.CompensateViewListener view;

    private Context mContext;

    public WelfarePresenter(CompensateView.CompensateViewListener view, Context mContext){
        this.view = view;
        this.mContext = mContext;
    }

    public final void loadCompensate() {
        try {
            // This call is made only for its side effect; its return value is not used.
            CoreHolder.getInstance().getVpnStateModule();
            CompensateApi.attach(new ObjectCallback<CompensateInfoRs>(getPresenter()) {

                @Override
                public void onResult(int code, String msg, Object data) {
                    // Only a successful reply with a body reaches the view, and errors are
                    // dropped.
                    if (view != null) {
                        if (code == 0 && data != null) {
                            view.onCompensateResult(code, (CompensateInfoRs) data);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Claims one compensation: POST /sys/receive_compensate with its id. The claimed info reaches
     * onCompensateLoaded through CompensateCallback; failures are not reported.
     */
    public final void receiveCompensate(CompensateInfo info) {
        try {
            // This call is made only for its side effect; the endpoint is then reached through
            // CompensateApi's module.
            CoreHolder.getInstance().getVpnStateModule();
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("id", info.getId());
            Map<String, Object> body = new LinkedHashMap<>();
            // The id is JSON encoded, UTF-8 bytes are encrypted and sent as the "data" field, and
            // the request head is built from the plain params.
            body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
            RequestDispatcher dispatcher = CompensateApi.getModule().getHttpClient();
            ApiRepository repository = CompensateApi.getModule().getStorage();
            // The CompensateInfo passed in travels with the callback, so the view gets that same
            // object back on success.
            dispatcher.subscribe(repository.httpClient.getApiService().getReceiveCompensate(repository.buildRequestHead(params), body),
                    new HttpObjSubscriber<VpnReceiveCompensateRs>(new CompensateCallback(this, getPresenter(), info),
                            TypeTokenTransform.EnumType.ReceiveCompensate));
        } catch (Exception e) {
        }
    }

    /**
     * The cards can arrive in either order: local cards through onPostExecute with false, and
     * server cards through onResult with true.
     */
    public final void loadWelfare() {
        try {
            // One list is filled on the main thread by onPostExecute and by the server callback,
            // and the same instance is passed to the view each time.
            final List<WelfareInfo> welfareList = new ArrayList<>();

            bolts.Task.callInBackground(new ReportTask() {
                @Override
                public Object doInBackground(Object o) {
                    List<WelfareInfo> localList = new ArrayList<>();
                    AccountInfo accountInfo = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
                    String userId = "";
                    if (accountInfo != null) {
                        userId = accountInfo.getUserId();
                    }
                    // The new-user card appears until the per-user flag _key_loaded_svip_ispay is
                    // true; when signed out, the key starts with the underscore.
                    if (!ConfigPrefs.getInstance().getBoolean(userId + "_key_loaded_svip_ispay", false)) {
                        WelfareInfo newUserInfo = new WelfareInfo();
                        newUserInfo.setType(WelfareInfo.TYPE_NEWUSER);
                        newUserInfo.setResource(R.drawable.bg_vpn_newuser_get);
                        newUserInfo.setIsnew(true);
                        localList.add(newUserInfo);
                    }

                    WelfareInfo inviteFriend = new WelfareInfo();
                    inviteFriend.setType(WelfareInfo.TYPE_INVITE);
                    inviteFriend.setResource(R.drawable.bg_vpn_invite_get);
                    inviteFriend.setIsnew(false);

                    WelfareInfo checkin = new WelfareInfo();
                    checkin.setType(WelfareInfo.TYPE_SIGN);
                    checkin.setResource(R.drawable.bg_vpn_sign_get);
                    checkin.setIsnew(false);

                    // The local order is the new-user card when present, then invite, then
                    // check-in.
                    localList.add(inviteFriend);
                    localList.add(checkin);

                    return localList;
                }

                @Override
                public void onPostExecute(Object result) {
                    // Appends the local cards after any entries the server callback has already
                    // inserted.
                    welfareList.addAll((List<WelfareInfo>) result);
                    if (view != null) {
                        view.onWelfareLoaded(welfareList, false);
                    }
                }
            });

            // This request is issued right after the background task is started, without waiting
            // for it.
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.getWelfare2(new TypedCallback(getPresenter()) {

                @Override
                public void onResult(int code, String msg, Object data) {
                    List<WelfareInfo> list = (List<WelfareInfo>) data;

                    if (view != null) {
                        if (code == 0) {

                            if (list != null) {
                                // Server entries go to the front, e.g. local [invite, sign] plus
                                // server [a] becomes [a, invite, sign]; if the server answers
                                // first, the local cards are appended later.
                                welfareList.addAll(0, list);
                            }
                            // The list is passed on even when the server sent null, while a
                            // non-zero code sends nothing.
                            view.onWelfareLoaded(welfareList, true);

                        }
                    }
                }

            });
        } catch (Exception e) {
        }
    }
}
