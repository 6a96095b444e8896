/*
 * Static helpers for account requests. Each call builds an empty ordered parameter map, takes the
 * dispatcher and repository from the network module, builds the request head from that map, and
 * hands the service call to the dispatcher with a subscriber that parses the reply by transform
 * type and reports to the typed callback.
 */
package com.free.vpn.core.module.account;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.NetworkModule;
import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.syvitia.util.HashUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class AccountRequests extends BaseModule {

    /**
     * Looks the module up on the core singleton on each call; its getters build the client on
     * first use.
     */
    public static NetworkModule getNetworkModule() {
        return CoreHolder.getInstance().getServiceModule();
    }

    /**
     * Null input returns null instead of being hashed.
     */
    public static String hash(String value) {
        return value == null ? null : HashUtil.hash(value);
    }

    public static void logout(TypedCallback<LoginInfo> callback) {
        LinkedHashMap<String, Object> paramSource = new LinkedHashMap<>();
        RequestDispatcher client = getNetworkModule().getHttpClient();
        ApiRepository storage = getNetworkModule().getStorage();

        // The reply is parsed with the regist transform type, as LoginInfo.
        client.subscribe(storage.httpClient.getApiService().loginout(storage.buildRequestHead(paramSource), paramSource),
                new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist));
    }


    public static void fetchAccountList(TypedCallback<List<LoginAccountInfos>> callback) {
        LinkedHashMap<String, Object> paramSource = new LinkedHashMap<>();
        RequestDispatcher client = getNetworkModule().getHttpClient();
        ApiRepository storage = getNetworkModule().getStorage();

        // The reply is parsed as a list of account entries through the LoginAccount transform
        // type.
        client.subscribe(storage.httpClient.getApiService().getAccount(storage.buildRequestHead(paramSource), paramSource),
                new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.LoginAccount));
    }

}
