/*
 * Sends one parameterless request for the compensate list and hands the response to the caller's
 * ObjectCallback. The request goes through the shared NetworkModule: the RequestDispatcher
 * subscribes the request built by the ApiRepository's API service, paired with an
 * HttpObjSubscriber that wraps the callback.
 */
package com.free.vpn.core.module.vpnconnect;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpObjSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.NetworkModule;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfoRs;

import java.util.LinkedHashMap;

public class CompensateApi extends BaseModule {

	/**
	 * 获取 NetworkModule
	 */
	public static NetworkModule getModule() {
		// Looked up on every call rather than cached, so each request uses whichever service
		// module CoreHolder holds at that moment.
		return CoreHolder.getInstance().getServiceModule();
	}

    /**
     * 获取补偿列表接口
     * 
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void attach(ObjectCallback<CompensateInfoRs> callback) throws Exception{
		// The empty map serves as both the header input and the request body, so the call carries
		// no parameters of its own.
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// Uses HttpObjSubscriber with the Compensate tag, unlike the TypedCallback and
		// HttpSubscriber pair used by most request methods in this package.
		HttpObjSubscriber subscriber = new HttpObjSubscriber<>(callback, TypeTokenTransform.EnumType.Compensate);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getCompensateList(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }
}
