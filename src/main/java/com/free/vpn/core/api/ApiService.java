package com.free.vpn.core.api;

import com.free.vpn.core.httprequest.model.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import rx.c_2;

public interface ApiService {
    /**
     * 注册
     */
    @POST("/user/register")
    c_2< BaseModel<String> > regist(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Takes the same arguments as regist. Calling this method or regist decides which server path
     * handles the registration.
     */
    @POST("/v2/user/register")
    c_2<BaseModel<String>> registNew(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 首页数据请求
     */
    @POST("/v3/enter")
    c_2<BaseModel<String>> getEnter(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 登录
     */
    @POST("/user/login")
    c_2< BaseModel<String> > login(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * The method name loginout maps to the /user/logout path.
     */
    @POST("/user/logout")
    c_2<BaseModel<String>> loginout(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 发送验证码
     */
    @POST("/user/send")
    c_2<BaseModel<String>> sendVerificationCode(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 重置密码
     */
    @POST("/user/resetpwd")
    c_2<BaseModel<String>> resetpwd(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 修改账户名称
     */
    @POST("/v2/user/account_name")
    c_2<BaseModel<String>> editAccountName(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 删除账号
     */
    @POST("/v2/user/account_delete")
    c_2< BaseModel<String> > accountDel(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 获取账号信息
     */
    @POST("/v2/user/account")
    c_2<BaseModel<String>> getAccount(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * /v1/server/start  连接VPN上报
     */
    @POST("/v1/server/start")
    c_2<BaseModel<String>> getServerConnectLists(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /v2/server/start  连接VPN上报v2
     */
    @POST("/v2/server/start")
    c_2<BaseModel<String>> getServerConnectListsV2(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * /v1/server/end  断开VPN上报用户流量
     */
    @POST("/v1/server/end")
    c_2<BaseModel<String>> getServerConnectStopInfo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * /v2/server/end  断开VPN上报用户流量v2
     */
    @POST("/v2/server/end")
    c_2<BaseModel<String>> getServerConnectStopInfoV2(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取banner数据
     */
    @POST("/sys/banner")
    c_2<BaseModel<String>> getBanner(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取精选网站列表
     */
    @POST("/website/fine")
    c_2<BaseModel<String>> getBestWeb(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取热门网站列表
     */
    @POST("/website/hot")
    c_2<BaseModel<String>> getHotWeb(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取服务器列表
     */
    @POST("/server/lists")
    c_2<BaseModel<String>> getServerLists(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取vip简介
     */
    @POST("/v1/vip/summary")
    c_2<BaseModel<String>> getVipSummary(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /vip/invite 获取邀请信息
     */
    @POST("/vip/invite")
    c_2<BaseModel<String>> getInvite(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /vip/sign 获取签到信息
     */
    @POST("/vip/sign")
    c_2<BaseModel<String>> vipSign(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Has the same request shape as vipSign and getInvite, under /vip/earn.
     */
    @POST("/vip/earn")
    c_2<BaseModel<String>> vipEarn(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /user/wealth 用户钱包信息
     */
    @POST("/user/wealth")
    c_2<BaseModel<String>> getWealthInfo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /menu/version 获取是否升级
     */
    @POST("/menu/version")
    c_2<BaseModel<String>> getUpdateInfo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /menu/set 设置通知时间
     */
    @POST("/menu/set")
    c_2<BaseModel<String>> setNoticeTime(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /menu/setting 设置sns开关
     */
    @POST("/menu/setting")
    c_2<BaseModel<String>> setSnsSetting(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /v1/enter/reward 奖励接口
     */
    @POST("/v1/enter/reward")
    c_2<BaseModel<String>> reward(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /sys/token 上报fcm token
     */
    @POST("/sys/token")
    c_2<BaseModel<String>> setFcmToken(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * The method name getBestVideo maps to the /video/lists path.
     */
    @POST("/video/lists")
    c_2<BaseModel<String>> getBestVideo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /vip/android 验证订阅信息
     */
    @POST("/vip/android")
    c_2<BaseModel<String>> setSubscriptionPurchaseForVip(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * /svip/android 验证订阅信息
     */
    @POST("/svip/android")
    c_2<BaseModel<String>> setSubscriptionPurchase(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * /svip/trial 用户设置 svip 试用
     */
    @POST("/svip/trial")
    c_2<BaseModel<String>> setIsSvipTrial(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 查询是否首次充值
     * /svip/first
     * */
    @POST("/svip/first")
    c_2<BaseModel<String>> isFirstSvipPay(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * /v2/vip/reward
     * vip用户奖励领取
     * */
    @POST("/v2/vip/reward")
    c_2<BaseModel<String>> rewardCode(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * Some methods name the header parameter headerMap instead of headers. Retrofit reads only the
     * annotation, so the name does not change the request.
     */
    @POST("/pc/code")
    c_2<BaseModel<String>> getPcCode(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * This is the versioned is_invite check. The unversioned /vip/invite path is reached through
     * getInvite.
     */
    @POST("/v1/vip/is_invite")
    c_2<BaseModel<String>> getIsInvite(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /sys/compensate
     * 补偿详情
     * */
    @POST("/sys/compensate")
    c_2<BaseModel<String>> getCompensateList(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /sys/receive_compensate
     * 补偿生效
     * */
    @POST("/sys/receive_compensate")
    c_2<BaseModel<String>> getReceiveCompensate(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    @POST("/sys/reddot")
    c_2<BaseModel<String>> getReddot(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 查询是否属于国内用户
     * /sys/china
     * */
    @POST("/sys/china")
    c_2<BaseModel<String>> getUseChina(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 查询是否属于国内用户
     * /v1/sys/china
     * */
    @POST("/v1/sys/china")
    c_2<BaseModel<String>> getIsChina(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    @POST("/v1/vip/task")
    c_2<BaseModel<String>> vipConfigTask(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    @POST("/v2/svip/banner_earn")
    c_2<BaseModel<String>> rewardBanner(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    @POST("/sys/welfare")
    c_2<BaseModel<String>> getWelfare(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * The body parameter is named body here, which does not change what Retrofit sends.
     */
    @POST("/v2/svip/option")
    c_2<BaseModel<String>> getSvipOption(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> body
    );

    @POST("/v2/svip/new_user_price")
    c_2<BaseModel<String>> getNewUserPrice(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取 uid
     * */
    @POST("/v2/enter")
    c_2<BaseModel<String>> getUid(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );
}
