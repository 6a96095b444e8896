/*
 * Static-only helpers, with a private constructor. The membership checks read ConfigPrefs keys
 * built as userPrefix() plus a suffix, so each signed-in user has separate values and the
 * signed-out state uses the bare suffix. isSvip combines isSvipExpired and isSvip0OrFree, and
 * isSvipBannerAllowed is its negation. The Wi-Fi list helpers round-trip a List<ConnectWifiInfo>
 * through Gson JSON. The device checks ask system services and answer false or "" when a service
 * or value is missing.
 */
package com.free.android.vpnova.feedback;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.free.android.vpnova.ui.setting.model.ConnectWifiInfo;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.NewBannerConfig;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens and receivers: the user's SVIP/VIP state and ad gates read
 * from the prefs the presenters cache (keys prefixed with the logged-in user id, "" when logged
 * out), the trusted Wi-Fi list, location and Wi-Fi checks, and the foreground app.
 */
public final class VpnHelper {

    /**
     * One generator is shared by every isRandomHit call instead of a new one per call.
     */
    private static final Random RANDOM = new Random();

    private VpnHelper() {
    }

    /**
     * Prefix of the per-user membership keys: the logged-in user id, or "" without an account.
     */
    private static String userPrefix() {
        // The account is read from the core holder on every call. A login or logout therefore
        // changes the keys used by the very next check, with no cache to clear.
        AccountInfo accountInfo = CoreHolder.getInstance().getAccountInfo();
        if (accountInfo != null && accountInfo.getUserId() != null) {
            return accountInfo.getUserId();
        }
        // Without an account the keys are the bare suffixes, e.g. "_key_svip_expire".
        return "";
    }

    /**
     * True when the user has no current SVIP: {@code <uid>_key_svip_expire} is 0 or less.
     */
    public static boolean isSvipExpired() {
        // A missing key reads as 0, so a user with no stored SVIP data counts as expired, and so
        // does any negative value.
        return ConfigPrefs.getInstance().getInt(userPrefix() + "_key_svip_expire", 0) <= 0;
    }

    /**
     * True when the stored SVIP tier ({@code <uid>_key_svip_type}) is "free" or "svip0".
     */
    public static boolean isSvip0OrFree() {
        // The default "free" covers a missing key. An empty stored string is also taken as free
        // just below.
        String svipType = ConfigPrefs.getInstance().getString(userPrefix() + "_key_svip_type", "free");
        if (TextUtils.isEmpty(svipType)) {
            return true;
        }
        // The fixed locale keeps the comparison independent of the device language (e.g. a Turkish
        // locale would lowercase "I" differently), so "SVIP0" matches "svip0".
        svipType = svipType.toLowerCase(Locale.ENGLISH);
        return "free".equals(svipType) || "svip0".equals(svipType);
    }

    /**
     * True when the SVIP membership is current and its tier is not free or svip0.
     */
    public static boolean isSvip() {
        // Both must hold. For example, expire 3600 with type "svip1" gives true, while expire 3600
        // with "svip0", or expire 0 with "svip1", gives false.
        return !isSvipExpired() && !isSvip0OrFree();
    }

    /**
     * True when the stored VIP level ({@code <uid>_key_vip_type}) is above 0.
     */
    public static boolean isVip() {
        return ConfigPrefs.getInstance().getInt(userPrefix() + "_key_vip_type", 0) > 0;
    }

    /**
     * The server's banner switch "screen" (full-screen ads), cached as key_ad_screen.
     */
    public static boolean isAdScreenEnabled() {
        return ConfigPrefs.getInstance().getBoolean("key_ad_screen", false);
    }

    /**
     * Whether the system (native) ads may load: the user has no current SVIP, or a free/svip0
     * tier.
     */
    public static boolean isSvipBannerAllowed() {
        // Exactly the negation of isSvip, so a paid tier whose time has run out allows these ads
        // again.
        return !isSvip();
    }

    /**
     * Whether the free-plan SVIP ad and reward flow is open to this user: every tier except a
     * current SVIP other than free, svip0 and svip2 (the same tier rule the connect and stop
     * paths use).
     */
    public static boolean isBannerAllowedForUser() {
        // An expired membership opens the flow whatever tier is stored.
        if (isSvipExpired()) {
            return true;
        }
        String svipType = ConfigPrefs.getInstance().getString(userPrefix() + "_key_svip_type", "free");
        // A null tier becomes "free", but an empty stored string stays "" and matches no tier. A
        // current membership with an empty tier therefore gets false here, although isSvip0OrFree
        // would call it free.
        svipType = svipType == null ? "free" : svipType.toLowerCase(Locale.ENGLISH);
        // svip2 is the tier this check lets through beyond isSvip0OrFree. For example, a current
        // "svip2" member passes here, while isSvipBannerAllowed is false for them.
        return "free".equals(svipType) || "svip0".equals(svipType) || "svip2".equals(svipType);
    }

