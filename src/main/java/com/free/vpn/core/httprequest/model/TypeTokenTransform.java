/*
 * Maps each request kind to the full generic Gson type that its decrypted JSON is parsed into.
 * HttpSubscriber and HttpObjSubscriber call getTypeToken with the EnumType they were built with
 * and pass the Type to Gson.fromJson. Most kinds wrap a payload, or a list of payloads, in
 * BaseModel, while five parse as a bare class. HttpSubscriber casts the parsed result to BaseModel
 * and HttpObjSubscriber casts it to CodeModel, so each kind has to go to a subscriber whose cast
 * its type fits.
 */
package com.free.vpn.core.httprequest.model;

import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.BestSiteBaseInfo;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfoRs;
import com.free.vpn.core.module.vpnconnect.model.FirstSvipPay;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.NoticeInfo;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.PcCodeInfo;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.ServerListInfo;
import com.free.vpn.core.module.vpnconnect.model.SnsSettingInfo;
import com.free.vpn.core.module.vpnconnect.model.UidInfo;
import com.free.vpn.core.module.vpnconnect.model.UpdateInfo;
import com.free.vpn.core.module.vpnconnect.model.UseInfo;
import com.free.vpn.core.module.vpnconnect.model.VipEarn;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.free.vpn.core.module.vpnconnect.model.VipPayResponse;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.free.vpn.core.module.vpnconnect.model.VipSummary;
import com.free.vpn.core.module.vpnconnect.model.VpnBestVideoRs;
import com.free.vpn.core.module.vpnconnect.model.VpnHotSiteRs;
import com.free.vpn.core.module.vpnconnect.model.VpnReceiveCompensateRs;
import com.free.vpn.core.module.vpnconnect.model.VpnReddotRs;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfoRs;
import com.free.vpn.core.module.vpnconnect.model.VpnServerInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerStopInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TypeTokenTransform {
    /**
     * The constants name request kinds, and many share a name with their payload class. All 31
     * have a case in getTypeToken, so a new constant needs a case there too or it falls to
     * default.
     */
    public enum EnumType {
        getVpnServerLists,
        getVpnServerConnectLists,
        getVpnServerConnectStopInfo,
        getVpnUpdateInfo,
        getUid,
        regist,
        VipSummary,
        VipSign,
        VipInvite,
        ServerListInfo,
        NoticeInfo,
        BannerInfo,
        VipEarn,
        SVipOption,
        WealthInfo,
        PayResponse,
        UseInfo,
        VipPayResponse,
        FirstSvipPay,
        HotSite,
        BestSite,
        BestVideo,
        Reddot,
        Compensate,
        ReceiveCompensate,
        SnsNotifySetting,
        IsVipTrial,
        NewUserPriceInfo, PcCodeInfo, WelfareInfo, LoginAccount
    }

    /**
     * 获取 TypeToken
     */
    public static Type getTypeToken(EnumType type) {
        // Each call creates a fresh anonymous TypeToken subclass. That subclass is what lets Gson
        // see a full generic type such as BaseModel<List<VpnServerInfo>> despite erasure.
        Type result = null;
        // A null argument makes this switch throw NullPointerException, which the subscribers'
        // inner catch reports as -1.
        switch (type) {
            case getVpnServerLists:
                // List kinds expect data to be a JSON array. An object there makes Gson throw, and
                // the subscribers report that as -1. SVipOption, WelfareInfo and LoginAccount
                // behave the same way.
                result = new TypeToken<BaseModel<List<VpnServerInfo>>>() {
                }.getType();
                break;
            case getVpnServerConnectLists:
                result = new TypeToken<BaseModel<VpnServerConnectInfoRs>>() {
                }.getType();
                break;
            case getVpnUpdateInfo:
                result = new TypeToken<BaseModel<UpdateInfo>>() {
                }.getType();
                break;
            case getVpnServerConnectStopInfo:
                result = new TypeToken<BaseModel<VpnServerStopInfo>>() {
                }.getType();
                break;
            case getUid:
                result = new TypeToken<BaseModel<UidInfo>>() {
                }.getType();
                break;
            case regist:
                result = new TypeToken<BaseModel<LoginInfo>>() {
                }.getType();
                break;
            case VipSummary:
                result = new TypeToken<BaseModel<VipSummary>>() {
                }.getType();
                break;
            case VipSign:
                result = new TypeToken<BaseModel<VipSign>>() {
                }.getType();
                break;
            case VipInvite:
                result = new TypeToken<BaseModel<VipInvite>>() {
                }.getType();
                break;
            // This is parsed as a bare ServerListInfo with no BaseModel around it, so the
            // decrypted JSON itself must have that class's shape.
            case ServerListInfo:
                result = new TypeToken<ServerListInfo>() {
                }.getType();
                break;
            case NoticeInfo:
                result = new TypeToken<BaseModel<NoticeInfo>>() {
                }.getType();
                break;
            case BannerInfo:
                result = new TypeToken<BaseModel<BannerInfo>>() {
                }.getType();
                break;
            case VipEarn:
                result = new TypeToken<BaseModel<VipEarn>>() {
                }.getType();
                break;
            case SVipOption:
                result = new TypeToken<BaseModel<List<SVipPayInfo>>>() {
                }.getType();
                break;
            case WelfareInfo:
                result = new TypeToken<BaseModel<List<WelfareInfo>>>() {
                }.getType();
                break;
            case LoginAccount:
                result = new TypeToken<BaseModel<List<LoginAccountInfos>>>() {
                }.getType();
                break;
            case WealthInfo:
                result = new TypeToken<BaseModel<WealthInfo>>() {
                }.getType();
                break;
            case PayResponse:
                result = new TypeToken<BaseModel<PayResponse>>() {
                }.getType();
                break;
            case VipPayResponse:
                result = new TypeToken<BaseModel<VipPayResponse>>() {
                }.getType();
                break;
            case UseInfo:
                result = new TypeToken<BaseModel<UseInfo>>() {
                }.getType();
                break;
            case FirstSvipPay:
                result = new TypeToken<BaseModel<FirstSvipPay>>() {
                }.getType();
                break;
            // HotSite, Reddot, Compensate and ReceiveCompensate also parse the whole JSON as their
            // own class without a BaseModel wrapper, so their code and message fields come from
            // that class, if it has them.
            case HotSite:
                result = new TypeToken<VpnHotSiteRs>() {
                }.getType();
                break;
            case BestSite:
                result = new TypeToken<BaseModel<BestSiteBaseInfo>>() {
                }.getType();
                break;
            case BestVideo:
                result = new TypeToken<BaseModel<VpnBestVideoRs>>() {
                }.getType();
                break;
            case Reddot:
                result = new TypeToken<VpnReddotRs>() {
                }.getType();
                break;
            case Compensate:
                result = new TypeToken<CompensateInfoRs>() {
                }.getType();
                break;
            case ReceiveCompensate:
                result = new TypeToken<VpnReceiveCompensateRs>() {
                }.getType();
                break;
            case SnsNotifySetting:
                result = new TypeToken<BaseModel<SnsSettingInfo>>() {
                }.getType();
                break;
            case IsVipTrial:
                result = new TypeToken<BaseModel<IsVipTrialInfo>>() {
                }.getType();
                break;
            case NewUserPriceInfo:
                result = new TypeToken<BaseModel<NewUserPriceInfo>>() {}.getType();
                break;
            case PcCodeInfo:
                result = new TypeToken<BaseModel<PcCodeInfo>>() {}.getType();
                break;
            // Default is not reached for any current constant. A constant added without a case
            // would return null here, and the subscribers would pass that null Type on to Gson.
            default:
                break;
        }
        return result;
    }

}
