/*
 * Picks a working API host at startup, then loads the user's UID and remote settings into local
 * preferences. initialize() probes the primary host on its own thread, and also a backup host when
 * backup mode is on or the stored IP status is 11. Every probe result goes into the synchronized
 * onHostChecked. The first host that answers becomes AppConstants.currentUrl; the service module
 * is then initialised and getUid is requested. The UID result is written to ConfigPrefs before the
 * callback hears success or an error code, and onInitFailed fires only when every probe has
 * failed.
 */
package com.free.android.vpnova.ui.main.connect;

import android.content.Context;
import android.text.TextUtils;

import bolts.Task;

import com.free.android.vpnova.ui.main.contract.IndexContract;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.ExceptionReport;
import com.free.vpn.core.event.VpnApiTimeEvent;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.BannerSwitch;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.free.vpn.core.module.vpnconnect.model.NewBannerConfig;
import com.free.vpn.core.module.vpnconnect.model.NewPayConfig;
import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.free.vpn.core.module.vpnconnect.model.UidInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.task.ReportTask;
import com.free.vpn.core.util.DeviceUtil2;
import com.google.gson.Gson;
import com.syvitia.app.common.AppConstants;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.AdConfig;
import com.syvitia.util.IggIds;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IndexPresenter extends ActivityLifecycleDispatcher implements IndexContract {

    /**
     * Set by the first successful probe and cleared by initialize(), so the success path runs once
     * per round.
     */
    private Boolean initDone = false;

    /**
     * Hosts probed in this round. pendings starts with the same entries and shrinks as probes
     * report, so an empty pendings means every probe has answered.
     */
    private List<String> initUrls = new ArrayList<>();
    private List<String> pendings = new ArrayList<>();
    private final String TAG = IndexPresenter.class.getSimpleName();

    IndexContract.Callback callback;
    Context mContext;

    public IndexPresenter(IndexContract.Callback callback, Context context) {
        this.callback = callback;
        this.mContext = context;
    }

    @Override
    public final void initialize() {
        StatisticsManager.getInstance().onEvent(new ClickReport("index_initialize"));
        // Both lists are rebuilt on every call. Probes from an earlier round still report into
        // onHostChecked and share these fields.
        initDone = false;
        initUrls.clear();
        initUrls.add("http://" + AppConstants.apiHost);
        pendings.clear();
        pendings.add("http://" + AppConstants.apiHost);

        int curIpStatus = ConfigPrefs.getInstance().getInt("key_curr_ip_status", 0);

        // Without backup mode or status 11, only the primary host is tried, and its failure alone
        // ends init.
        if (AdConfig.useBackupHost || curIpStatus == 11) {
            String defApiUrl = "http://api.vpn-backup.example";
            initUrls.add(defApiUrl);
            pendings.add(defApiUrl);
        }

        for (final String url : initUrls) {
            // currentUrl is overwritten for each candidate, so after the loop it names the last
            // one until onHostChecked sets it to the host that actually answered.
            AppConstants.currentUrl = url;

            // Each probe builds its own client; enqueue returns at once and the outcome arrives
            // later on an OkHttp callback thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 初始化IP接口时食用的超时：20s;
                    OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder().url(url + AppConstants.initPath).method("GET", null).build();
                    // Start time for the latency event, which is sent only when a response
                    // arrives.
                    final long initTime = System.currentTimeMillis();

                    httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network errors and timeouts count as a failed probe for this host.
                            onHostChecked(false, url);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Any HTTP response counts as reachable, whatever its status code.
                            onHostChecked(true, url);
                            //初始化时，ping不同ip耗时
                            VpnApiTimeEvent event = new VpnApiTimeEvent(mContext, System.currentTimeMillis() - initTime, url + AppConstants.initPath);
                            StatisticsManager.getInstance().onEvent(event);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Synchronized because callbacks for different hosts can arrive at the same time. Each call
     * removes its host from pendings before deciding, so the last reporter sees an empty list.
     * With two hosts: if the primary fails, one probe is still pending and nothing happens; if the
     * backup then succeeds, initDone is set and the backup becomes currentUrl. If the backup also
     * fails, pendings is empty and onInitFailed is scheduled.
     */
    final synchronized void onHostChecked(boolean res, String host) {
        pendings.remove(host);
        if (res) {
            // Only the first success proceeds; a host that answers later is just removed from
            // pendings.
            if (!initDone) {
                initDone = true;
                StatusCodes status = new StatusCodes();
                status.action = StatusCodes.code666;
                EventBus.getDefault().post(status);

                // The winning host replaces whatever the probe loop left in currentUrl, so it is
                // in place before the service module is initialised.
                AppConstants.currentUrl = host;
                CoreHolder.getInstance().getServiceModule().init();

                try {
                    CoreHolder.getInstance().getServiceModule();

                    // The UID request carries the rest of initialisation, and its code decides
                    // between onInitSucceeded and onInitError. Nothing is reported when callback
                    // is null, and code 0 with a null result reaches neither callback.
                    VpnConnectApi.getUid(new TypedCallback(getPresenter()) {
                        @Override
                        public void onResult(int code, String msg, Object o) {
                            UidInfo res = (UidInfo) o;
                            if (callback != null) {
                                if (code == 0) {
                                    ConfigPrefs configPrefs = ConfigPrefs.getInstance();
                                    String lastUid = configPrefs.getString("app_useruid", "0");
                                    // A stored UID still at its default "0" means no earlier init
                                    // saved one, so the user is marked new before the UID is
                                    // written further down.
                                    if ("0".equals(lastUid)) {
                                        configPrefs.putBoolean("app_newuser", true);
                                    }

                                    if (res != null) {
                                        configPrefs.putString("key_notice_time_flag", IggIds.getTimeFlag());

                                        int uid = res.getUid();
                                        String userId = getAccount() != null ? getAccount().getUserId() : "";

                                        if (!TextUtils.isEmpty(userId)) {
                                            configPrefs.putString("userId", String.valueOf(userId));
                                            StatisticsManager.getInstance().setUserId(String.valueOf(userId));
                                        }
                                        // Banner and pay config are stored as JSON. An empty or
                                        // null pay list leaves any previously stored value in
                                        // place.
                                        NewBannerConfig bannerConfig = null;
                                        List<NewPayConfig> configList = null;
                                        try {
                                            bannerConfig = res.getNew_banner_config();
                                            if (bannerConfig != null) {
                                                configPrefs.putString("key_new_banner_config", new Gson().toJson(bannerConfig));
                                            }

                                            configList = res.getNew_pay_config();
                                            if (configList != null && configList.size() > 0) {
                                                configPrefs.putString("key_new_pay_config", new Gson().toJson(configList));
                                            }

                                        } catch (Exception e) {
                                        }
                                        configPrefs.putInt("key_is_show_more_country", res.getMore_country_open());
                                        //是否开启中心
                                        configPrefs.putInt("key_is_new_center_open", res.getCenter_open());
                                        //是否开启连接时弹窗
                                        configPrefs.putInt("key_is_connect_popup", res.getConnect_popup());
                                        //是否开启新手引导
                                        configPrefs.putInt("key_is_userguide_popup", res.getUserguide_popup());
                                        // Each switch is stored as true only for values above
                                        // zero: screen 1 gives true, 0 gives false. A missing
                                        // switch object keeps the old values.
                                        BannerSwitch bannerSwitch = res.getBanner_switch();
                                        if (bannerSwitch != null) {
                                            configPrefs.putBoolean("key_ad_screen", bannerSwitch.getScreen() > 0);
                                            configPrefs.putBoolean("key_ad_cut", bannerSwitch.getCut() > 0);
                                        }
                                        //协议
                                        String protocol = res.getProtocol();
                                        configPrefs.putString("key_vpn_def_protocol", protocol);
                                        //app登录UID
                                        configPrefs.putString("app_useruid", String.valueOf(uid));
                                        //是否签到
                                        configPrefs.putInt("key_vpn_sign_day_time", res.getGet_time());
                                        //是否开启加载页弹窗
                                        configPrefs.putInt("key_vpn_loading_popup", res.getPopup());

                                        StatisticsManager.getInstance().setUid(String.valueOf(uid));
                                        // Commits the settings above. Wealth and trial info are
                                        // then saved through their own helpers.
                                        configPrefs.save();

                                        WealthInfo wealthInfo = res.getWealth();
                                        if (wealthInfo != null) {
                                            saveWealthInfo(wealthInfo);
                                        }
                                        IsVipTrialInfo isVipTrialInfo = res.getTrial();
                                        if (isVipTrialInfo != null) {
                                            saveTrialInfo(isVipTrialInfo);
                                        }
                                        // If several entries share a type, the last one wins. A
                                        // type absent from the list is cleared to an empty string,
                                        // while a null list leaves both stored entries unchanged.
                                        List<PushInfo> pushInfos = res.getPush();
                                        if (pushInfos != null) {
                                            PushInfo noticeInfo = null;
                                            PushInfo loginInfo = null;
                                            for (PushInfo pushInfo : pushInfos) {
                                                if (PushInfo.TYPE_NOTICE.equals(pushInfo.getType())) {
                                                    noticeInfo = pushInfo;
                                                    configPrefs.putString("PushNotice", new Gson().toJson(pushInfo));
                                                }
                                                if (PushInfo.TYPE_LOGIN.equals(pushInfo.getType())) {
                                                    loginInfo = pushInfo;
                                                    configPrefs.putString("LoginPushNotice", new Gson().toJson(pushInfo));
                                                }
                                            }
                                            if (noticeInfo == null) {
                                                configPrefs.putString("PushNotice", "");
                                            }
                                            if (loginInfo == null) {
                                                configPrefs.putString("LoginPushNotice", "");
                                            }
                                            configPrefs.save();
                                        }
                                        StatisticsManager.getInstance().onEvent(new ClickReport("index_initialize_success"));
                                        callback.onInitSucceeded();
                                    }
                                } else {
                                    // Codes 400, 500 and -999 get their own events. Any other
                                    // non-zero code is logged as httpcode200, with the server
                                    // message attached in an ExceptionReport.
                                    if (code == 400) {
                                        StatisticsManager.getInstance().onEvent(new ClickReport("error_initialize_httpcode400"));
                                    } else if (code == 500) {
                                        StatisticsManager.getInstance().onEvent(new ClickReport("error_initialize_httpcode500"));
                                    } else if (code == -999) {
                                        StatisticsManager.getInstance().onEvent(new ClickReport("error_initialize_timeout"));
                                    } else {
                                        StatisticsManager.getInstance().onEvent(new ClickReport("error_initialize_httpcode200"));
                                        StatisticsManager.getInstance().onEvent(new ExceptionReport(mContext, "error_initialize_httpcode200",
                                                0, "", "", ""
                                                , "", "", msg, "1", DeviceUtil2.getDeviceInfo(), ""));
                                    }

                                    StatisticsManager.getInstance().onEvent(new ClickReport("index_initialize_fail"));
                                    ConfigPrefs.getInstance().putBoolean("key_notice_flag", false);
                                    ConfigPrefs.getInstance().save();
                                    callback.onInitError(code);
                                }
                            }
                        }
                    });
                } catch (Exception errr) {
                }
            }
        } else {
            // Failure ends init only when no host has succeeded and this was the last outstanding
            // probe; earlier failures just wait for the other probes.
            if (!initDone && pendings.size() <= 0) {
                StatisticsManager.getInstance().onEvent(new ClickReport("index_initialize_fail"));
                // doInBackground does no work. The task only delivers onInitFailed from its
                // onPostExecute, which checks callback for null again.
                Task.callInBackground(new ReportTask() {
                    @Override
                    public void onPostExecute(Object result) {
                        if (callback != null) {
                            callback.onInitFailed();
                        }
                    }

                    @Override
                    public Object doInBackground(Object param) {
                        return 0L;
                    }
                });
            }
        }
    }

    /**
     * Callers in this class treat a null account as no account and fall back to an empty user id.
     */
    public static AccountInfo getAccount() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    private void saveWealthInfo(WealthInfo wealthInfo) {
        // Every wealth key is prefixed with the account's user id, so each account keeps its own
        // values: user 42 writes 42_key_vip_type.
        String userId = getAccount() != null ? getAccount().getUserId() : "";
        //S会员剩余时长
        ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealthInfo.getExpire());
        ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire_time", wealthInfo.getExpire_time());
        ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealthInfo.getSvip_type());
        //VIP剩余时长
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_remain_time", wealthInfo.getRemain_time());
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealthInfo.getVip());
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealthInfo.getVip_expire());
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire_time", wealthInfo.getVip_expire_time());
        ConfigPrefs.getInstance().save();
    }

    private void saveTrialInfo(IsVipTrialInfo isVipTrialInfo) {
        String userId = getAccount() != null ? getAccount().getUserId() : "";
        // Marks trial info as loaded for this account. The three flags are true only for values
        // above zero, and the trial day count is stored as it is.
        ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_expire", true);
        ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_ispay", isVipTrialInfo.getIs_buy() > 0);
        ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_svip", isVipTrialInfo.getIs_svip() > 0);
        ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_buy_trial", isVipTrialInfo.getIs_buy_trial() > 0);
        ConfigPrefs.getInstance().putInt(userId + "_key_loaded_trial_day", isVipTrialInfo.getTrial_day());
        ConfigPrefs.getInstance().save();
    }
}
