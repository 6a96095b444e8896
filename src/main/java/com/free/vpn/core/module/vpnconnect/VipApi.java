/*
 * Static request builders for membership features. Each method fills a body map, turns it into a
 * request through the ApiRepository's API service, and hands that request to the RequestDispatcher
 * together with an HttpSubscriber that wraps the caller's TypedCallback. Parameterless calls send
 * an empty map as both header input and body. Calls with arguments put them in a plaintext map,
 * serialize it to JSON, encode it as UTF-8, pass it to EncryptUtil and send only the result under
 * "data". The request head is still built from the plaintext map. Results reach the caller only
 * through the callback; no method returns a value.
 */
package com.free.vpn.core.module.vpnconnect;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.NetworkModule;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.VipEarn;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.free.vpn.core.module.vpnconnect.model.VipSummary;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VipApi extends BaseModule {

	/**
	 * 获取 NetworkModule
	 */
	public static NetworkModule getModule() {
		// Fetched from the CoreHolder singleton on each call, not stored, so every request method
		// sees the current service module.
		return CoreHolder.getInstance().getServiceModule();
	}

    /**
     * 会员信息接口
     *
     * @param callback
     *            回调接口
     */
	public static void getVipSummary2(TypedCallback<VipSummary> callback) {
		// Empty map: this request carries no parameters, and the same instance feeds
		// buildRequestHead and the body.
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// The callback is paired with the VipSummary tag, named after its response model; each
		// method here pairs its callback with such a tag.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipSummary);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getVipSummary(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
	}

    /**
     * 签到
     * 
     * @param callback
     *            回调接口
     */
	public static void getVipSign(TypedCallback<VipSign> callback) {
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// Like the summary call, this sends an empty body; only the endpoint and the VipSign tag
		// differ.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipSign);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().vipSign(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
	}

    /**
     * 邀请码是否有效
     * 
     * @param callback
     *            回调接口
     */
    public static void getIsInvite2(TypedCallback<VipInvite> callback){
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// Uses the same VipInvite tag and callback type as getInvite2 and rewardCode2; only the
		// endpoint called differs.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipInvite);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getIsInvite(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }

    /**
     * 获取是否填写过邀请码
     *
     * @param callback
     *            回调接口
     */
	public static void getInvite2(TypedCallback<VipInvite> callback) {
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipInvite);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getInvite(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }

    /**
     * 提交邀请码
     * 
     * @throws Exception
     */
    public static void rewardCode2(String code , TypedCallback<VipInvite> callback) throws Exception {
		// The plaintext map holds only the code. It is used to build the request head below but is
		// never sent as the body itself.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("code", code);
		Map<String, Object> fields = new LinkedHashMap<>();

		// The body sent is only the "data" entry: the JSON of the map as UTF-8 bytes, passed
		// through EncryptUtil. getBytes with a charset name throws the checked
		// UnsupportedEncodingException, which the throws Exception clause covers.
		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipInvite);
		// The head is built from the plaintext map while fields goes out as the payload, so the
		// head is computed from the unencrypted values.
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().rewardCode(
						apiRepository.buildRequestHead(body),
						fields
				),
				subscriber
		);
    }

    /**
     * 获取推广页banner
     * 
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void getRewardBanner2(TypedCallback<VipEarn> callback) throws Exception{
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipEarn);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().rewardBanner(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }

    /**
     * 高级会员价格
     * 
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void getSvipOption2(int pos, String source, TypedCallback<List<SVipPayInfo>> callback) throws Exception {
		// pos goes out under "type" and source under "country". LinkedHashMap iterates in
		// insertion order, so type comes before country whenever the map is walked.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("type", pos);
		body.put("country", source);
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// The callback receives a List of SVipPayInfo, paired with the SVipOption tag, whose name
		// differs from the model's.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.SVipOption);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getSvipOption(
						apiRepository.buildRequestHead(body),
						fields
				),
				subscriber
		);
    }

    /**
     * 积分收益信息接口
     * 
     * @param callback
     *            回调接口
     */
    public static void getWealthInfo2(TypedCallback<WealthInfo> callback) {
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.WealthInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getWealthInfo(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }

    /**
     * 上报订阅购买信息
     * 
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void setSubscriptionPurchase2(int isNew, int type, Receipt receipt, TypedCallback<PayResponse> callback) throws Exception {
		// isNew is sent as "type" and type is sent as "subscribe". Both are int, so swapping the
		// arguments at a call site would compile and silently swap these two fields.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("type", isNew);
		body.put("subscribe", type);
		// The Receipt object is placed in the map as is, and JsonUtil turns it into JSON together
		// with the rest of the body.
		body.put("receipt", receipt);
		// Both preference reads fall back to an empty string when the key was never stored, so the
		// purchase report is still sent with blank values.
		body.put("channel", ConfigPrefs.getInstance().getString("app_channel", ""));
		body.put("appsflyer_id", ConfigPrefs.getInstance().getString("app_appsflyer_id", ""));
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// The response is typed as PayResponse through the PayResponse tag.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.PayResponse);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().setSubscriptionPurchase(
						apiRepository.buildRequestHead(body),
						fields
				),
				subscriber
		);
    }

    /**
     * 更改试用用户的状态
     * 
     * @param callback
     *            回调接口
     */
    public static void checkSvipTrial(TypedCallback<IsVipTrialInfo> callback) {
		// Nothing is encoded or encrypted here, so unlike the argument-taking methods this one
		// declares no throws clause.
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.IsVipTrial);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().setIsSvipTrial(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }

    /**
     * 新用户低价商品
     * 
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void getNewUserPrice2(TypedCallback<NewUserPriceInfo> callback) throws Exception{
		// Because of the throws Exception declaration, callers must catch or rethrow Exception
		// even though this empty-body path makes no checked call.
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.NewUserPriceInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getNewUserPrice(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }

    /**
     * 获取福利信息
     * 
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void getWelfare2(TypedCallback<List<WelfareInfo>> callback) throws Exception{
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// The callback type is a List of WelfareInfo, and the WelfareInfo tag is paired with it.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.WelfareInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getWelfare(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
    }
}
