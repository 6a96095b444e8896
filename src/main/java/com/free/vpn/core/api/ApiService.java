/*
 * Declares the server endpoints as a Retrofit interface. Every method is a POST to a fixed path
 * that takes a header map and a body map and returns an RxJava Observable of BaseModel<String>.
 * Retrofit builds the implementation from these annotations, and ApiRepository's two report
 * methods call it with headers from buildRequestHead. Several routes exist in more than one
 * version, such as /user/register and /v2/user/register, or /v1/server/start and /v2/server/start,
 * and each version is its own method.
 */
package com.free.vpn.core.api;

import com.free.vpn.core.httprequest.model.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import rx.Observable;

/**
 * No method declares a path parameter or query, so everything request-specific travels in the
 * header and body maps that callers fill directly.
 */
public interface ApiService {
    /**
     * 注册
     */
    @POST("/user/register")
    Observable< BaseModel<String> > regist(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Has the same parameters and response type as regist but posts to /v2/user/register. The
     * leading slash makes Retrofit resolve the path against the host root of the base URL,
     * dropping any path the base URL carries.
     */
    @POST("/v2/user/register")
    Observable<BaseModel<String>> registNew(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 首页数据请求
     */
    @POST("/v3/enter")
    Observable<BaseModel<String>> getEnter(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 登录
     */
    @POST("/user/login")
    Observable< BaseModel<String> > login(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /user/logout with the same header and body contract as login, so nothing in the
     * signature tells the two apart beyond the path.
     */
    @POST("/user/logout")
    Observable<BaseModel<String>> loginout(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 发送验证码
     */
    @POST("/user/send")
    Observable<BaseModel<String>> sendVerificationCode(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 重置密码
     */
    @POST("/user/resetpwd")
    Observable<BaseModel<String>> resetpwd(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 修改账户名称
     */
    @POST("/v2/user/account_name")
    Observable<BaseModel<String>> editAccountName(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 删除账号
     */
    @POST("/v2/user/account_delete")
    Observable< BaseModel<String> > accountDel(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * 获取账号信息
     */
    @POST("/v2/user/account")
    Observable<BaseModel<String>> getAccount(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * /v1/server/start  连接VPN上报
     */
    @POST("/v1/server/start")
    Observable<BaseModel<String>> getServerConnectLists(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /v2/server/start  连接VPN上报v2
     */
    @POST("/v2/server/start")
    Observable<BaseModel<String>> getServerConnectListsV2(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * /v1/server/end  断开VPN上报用户流量
     */
    @POST("/v1/server/end")
    Observable<BaseModel<String>> getServerConnectStopInfo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * /v2/server/end  断开VPN上报用户流量v2
     */
    @POST("/v2/server/end")
    Observable<BaseModel<String>> getServerConnectStopInfoV2(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取banner数据
     */
    @POST("/sys/banner")
    Observable<BaseModel<String>> getBanner(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取精选网站列表
     */
    @POST("/website/fine")
    Observable<BaseModel<String>> getBestWeb(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取热门网站列表
     */
    @POST("/website/hot")
    Observable<BaseModel<String>> getHotWeb(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取服务器列表
     */
    @POST("/server/lists")
    Observable<BaseModel<String>> getServerLists(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取vip简介
     */
    @POST("/v1/vip/summary")
    Observable<BaseModel<String>> getVipSummary(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /vip/invite 获取邀请信息
     */
    @POST("/vip/invite")
    Observable<BaseModel<String>> getInvite(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /vip/sign 获取签到信息
     */
    @POST("/vip/sign")
    Observable<BaseModel<String>> vipSign(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /vip/earn. The response body is parsed into BaseModel<String> by the converter
     * registered on the Retrofit instance, and a non-2xx status reaches subscribers as an error
     * rather than an item.
     */
    @POST("/vip/earn")
    Observable<BaseModel<String>> vipEarn(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /user/wealth 用户钱包信息
     */
    @POST("/user/wealth")
    Observable<BaseModel<String>> getWealthInfo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /menu/version 获取是否升级
     */
    @POST("/menu/version")
    Observable<BaseModel<String>> getUpdateInfo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /menu/set 设置通知时间
     */
    @POST("/menu/set")
    Observable<BaseModel<String>> setNoticeTime(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /menu/setting 设置sns开关
     */
    @POST("/menu/setting")
    Observable<BaseModel<String>> setSnsSetting(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     *  /v1/enter/reward 奖励接口
     */
    @POST("/v1/enter/reward")
    Observable<BaseModel<String>> reward(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     *  /sys/token 上报fcm token
     */
    @POST("/sys/token")
    Observable<BaseModel<String>> setFcmToken(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /video/lists. The returned Observable sends nothing until it is subscribed, and
     * each new subscription issues a separate POST.
     */
    @POST("/video/lists")
    Observable<BaseModel<String>> getBestVideo(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /vip/android 验证订阅信息
     */
    @POST("/vip/android")
    Observable<BaseModel<String>> setSubscriptionPurchaseForVip(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * /svip/android 验证订阅信息
     */
    @POST("/svip/android")
    Observable<BaseModel<String>> setSubscriptionPurchase(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );
    /**
     * /svip/trial 用户设置 svip 试用
     */
    @POST("/svip/trial")
    Observable<BaseModel<String>> setIsSvipTrial(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 查询是否首次充值
     * /svip/first
     * */
    @POST("/svip/first")
    Observable<BaseModel<String>> isFirstSvipPay(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * /v2/vip/reward
     * vip用户奖励领取
     * */
    @POST("/v2/vip/reward")
    Observable<BaseModel<String>> rewardCode(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );


    /**
     * Posts to /pc/code. Its header parameter is named headerMap rather than headers, which does
     * not affect the request, since Retrofit reads only the annotation.
     */
    @POST("/pc/code")
    Observable<BaseModel<String>> getPcCode(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /v1/vip/is_invite, a v1-prefixed path distinct from the unprefixed /vip/invite
     * declared above, so the two are separate routes.
     */
    @POST("/v1/vip/is_invite")
    Observable<BaseModel<String>> getIsInvite(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /sys/compensate
     * 补偿详情
     * */
    @POST("/sys/compensate")
    Observable<BaseModel<String>> getCompensateList(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * /sys/receive_compensate
     * 补偿生效
     * */
    @POST("/sys/receive_compensate")
    Observable<BaseModel<String>> getReceiveCompensate(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /sys/reddot. Each entry in the header map becomes one request header, and Retrofit
     * rejects a null map, or a null key or value, when the call is built.
     */
    @POST("/sys/reddot")
    Observable<BaseModel<String>> getReddot(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 查询是否属于国内用户
     * /sys/china
     * */
    @POST("/sys/china")
    Observable<BaseModel<String>> getUseChina(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 查询是否属于国内用户
     * /v1/sys/china
     * */
    @POST("/v1/sys/china")
    Observable<BaseModel<String>> getIsChina(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    @POST("/v1/vip/task")
    Observable<BaseModel<String>> vipConfigTask(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /v2/svip/banner_earn, under the same /v2/svip prefix as getSvipOption and
     * getNewUserPrice below.
     */
    @POST("/v2/svip/banner_earn")
    Observable<BaseModel<String>> rewardBanner(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /sys/welfare with the shared header and body contract, and its result arrives as
     * BaseModel<String> like every other call here.
     */
    @POST("/sys/welfare")
    Observable<BaseModel<String>> getWelfare(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * Posts to /v2/svip/option. The body parameter is named body here, which does not change the
     * request.
     */
    @POST("/v2/svip/option")
    Observable<BaseModel<String>> getSvipOption(
            @HeaderMap Map<String, String> headers,
            @Body Map<String, Object> body
    );

    /**
     * Posts to /v2/svip/new_user_price, a distinct route from the /v2/svip/option call above.
     */
    @POST("/v2/svip/new_user_price")
    Observable<BaseModel<String>> getNewUserPrice(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );

    /**
     * 获取 uid
     * */
    @POST("/v2/enter")
    Observable<BaseModel<String>> getUid(
            @HeaderMap Map<String, String> headerMap,
            @Body Map<String, Object> bodyMap
    );
}
