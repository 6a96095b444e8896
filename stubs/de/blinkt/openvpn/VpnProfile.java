// Stand-in for de.blinkt.openvpn.VpnProfile of the OpenVPN engine, written here because no
// registry serves it and a device-level tunnel can't be made here.
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.freevpn.android.nova.R;

import java.util.HashSet;
import java.util.UUID;

import de.blinkt.openvpn.core.OpenVPNService;

/** An OpenVPN profile: the server, the credentials and the apps kept out of the tunnel. */
public class VpnProfile {
    /** The extra of the service intent that names the profile to start. */
    public static final String EXTRA_PROFILEUUID = "de.blinkt.openvpn.profileUUID";

    public String mName;
    public String mProfileCreator;
    public String mUsername;
    public String mPassword;
    /** Packages of the apps kept out of the tunnel. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<String>();
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;

    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /**
     * Whether the profile can connect: the string resource id of what is wrong, or
     * R.string.no_error_found for a complete profile.
     */
    public int checkProfile(Context context) {
        // This stub checks only the server name and the port, while the engine's checkProfile also
        // checks keys, certificates and authentication settings.
        if (TextUtils.isEmpty(mServerName)) {
            return R.string.no_remote_defined;
        }
        int port;
        try {
            port = Integer.parseInt(mServerPort);
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (port < 1 || port > 65535) {
            return R.string.invalid_server_port;
        }
        return R.string.no_error_found;
    }

    /** The intent that starts the OpenVPN service with this profile. */
    public Intent prepareStartService(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(EXTRA_PROFILEUUID, getUUIDString());
        return intent;
    }
}
