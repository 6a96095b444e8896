/*
 * Reads device and network facts through system services. Each lookup is wrapped so that a missing
 * service or a refused permission gives "" instead of an exception. The methods keep no state;
 * each asks the system again, so results follow the current network.
 */
package com.free.vpn.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.syvitia.util.NetworkUtil;

import java.net.InetAddress;
import java.util.Locale;

/**
 * Device and network facts for the statistics events. Each returns "" when the fact cannot be
 * read.
 */
public final class DeviceUtil {

    /**
     * "wifi", "mobile", "none" when there is no active network, otherwise the type name in lower
     * case.
     */
    public static String getNetworkType(Context context) {
        // Any exception, such as a null service or a denied permission, ends in the catch below
        // and gives "".
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not yet connected also counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other types come back as their lower-cased name; Locale.US keeps the lower-casing
            // independent of the device language, such as the Turkish rules for the letter I.
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name of the mobile network operator.
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            // A null name becomes "", so callers never see null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The DNS servers of the active network, comma separated.
     */
    public static String getDns(Context context) {
        // getActiveNetwork exists only from API 23, so older devices get "" without trying.
        if (Build.VERSION.SDK_INT < 23) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            // No active network, or no link properties for it, gives "" below.
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties == null) {
                return "";
            }
            StringBuilder dns = new StringBuilder();
            for (InetAddress address : properties.getDnsServers()) {
                // The comma goes before every address but the first, so two servers give two
                // addresses joined by one comma and no trailing comma.
                if (dns.length() > 0) {
                    dns.append(',');
                }
                dns.append(address.getHostAddress());
            }
            return dns.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The country of the device locale.
     */
    public static String getCountry() {
        // Not wrapped in try because these calls do not throw; a locale with no country gives "".
        return Locale.getDefault().getCountry();
    }

    /**
     * The device id the requests send (NetworkUtil.getDeviceId).
     */
    public static String getDeviceId(Context context) {
        try {
            // Any exception from NetworkUtil.getDeviceId becomes "".
            return NetworkUtil.getDeviceId(context);
        } catch (Exception e) {
            return "";
        }
    }

}
