/*
 * Static request builders for server lists, connect and stop reports, a device-info call, update
 * info, notice time, banners, a push token, a region check and a code query. Each method builds a
 * request from the ApiRepository and subscribes it on the RequestDispatcher, using an
 * HttpSubscriber or HttpObjSubscriber that wraps the caller's callback. Methods with arguments
 * send only an encrypted "data" field made from the JSON of a plaintext map, and build the request
 * head from that plaintext map. The connect and stop calls choose between a repository V2 method
 * and the API service method, based on a stored preference and the chOnline flag.
 */
package com.free.vpn.core.module.vpnconnect;

import android.os.Build;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.util.TimeUtil;
import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpObjSubscriber;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.NetworkModule;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.NoticeInfo;
import com.free.vpn.core.module.vpnconnect.model.PcCodeInfo;
import com.free.vpn.core.module.vpnconnect.model.ServerListInfo;
import com.free.vpn.core.module.vpnconnect.model.UidInfo;
import com.free.vpn.core.module.vpnconnect.model.UpdateInfo;
import com.free.vpn.core.module.vpnconnect.model.UseInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfoRs;
import com.free.vpn.core.module.vpnconnect.model.VpnServerStopInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class VpnConnectApi extends BaseModule {

	/**
	 * 获取 NetworkModule
	 */
	private static NetworkModule getModule() {
		// Private here, unlike the public getModule of the other API classes, so outside code
		// cannot reach the module through this class.
		return CoreHolder.getInstance().getServiceModule();
	}

	/**
	 * 获取线路信息
	 * 
	 * @param callback
	 *            回调接口
	 * @throws Exception
	 */
	public static void getServerLists2(int group, int priority, ObjectCallback<ServerListInfo> callback) throws Exception{
		// The body holds a fixed "type" value and the caller's priority, and is then encrypted
		// into "data" like the other argument-taking requests.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("type", 5);
		body.put("priority", priority);
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// The result is delivered to an ObjectCallback through HttpObjSubscriber, not through the
		// TypedCallback pair used by the other methods in this class.
		HttpObjSubscriber subscriber = new HttpObjSubscriber<>(callback, TypeTokenTransform.EnumType.ServerListInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getServerLists(
						apiRepository.buildRequestHead(body),
						fields
				),
				subscriber
		);
	}
	/**
	 * Builds the connect body once and sends it by one of two routes. Both routes carry the same
	 * encrypted fields, and the plaintext body goes along for the head or the V2 call.
	 */
	public static void getServerConnectLists2(boolean chOnline, int protocol, String protocolName, String code, int kind,
											  String ip, String password, String kindIp, TypedCallback<VpnServerConnectInfoRs> callback) throws Exception{
		// Arguments map to keys as follows: protocol to "type", code to "code", kind to "area", ip
		// to "name", password to "operator", kindIp to "net", and protocolName to "protocol".
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("type", protocol);
		body.put("code", code);
		body.put("area", kind);
		body.put("name", ip);
		body.put("operator", password);
		body.put("net", kindIp);
		body.put("protocol", protocolName);
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		// If the stored "key_is_new_center_open" is positive (it reads 0 when unset), the request
		// goes through the repository's getServerConnectListsV2 with the raw body and fields, and
		// chOnline is ignored. Example: value 1 takes this branch whatever chOnline is, while
		// value 0 falls through to the chOnline check.
		if(ConfigPrefs.getInstance().getInt("key_is_new_center_open", 0) > 0){
			HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnServerConnectLists);
			getModule().getHttpClient().subscribe(
					getModule().getStorage().getServerConnectListsV2(
							body,
							fields
					),
					subscriber
			);
		} else {
			// With the preference off, chOnline true takes the same V2 repository call as the
			// branch above.
			if(chOnline){
				HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnServerConnectLists);
				getModule().getHttpClient().subscribe(
						getModule().getStorage().getServerConnectListsV2(
								body,
								fields
						),
						subscriber
				);
			} else {
				// Only the case preference 0 or less with chOnline false reaches the API service's
				// getServerConnectLists. There the head is built from the plaintext body.
				RequestDispatcher requestDispatcher = getModule().getHttpClient();
				ApiRepository apiRepository = getModule().getStorage();
				HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnServerConnectLists);
				requestDispatcher.subscribe(
						apiRepository.httpClient.getApiService().getServerConnectLists(
								apiRepository.buildRequestHead(body),
								fields
						),
						subscriber
				);
			}
		}
	}

    /**
     * 停止连接服务器接口
     * 
     * @param eventid
     *            事件ID
     * @param code
     *            服务器连接代码
     * @param area
     *            服务器区域id
     * @param callback
     *            回调接口
     * @throws Exception
     */
    public static void getServerConnectStopInfo2(boolean chOnline, long eventid, String code, int area, String ip,
			  TypedCallback<VpnServerStopInfo> callback) throws Exception{
		// eventid, a long, goes into the JSON together with code, area and ip. ip is sent under
		// "name", the same key the connect request uses for it.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("eventid", eventid);
		body.put("code", code);
		body.put("area", area);
		body.put("name", ip);
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		// The routing rule matches getServerConnectLists2: a positive preference, or chOnline
		// true, uses getServerConnectStopInfoV2. Only preference 0 with chOnline false reaches
		// getServerConnectStopInfo on the API service.
		if(ConfigPrefs.getInstance().getInt("key_is_new_center_open", 0) > 0) {
			HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnServerConnectStopInfo);
			getModule().getHttpClient().subscribe(
					getModule().getStorage().getServerConnectStopInfoV2(
							body,
							fields
					),
					subscriber
			);
		} else {
			if (chOnline) {
				HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnServerConnectStopInfo);
				getModule().getHttpClient().subscribe(
						getModule().getStorage().getServerConnectStopInfoV2(
								body,
								fields
						),
						subscriber
				);
			} else {
				RequestDispatcher requestDispatcher = getModule().getHttpClient();
				ApiRepository apiRepository = getModule().getStorage();
				HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnServerConnectStopInfo);
				requestDispatcher.subscribe(
						apiRepository.httpClient.getApiService().getServerConnectStopInfo(
								apiRepository.buildRequestHead(body),
								fields
						),
						subscriber
				);
			}
		}
    }
	/**
	 * Parameterless request: the empty map is both header input and body, so nothing here throws a
	 * checked exception.
	 */
	public static void getUpdateInfo2(TypedCallback<UpdateInfo> callback){
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getVpnUpdateInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getUpdateInfo(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
	}
	public static void getUid(TypedCallback<UidInfo> callback) throws Exception{
		// Sends the device model, the time zone string from TimeUtil and the OS release string;
		// none of these come from the caller.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("deviceModel", android.os.Build.MODEL);
		body.put("timezone", TimeUtil.getTimeZone());
		body.put("sysVersion", Build.VERSION.RELEASE);
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		// The endpoint called is getEnter, and its result is typed as UidInfo through the getUid
		// tag.
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.getUid);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getEnter(
						apiRepository.buildRequestHead(body),
						fields
				),
				subscriber
		);
	}

    public static void updateNoticeTime(int noticeTime, TypedCallback<NoticeInfo> callback) throws Exception{
        LinkedHashMap<String, Object> body = new LinkedHashMap<String, Object>();
        // noticeTime goes out under "notice", and the result is a NoticeInfo.
        body.put("notice", noticeTime);
        Map<String, Object> fields = new LinkedHashMap<>();

        fields.put("data", EncryptUtil.getInstance().encrypt(
                JsonUtil.toJson(body).getBytes("UTF-8")
        ));
        RequestDispatcher requestDispatcher = getModule().getHttpClient();
        ApiRepository apiRepository = getModule().getStorage();
        HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.NoticeInfo);
        requestDispatcher.subscribe(
                apiRepository.httpClient.getApiService().setNoticeTime(
                        apiRepository.buildRequestHead(body),
                        fields
                ),
                subscriber
        );
    }
	public static void getBanner2(int id, TypedCallback<BannerInfo> callback) throws Exception{
		LinkedHashMap<String, Object> body = new LinkedHashMap<String, Object>();
		// id is sent under the key "position", then encrypted into "data" like every
		// argument-taking request here.
		body.put("position", id);
		Map<String, Object> fields = new LinkedHashMap<>();

		fields.put("data", EncryptUtil.getInstance().encrypt(
				JsonUtil.toJson(body).getBytes("UTF-8")
		));
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.BannerInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getBanner(
						apiRepository.buildRequestHead(body),
						fields
				),
				subscriber
		);
	}
    public static void registerFcmToken(String id, TypedCallback<LoginInfo> callback) throws Exception{
        LinkedHashMap<String, Object> body = new LinkedHashMap<String, Object>();
        // The token string is sent under "token". The callback is typed LoginInfo and uses the
        // regist tag rather than a token-specific model.
        body.put("token", id);
        Map<String, Object> fields = new LinkedHashMap<>();

        fields.put("data", EncryptUtil.getInstance().encrypt(
                JsonUtil.toJson(body).getBytes("UTF-8")
        ));
        RequestDispatcher requestDispatcher = getModule().getHttpClient();
        ApiRepository apiRepository = getModule().getStorage();
        HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist);
        requestDispatcher.subscribe(
                apiRepository.httpClient.getApiService().setFcmToken(
                        apiRepository.buildRequestHead(body),
                        fields
                ),
                subscriber
        );
    }
	/**
	 * Empty-body query whose response is typed as UseInfo.
	 */
	public static void checkIsChina(TypedCallback<UseInfo> callback){
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.UseInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getIsChina(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
	}
	/**
	 * Empty-body request whose result is a PcCodeInfo. Like the other parameterless methods here,
	 * it declares no checked exception.
	 */
	public static void getPcCode2(TypedCallback<PcCodeInfo> callback){
		LinkedHashMap<String, Object> jsonBody = new LinkedHashMap<String, Object>();
		RequestDispatcher requestDispatcher = getModule().getHttpClient();
		ApiRepository apiRepository = getModule().getStorage();
		HttpSubscriber subscriber = new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.PcCodeInfo);
		requestDispatcher.subscribe(
				apiRepository.httpClient.getApiService().getPcCode(
						apiRepository.buildRequestHead(jsonBody),
						jsonBody
				),
				subscriber
		);
	}
}
