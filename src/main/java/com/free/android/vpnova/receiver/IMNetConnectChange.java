/*
 * Watches connectivity broadcasts and turns each change of network into app events and, at times,
 * a tip notification. register creates the receiver and hooks it up, and onReceive reads the
 * active network on CONNECTIVITY_ACTION and hands it to handleNetworkState. That method posts a
 * lost-network or Wi-Fi event and forwards real connections to handleConnectType.
 * handleConnectType compares against the last type held in AppController.launchCount and the last
 * state held in lastStateHash, so only a change goes further. Wi-Fi is then split by whether the
 * network is on the saved list and whether it is secure; mobile data has its own branch, and each
 * branch is gated by its own preference flag.
 */
package com.free.android.vpnova.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.notification.NotificationHelper;
import com.free.android.vpnova.ui.main.MainFragment;
import com.free.android.vpnova.ui.setting.model.ConnectWifiInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.util.Logger;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IMNetConnectChange extends BroadcastReceiver {
    /**
     * Context of the latest broadcast. handleConnectType uses it for system services, so onReceive
     * must set it before handling.
     */
    private Context mContext;
    /**
     * True until the first CONNECTIVITY_ACTION has been handled; while true, handleConnectType
     * returns before doing anything.
     */
    private boolean isFirst = true;
    /**
     * Hash of the last network state seen. It starts at CONNECTED, so a first connection of the
     * type already held in AppController.launchCount counts as no change.
     */
    private int lastStateHash = NetworkInfo.State.CONNECTED.hashCode();
    private static IMNetConnectChange instance;

    /**
     * Makes a fresh receiver, replacing the static instance, and registers it at the highest
     * priority for connectivity and the two Wi-Fi broadcasts.
     */
    public static void register(Context context) {
        instance = new IMNetConnectChange();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(instance, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        // 低于 Android 7.0 时不跳过首次广播
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            isFirst = false;
        }
        // Only CONNECTIVITY_ACTION is acted on; the Wi-Fi actions go no further than the isFirst
        // step above.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            handleNetworkState(activeNetInfo);
            // Cleared only after handling, so on Android 7.0 and above the first connectivity
            // broadcast is stopped by handleConnectType. The disconnect and codeDefault events in
            // handleNetworkState are still posted for it.
            isFirst = false;
        }
    }

    private synchronized void handleNetworkState(NetworkInfo info) {
        if (info == null || !info.isAvailable()) {//断网
            // -1 matches no network type, so the next connection of any type passes the
            // unchanged-state check in handleConnectType.
            AppController.launchCount = -1;
            lastStateHash = NetworkInfo.State.DISCONNECTED.hashCode();
            Logger.d("IMNetConnectChange", "err connected");
            StatusCodes traceEvent = new StatusCodes();
            traceEvent.action = StatusCodes.codeInvalid;
            EventBus.getDefault().post(traceEvent);
            return;
        }

        // Only the CONNECTED state goes on; states such as CONNECTING, and types other than Wi-Fi
        // and mobile, post nothing.
        if (NetworkInfo.State.CONNECTED == info.getState()) {// 连接成功
            Logger.d("checkConnect", "checkConnect: info.getType() :" + info.getType());
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.d("IMNetConnectChange", "WIFI connected");
                // codeDefault is posted for every connected Wi-Fi broadcast, before the isFirst
                // and unchanged checks that handleConnectType applies.
                StatusCodes traceEvent = new StatusCodes();
                traceEvent.action = StatusCodes.codeDefault;
                EventBus.getDefault().post(traceEvent);

                handleConnectType(ConnectivityManager.TYPE_WIFI);
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                Logger.d("IMNetConnectChange", "MOBILE connected");
                handleConnectType(ConnectivityManager.TYPE_MOBILE);
            }
        }
    }


    /**
     * Decides, for a connection of the given type, which events to post and whether to show a tip.
     * It returns early on the first broadcast or when both state and type match the last ones;
     * otherwise it records them and takes the Wi-Fi or mobile branch. Example: Wi-Fi after mobile
     * compares launchCount 0 (TYPE_MOBILE) with type 1 (TYPE_WIFI), so the check fails and the
     * Wi-Fi branch runs.
     */
    private synchronized void handleConnectType(int type) {
        Logger.d("checkConnect", "checkConnect: type :" + type + ",NetworkInfo.State.CONNECTED.hashCode() :" + NetworkInfo.State.CONNECTED.hashCode());
        Logger.d("click", "is:" + (lastStateHash == NetworkInfo.State.CONNECTED.hashCode()) + ",AppController.mConnectType == type:" + AppController.launchCount + "," + type + ",isFirst:" + isFirst);
        if (isFirst) {
            return;
        }
        // 状态与网络类型都未变化时不处理
        if (lastStateHash == NetworkInfo.State.CONNECTED.hashCode() && AppController.launchCount == type) {
            return;
        }
        // The new state is stored before the Wi-Fi checks below. A Wi-Fi broadcast that returns
        // early there still marks this connection as seen, so a repeat for it is skipped.
        AppController.launchCount = type;
        lastStateHash = NetworkInfo.State.CONNECTED.hashCode();
        if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Only a fully associated Wi-Fi link, with supplicant state COMPLETED, is judged;
            // otherwise nothing more is done.
            if (wifiInfo == null || !wifiInfo.getSupplicantState().name().equals("COMPLETED")) {
                return;
            }
            String ssid = wifiInfo.getSSID();
            // Android 8.0 起拿不到 SSID 时改从网络信息或已保存的配置中查找
            if ((TextUtils.isEmpty(ssid) || ssid.indexOf("unknown") >= 0) && Build.VERSION.SDK_INT >= 26) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    ssid = activeNetworkInfo.getExtraInfo();
                } else {
                    ssid = "";
                }
                // If the network's extra info is also empty, the SSID is taken from the saved
                // configuration whose networkId matches the current connection; with no match it
                // stays empty.
                if (TextUtils.isEmpty(ssid)) {
                    for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
                        if (wifiInfo.getNetworkId() == configuration.networkId) {
                            ssid = configuration.SSID;
                            break;
                        }
                    }
                }
            }

            // The saved list is read from the app_savewifi_data preference. A null parse result is
            // treated as an empty list, so every network then counts as unsaved.
            List<ConnectWifiInfo> savedList = VpnHelper.parseWifiInfoList(ConfigPrefs.getInstance().getString("app_savewifi_data", ""));
            boolean isSaved = false;
            for (ConnectWifiInfo savedWifi : savedList == null ? new ArrayList<ConnectWifiInfo>() : savedList) {
                // Entries are matched by comparing their getBssid() value with the SSID string
                // found above.
                if (savedWifi.getBssid().equals(ssid)) {
                    isSaved = true;
                    break;
                }
            }
            // VpnHelper judges security from the SSID; secure and insecure unsaved networks take
            // different flags, events and tip kinds.
            boolean isSecure = VpnHelper.isWifiSecure(mContext, ssid);
            // These three flags, with MainFragment.isVpnRunning, keep tips from showing while any
            // VPN is running or connecting.
            boolean isMultiOpenVPNRun = ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false);
            boolean isMultiSSVPNRun = ConfigPrefs.getInstance().getBoolean("key_new_ss_isrun", false);
            boolean isConnecting = ConfigPrefs.getInstance().getBoolean("key_new_open_connecting", false);
            // The app's foreground flag (set by AppController's activity tracker). While an
            // activity of the app is started, the flag-on paths hold the notification back.
            boolean isLaunch = ConfigPrefs.getInstance().getBoolean("key_app_background_count", false);
            // Unsaved network. With its flag on, each path posts code421 plus a Wi-Fi event. With
            // the flag off (the user turned these tips off), nothing is posted or shown.
            if (!isSaved) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (!isSecure) {
                    if (ConfigPrefs.getInstance().getBoolean("app_unsecuritywifi_flag", true)) {
                        StatusCodes traceEvent = new StatusCodes();
                        traceEvent.action = StatusCodes.code421;
                        EventBus.getDefault().post(traceEvent);
                        StatusCodes wifiEvent = new StatusCodes();
                        wifiEvent.action = StatusCodes.codeUnsecureWifi;
                        EventBus.getDefault().post(wifiEvent);
                        // A tip needs no VPN running or connecting, the app not in front, and a
                        // pass from VpnHelper.isRandomHit(70). By short-circuit evaluation,
                        // isAppRunning is only queried when isLaunch is set.
                        if (!MainFragment.isVpnRunning() && !isConnecting && !isMultiOpenVPNRun && !isMultiSSVPNRun
                                && (!isLaunch || !isAppRunning(activityManager, mContext.getPackageName()))
                                && VpnHelper.isRandomHit(70)) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("notification_unsecuritywifi"));
                            // Tip kind 2 is used for insecure Wi-Fi, 1 for secure Wi-Fi and 3 for
                            // mobile data.
                            NotificationHelper.getNotifier(mContext).showTipsNotification(0, 2);
                        }
                        // Returns whether or not a notification was shown.
                        return;
                    }
                    return;
                }
                // Secure unsaved networks follow the same steps under app_securitywifi_flag,
                // posting codeSecureWifi instead.
                if (ConfigPrefs.getInstance().getBoolean("app_securitywifi_flag", true)) {
                    Logger.d("checkConnect flag", "checkConnect: flag :EVENT_SNS_VPN_CONNECT");
                    StatusCodes traceEvent = new StatusCodes();
                    traceEvent.action = StatusCodes.code421;
                    EventBus.getDefault().post(traceEvent);
                    StatusCodes wifiEvent = new StatusCodes();
                    wifiEvent.action = StatusCodes.codeSecureWifi;
                    EventBus.getDefault().post(wifiEvent);
                    if (!MainFragment.isVpnRunning() && !isConnecting && !isMultiOpenVPNRun && !isMultiSSVPNRun
                            && (!isLaunch || !isAppRunning(activityManager, mContext.getPackageName()))) {
                        // Here the random check runs only after the other conditions pass, so its
                        // result can be logged.
                        boolean passed = VpnHelper.isRandomHit(70);
                        Logger.d("checkConnect flag", "checkConnect: flag :" + passed + "," + mContext.toString());
                        if (passed) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("notification_securitywifi"));
                            NotificationHelper.getNotifier(mContext).showTipsNotification(0, 1);
                        }
                    }
                    return;
                }
            } else {
                // A network on the trusted list gets no tips.
                return;
            }
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            boolean isMultiOpenVPNRun = ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false);
            boolean isMultiSSVPNRun = ConfigPrefs.getInstance().getBoolean("key_new_ss_isrun", false);
            boolean isConnecting = ConfigPrefs.getInstance().getBoolean("key_new_open_connecting", false);
            boolean isLaunch = ConfigPrefs.getInstance().getBoolean("key_app_background_count", false);
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Same shape as the Wi-Fi paths. Flag on posts events and checks whether the app is
            // in front; flag off shows nothing.
            if (ConfigPrefs.getInstance().getBoolean("app_network_flag", true)) {
                StatusCodes traceEvent = new StatusCodes();
                traceEvent.action = StatusCodes.code421;
                EventBus.getDefault().post(traceEvent);
                StatusCodes networkEvent = new StatusCodes();
                networkEvent.action = StatusCodes.codeMobileNetwork;
                EventBus.getDefault().post(networkEvent);
                // Same conditions as the Wi-Fi tips, with its own report name and tip kind 3.
                if (!MainFragment.isVpnRunning() && !isConnecting && !isMultiOpenVPNRun && !isMultiSSVPNRun
                        && (!isLaunch || !isAppRunning(activityManager, mContext.getPackageName()))
                        && VpnHelper.isRandomHit(70)) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("notification_ntework"));
                    NotificationHelper.getNotifier(mContext).showTipsNotification(0, 3);
                }
                return;
            }
        }
    }


    /**
     * Looks for a running process whose name equals the package name exactly, so only the app's
     * main process counts; a null process list gives false.
     */
    private static boolean isAppRunning(ActivityManager am, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (TextUtils.equals(info.processName, packageName))
                return true;
        }
        return false;
    }
}
