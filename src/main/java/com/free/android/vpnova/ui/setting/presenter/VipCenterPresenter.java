/*
 * Loads the VIP summary for the VIP centre screen, caches its values in ConfigPrefs and in public
 * fields, and can turn its offer config into a list of Config rows for the view. loadVipSummary is
 * the main path: the reply arrives in an anonymous TypedCallback that notifies onVipLoadFinished
 * and onSummaryLoaded and then, if asked, builds the rows. The showNames and clickNames tables
 * filled in the constructor label those rows by key. PayCallback also uses getAccountInfo to key
 * its stored order ids.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.VipSummaryView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.Config;
import com.free.vpn.core.module.vpnconnect.model.VipSummary;
import com.free.vpn.core.module.vpnconnect.model.VipTask;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VipCenterPresenter extends ActivityLifecycleDispatcher implements VipSummaryView {

    public VipSummaryViewListener view;

    public Context mContext;

    /**
     * Holds the display label for each offer key; any key other than the five put here gives its
     * row a null showname.
     */
    Map<String, String> showNames = new HashMap<>();
    /**
     * Holds the button label for each offer key; "click" and "view" share the same string.
     */
    Map<String, String> clickNames = new HashMap<>();
    /**
     * The fields below are overwritten by each successful summary load and stay empty or zero
     * until then.
     */
    public Map<String, Object> signConfig = new HashMap<>();
    public int signDay;
    public int signToday;
    public int remainTime;
    public int todayTime;
    public int totalTime;

    /**
     * The Context must be non-null, because the string resources for the five offer keys are read
     * here right away.
     */
    public VipCenterPresenter(VipSummaryView.VipSummaryViewListener view, Context mContext) {
        this.view = view;
        this.mContext = mContext;
        showNames = new HashMap<>();
        showNames.put("sign", mContext.getResources().getString(R.string.offer_txt_check_in));
        showNames.put("invite_friend", mContext.getResources().getString(R.string.offer_txt_invite));
        showNames.put("input_code", mContext.getResources().getString(R.string.offer_txt_invite_code));
        showNames.put("click", mContext.getResources().getString(R.string.offer_txt_click));
        showNames.put("view", mContext.getResources().getString(R.string.offer_txt_video));

        clickNames = new HashMap<>();
        clickNames.put("sign", mContext.getResources().getString(R.string.offer_btn_check_in));
        clickNames.put("invite_friend", mContext.getResources().getString(R.string.offer_btn_invite));
        clickNames.put("input_code", mContext.getResources().getString(R.string.offer_btn_invite_code));
        clickNames.put("click", mContext.getResources().getString(R.string.offer_btn_click));
        clickNames.put("view", mContext.getResources().getString(R.string.offer_btn_click));
    }

    /**
     * Returns null when no account is signed in; callers then fall back to an empty user id
     * prefix.
     */
    public static AccountInfo getAccountInfo() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * 获取vip信息，offer配置
     */
    public final void loadVipSummary(final boolean isLoadAdInfo) {
        // isLoadAdInfo only controls whether the offer rows are built; the summary is cached and
        // onSummaryLoaded is called either way.
        try {
            // This call is made only for its side effect; its return value is not used.
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.getVipSummary2(new TypedCallback(getPresenter()) {
                @Override
                public void onResult(int code, String msg, Object data) {
                    VipSummary bean = (VipSummary) data;

                    if (view != null) {
                        if (code == 0) {
                            // This runs before the prefs and fields below are updated, so a
                            // listener that reads them here sees the previous values.
                            view.onVipLoadFinished();
                            // Keys are the user id plus a suffix, e.g. "42_key_vip_type"; when
                            // signed out they start with the underscore.
                            String userId = "";
                            if (getAccountInfo() != null) {
                                userId = getAccountInfo().getUserId();
                            }
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_remain_time", bean.getRemain_time());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", bean.getVip());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", bean.getVip_expire());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire_time", bean.getVip_expire_time());
                            ConfigPrefs.getInstance().save();
                            // A sign_today of zero or less clears the global check-in flag, while
                            // a positive value leaves the stored flag as it is.
                            if (bean.getSign_today() <= 0) {
                                ConfigPrefs.getInstance().putBoolean("key_vip_sign_today", false);
                                ConfigPrefs.getInstance().save();
                            }
                            // The public fields are set after onSummaryLoaded, so during that call
                            // they still hold the previous load's values.
                            view.onSummaryLoaded(bean);
                            Map<String, String> config = bean.getConfig();
                            signConfig = bean.getSign_config();
                            signDay = bean.getSign_day();
                            signToday = bean.getSign_today();
                            remainTime = bean.getRemain_time();
                            todayTime = bean.getToday_time();
                            totalTime = bean.getTotal_time();
                            // Rows are built only when the server sent a non-empty config and the
                            // caller asked for ad info. Otherwise onConfigLoaded is not called and
                            // key_vip_task_time is not updated.
                            if (config != null && config.size() > 0 && isLoadAdInfo) {
                                List<Config> configs = new ArrayList<>();
                                Set<Map.Entry<String, String>> configMap = config.entrySet();
                                Iterator<Map.Entry<String, String>> it = configMap.iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, String> entry = it.next();
                                    String key = entry.getKey();
                                    // When getIs_invite() is true, the input_code row is left out.
                                    if ("input_code".equals(key) && bean.getIs_invite()) {
                                        continue;
                                    }
                                    Config tmp = new Config();
                                    tmp.setKey(key);
                                    tmp.setShowname(showNames.get(key));
                                    tmp.setShowvalue(entry.getValue());
                                    tmp.setClickname(clickNames.get(key));

                                    if ("sign".equals(key)) {
                                        // The value is divided by 60 with integer division, so 150
                                        // becomes "2".
                                        tmp.setClickvalue(String.valueOf(bean.getSign_today() / 60));
                                    } else if ("click".equals(key)) {
                                        // The click offer stays enabled while the server allows
                                        // it, unless the local counter shows three or more clicks
                                        // recorded under today's date.
                                        if (bean.isClick()) {
                                            int count = ConfigPrefs.getInstance().getInt("key_ad_click_count", 0);
                                            String date = ConfigPrefs.getInstance().getString("key_ad_click_time", "");

                                            // Example: a count of 3 with today's date disables the
                                            // row and clears key_vip_click_ad, while a count of 3
                                            // with yesterday's date, or a count of 2, leaves it
                                            // enabled.
                                            if (count >= 3 && date.equals(DateUtil.currentDate())) {
                                                ConfigPrefs.getInstance().putBoolean("key_vip_click_ad", false);
                                                com.free.vpn.core.module.system.ConfigPrefs.getInstance().save();
                                                tmp.setIsclick(false);
                                            } else {
                                                tmp.setIsclick(true);
                                            }
                                        } else {
                                            // When the server disallows clicks, the row is
                                            // disabled and the flag cleared whatever the local
                                            // count is.
                                            ConfigPrefs.getInstance().putBoolean("key_vip_click_ad", false);
                                            com.free.vpn.core.module.system.ConfigPrefs.getInstance().save();
                                            tmp.setIsclick(false);
                                        }
                                    } else if ("view".equals(key)) {
                                        // Applies the same daily limit of three as the click
                                        // offer, tracked with the video count and date keys and
                                        // the key_vip_video_ad flag.
                                        if (bean.isView()) {
                                            int count = ConfigPrefs.getInstance().getInt("key_ad_video_count", 0);
                                            String date = ConfigPrefs.getInstance().getString("key_ad_video_time", "");

                                            if (count >= 3 && date.equals(DateUtil.currentDate())) {
                                                ConfigPrefs.getInstance().putBoolean("key_vip_video_ad", false);
                                                ConfigPrefs.getInstance().save();
                                                tmp.setIsclick(false);
                                            } else {
                                                tmp.setIsclick(true);
                                            }
                                        } else {
                                            ConfigPrefs.getInstance().putBoolean("key_vip_video_ad", false);
                                            ConfigPrefs.getInstance().save();
                                            tmp.setIsclick(false);
                                        }
                                    }

                                    // Keys other than sign, click and view get no clickvalue and
                                    // keep Config's default isclick.
                                    configs.add(tmp);

                                }
                                // Task rows are added only when at least one config row survived,
                                // so an empty configs list skips the tasks even if the server sent
                                // some.
                                if (configs.size() > 0) {
                                    if (bean.getTask() != null && bean.getTask().size() > 0) {
                                        List<Config> configs2 = new ArrayList<>();
                                        // Becomes true if any task is unclaimed; if every task is
                                        // claimed, key_vip_task is cleared.
                                        boolean isClick = false;
                                        for (VipTask vipTask : bean.getTask()) {
                                            Config tmp = new Config();
                                            tmp.setKey("task");
                                            tmp.setShowname(vipTask.getName());
                                            tmp.setShowvalue(vipTask.getIntroduce());
                                            tmp.setTaskButton(vipTask.getButton());
                                            tmp.setTaskId(vipTask.getId());
                                            tmp.setTaskUrl(vipTask.getUrl());
                                            tmp.setTaskIsReceive(vipTask.getIs_receive());

                                            // A claimed task shows its get_time divided by 60 and
                                            // is disabled, while an unclaimed one is enabled and
                                            // has no clickvalue.
                                            if (vipTask.getIs_receive()) {
                                                tmp.setClickvalue(String.valueOf(vipTask.getGet_time() / 60));
                                                tmp.setIsclick(false);
                                            } else {
                                                isClick = true;
                                                tmp.setIsclick(true);
                                            }
                                            configs2.add(tmp);
                                        }
                                        if (!isClick) {
                                            ConfigPrefs.getInstance().putBoolean("key_vip_task", false);
                                            ConfigPrefs.getInstance().save();
                                        }
                                        // Task rows go before all config rows and keep their
                                        // server order, e.g. [task1, task2, sign, click].
                                        configs.addAll(0, configs2);
                                    }

                                }
                                // Today's date is stamped whenever this branch runs, even if no
                                // task rows were added.
                                ConfigPrefs.getInstance().putString("key_vip_task_time", DateUtil.currentDate());
                                ConfigPrefs.getInstance().save();

                                view.onConfigLoaded(configs);
                            }
                        } else {
                            // A non-zero code is reported through onVipError and leaves the prefs
                            // and fields unchanged.
                            view.onVipError(code);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception while issuing the request is reported as code -1.
            if (view != null) {
                view.onVipError(-1);
            }
        }
    }

    /**
     * Returns true only when the account sync module finds no pay order for the code; any
     * exception counts as used and returns false.
     */
    public static boolean isCodeUnused(String code) {
        try {
            if (CoreHolder.getInstance().getAccountSyncModule().findPayOrder(code) == null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