    /**
     * False only when the cached new_banner_config (key_new_banner_config) has is_ban set.
     */
    public static boolean isNewBannerNotBanned() {
        String json = ConfigPrefs.getInstance().getString("key_new_banner_config", "");
        // With no cached config nothing is banned.
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        // Fails open: unreadable JSON (caught below) or a null parse leaves the banner allowed.
        // Only an is_ban of 1 or more returns false.
        try {
            NewBannerConfig config = new Gson().fromJson(json, NewBannerConfig.class);
            return config == null || config.getIs_ban() <= 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True with the given chance in percent, e.g. 50 for a coin toss.
     */
    public static boolean isRandomHit(int percent) {
        // nextInt(100) is uniform over 0..99, so percent 30 hits on 30 of the 100 values. A
        // percent of 0 or less never hits, and 100 or more always does.
        return RANDOM.nextInt(100) < percent;
    }


    /**
     * Today's 00:00:00 GMT shown in local time, inside the offer_txt_tips2 text.
     */
    public static String getGmtMidnightText(Context context) {
        // Starts from the current instant in GMT and zeroes hour, minute and second. The
        // milliseconds are left as they are, which the HH:mm:ss output never shows.
        Calendar calendarZero = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendarZero.set(Calendar.HOUR_OF_DAY, 0);
        calendarZero.set(Calendar.MINUTE, 0);
        calendarZero.set(Calendar.SECOND, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The formatter renders that GMT midnight in the device zone, e.g. 08:00:00 at UTC+8 and
        // 19:00:00 at UTC-5.
        sdf.setTimeZone(TimeZone.getDefault());
        String formatDate = DateUtil.formatDate(calendarZero.getTimeInMillis(), sdf);
        return context.getString(R.string.offer_txt_tips2, formatDate);
    }

    /**
     * The purchase-failed dialog that asks the user to contact support; OK dismisses it.
     */
    public static void showContactDialog(Activity activity) {
        // A null or finishing activity gets no dialog, as showing one on a finishing activity's
        // window can throw.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogUtil.showBuyFailedDialog(activity, R.string.svip_title_buy_faild, R.string.svip_txt_buy_faild,
                R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The trusted Wi-Fi list stored as JSON; an empty or unreadable value gives an empty list.
     */
    public static List<ConnectWifiInfo> parseWifiInfoList(String json) {
        // An empty input, a parse failure and a JSON "null" that Gson turns into null all end as a
        // new empty ArrayList, so callers never receive null.
        List<ConnectWifiInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ConnectWifiInfo objects rather than generic maps.
                list = new Gson().fromJson(json, new TypeToken<List<ConnectWifiInfo>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<ConnectWifiInfo>() : list;
    }

    /**
     * A null list is written as "[]", which parseWifiInfoList reads back as an empty list.
     */
    public static String toJson(List<ConnectWifiInfo> list) {
        return new Gson().toJson(list == null ? new ArrayList<ConnectWifiInfo>() : list);
    }

    /**
     * Whether location services are on (needed to read the SSID from API 29 on).
     */
    public static boolean isLocationEnabled(Context context) {
        // LocationManager.isLocationEnabled exists from API 28. Older versions read the secure
        // LOCATION_MODE setting instead.
        if (Build.VERSION.SDK_INT >= 28) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled();
        }
        try {
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            // A setting that cannot be found counts as location off.
            return false;
        }
    }

    /**
     * Whether the Wi-Fi network with this SSID (quoted or not) uses WEP, WPA/WPA2/WPA3 or EAP,
     * from the scan results, else from the saved network configuration.
     */
    public static boolean isWifiSecure(Context context, String ssid) {
        // A null or empty SSID is never secure.
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        String name = ssid;
        // Scan results carry the bare name, so surrounding quotes are stripped, e.g. "\"Home\""
        // becomes Home. The length check keeps a lone quote character from being cut into an
        // invalid range.
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            // The first scan result with the same name decides. Its capabilities string, e.g.
            // "[WPA2-PSK-CCMP][ESS]", counts as secure if it mentions WEP, WPA, PSK, EAP or SAE,
            // while an open "[ESS]" returns false without consulting saved networks.
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (name.equals(result.SSID)) {
                        String caps = result.capabilities == null ? "" : result.capabilities.toUpperCase(Locale.ENGLISH);
                        return caps.contains("WEP") || caps.contains("WPA") || caps.contains("PSK")
                                || caps.contains("EAP") || caps.contains("SAE");
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any failure while reading scan results, such as a SecurityException, falls through to
        // the saved configurations.
        try {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    // Saved SSIDs are matched either as given or re-quoted from the stripped name.
                    // Both "Home" and "\"Home\"" as input therefore find a stored "\"Home\""
                    // entry.
                    if (ssid.equals(config.SSID) || ("\"" + name + "\"").equals(config.SSID)) {
                        // Secure when WPA-PSK, WPA-EAP or IEEE 802.1X key management is allowed,
                        // or when a first WEP key is set.
                        return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)
                                || (config.wepKeys != null && config.wepKeys[0] != null);
                    }
                }
            }
        } catch (Exception e) {
        }
        // No match in either source, or failures in both lookups, count as not secure.
        return false;
    }

    /**
     * The package last in the foreground over the past minute, from usage stats (needs usage
     * access); "" when unknown.
     */
    public static String getForegroundPackage(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // Asks for the last 60 000 ms in daily buckets. The entry with the largest getLastTimeUsed
        // wins, e.g. of two packages last used 20 s and 5 s ago, the second is returned.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000, now);
        if (stats == null) {
            return "";
        }
        // An empty list leaves recent null, which gives "".
        UsageStats recent = null;
        for (UsageStats usageStats : stats) {
            if (recent == null || usageStats.getLastTimeUsed() > recent.getLastTimeUsed()) {
                recent = usageStats;
            }
        }
        return recent == null ? "" : recent.getPackageName();
    }

    /**
     * Huawei or Honor device, by manufacturer or brand.
     */
    public static boolean isHuaweiOrHonor() {
        // The Build fields are null-guarded and lowercased with a fixed locale. A substring match
        // catches the two names in any letter case and inside longer values.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ENGLISH);
        return manufacturer.contains("huawei") || manufacturer.contains("honor")
                || brand.contains("huawei") || brand.contains("honor");
    }
}
