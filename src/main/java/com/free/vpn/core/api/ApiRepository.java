/*
 * Builds the headers for API calls and forwards requests to the Retrofit service set up once in
 * the constructor. buildRequestHead checksums a fixed key, the device id and a map's JSON. It puts
 * that checksum, together with device, language, version and channel fields, into an encrypted
 * BASE header, and adds a SIGN header from the current account's session key. Each report method
 * takes its headers from its first map and posts its second map as the body.
 */
package com.free.vpn.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.client2.RetrofitClient;
import com.free.vpn.core.httprequest.model.BaseModel;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.util.LocaleUtil;
import com.syvitia.util.ChannelUtils;
import com.syvitia.util.ChecksumUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * HTTP Repository
 */
@Singleton
public final class ApiRepository {
    /**
     * The constructor prepares this client before anything else, and the request methods read
     * getApiService() from it.
     */
    public RetrofitClient httpClient = new RetrofitClient();
    private Context mContext;

    @Inject
    public ApiRepository(Context context) {
        httpClient.createHttpClient();
        httpClient.initRetrofit();
        httpClient.initApiService();
        mContext = context;
    }

    /**
     * Returns null, after logging, if any step throws, including when bodyMap is null or the
     * device id is null.
     */
    public Map<String, String> buildRequestHead(Map<String, Object> bodyMap) {
        String deviceId;
        Exception e1;
        try {
            // A failure inside the retry is not caught here and falls through to the outer catch.
            try {
                deviceId = NetworkUtil.getDeviceId(mContext);
            } catch (Exception e2) {
                // retry once before giving up
                deviceId = NetworkUtil.getDeviceId(mContext);
            }

            List<byte[]> listBytes = new ArrayList<>();
            // The checksum input is the key bytes, then the device id bytes, then the body JSON
            // only when bodyMap is non-empty.
            byte[] appIdBt = "YOUR_CHECKSUM_KEY".getBytes();
            byte[] deviceIdBt = deviceId.getBytes();
            listBytes.add(appIdBt);
            listBytes.add(deviceIdBt);
            if (bodyMap.size() > 0) {
                byte[] bodyBt = JsonUtil.toJson(bodyMap).getBytes();
                listBytes.add(bodyBt);
            }
            byte[] resultByte = concatBytes(listBytes);
            String check_sum = ChecksumUtil.compute(resultByte);

            Logger.d("RequestHead!!", check_sum);
            // LinkedHashMap keeps the order of the puts when the map is iterated.
            Map<String, Object> baseValue = new LinkedHashMap<String, Object>();

            baseValue.put("checksum", check_sum);
            baseValue.put("deviceid", deviceId);
            baseValue.put("platform", "1");
            baseValue.put("lang", ConfigPrefs.getLanguageCode());
            baseValue.put("syslang", LocaleUtil.toLanguageCode(LocaleUtil.getSystemLocale(), false));
            baseValue.put("version", String.valueOf(ChannelUtils.getVersionCode(mContext)));
            baseValue.put("down", ConfigPrefs.getInstance().getString("app_channel", ""));
            baseValue.put("appid", "201");
            Map<String, String> headers = new LinkedHashMap<>();
            // The checksum travels inside the encrypted BASE JSON, not as a header of its own.
            headers.put("BASE", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(baseValue).getBytes("UTF-8")));
            String sessionKey = "";
            // An account without help info throws here, so the method returns null.
            AccountInfo accountInfo = CoreHolder.getInstance().getAccountInfo();
            if (accountInfo != null) {
                sessionKey = accountInfo.getAccountHelpInfo().getSessionKey();
            }

            // SIGN is always present, and it is empty when there is no account or no session key.
            if (!TextUtils.isEmpty(sessionKey)) {
                headers.put("SIGN", EncryptUtil.getInstance().encrypt(sessionKey.getBytes("UTF-8")));
            } else {
                headers.put("SIGN", "");
            }

            return headers;
        } catch (Exception e2) {
            e1 = e2;
        }

        Logger.e("UseCaseRepository", "getRequestHead  Exception e = " + e1.getMessage());
        e1.printStackTrace();
        return null;
    }

    /**
     * Writes the arrays back to back in list order: {"ab","c"} gives "abc", and so does
     * {"a","bc"}, because no lengths are recorded. Returns null only if writing throws.
     */
    private static byte[] concatBytes(List<byte[]> l_itemBytes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < l_itemBytes.size(); i++) {
                bos.write(l_itemBytes.get(i));
            }
            bos.flush();
            byte[] bytes = bos.toByteArray();
            return bytes;
        } catch (IOException p_iO_ex) {
            p_iO_ex.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException p_iO_ex) {
            }
        }
        return null;
    }

    /**
     * 连接VPN上报v2
      */
    public Observable<BaseModel<String>> getServerConnectListsV2(
            Map<String, Object> bodyMap1,
            Map<String, Object> bodyMap
    ) {
        // The header checksum covers bodyMap1, while bodyMap is what gets posted.
        return httpClient.getApiService().getServerConnectListsV2(
                buildRequestHead(bodyMap1),
                bodyMap
        );
    }

    /**
     * /v2/server/end  断开VPN上报用户流量v2
     */
    public Observable<BaseModel<String>> getServerConnectStopInfoV2(
            Map<String, Object> bodyMap1,
            Map<String, Object> bodyMap
    ) {
        return httpClient.getApiService().getServerConnectStopInfoV2(
                buildRequestHead(bodyMap1),
                bodyMap
        );
    }
}
