// Stand-in for de.blinkt.openvpn.core.VpnStatus of the OpenVPN engine, written here because no
// registry serves the engine and a device-level tunnel can't be made here.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

/** The state of the OpenVPN service, which the service sets as it starts and stops. */
public class VpnStatus {
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static volatile VpnProfile lastConnectedProfile;

    public static ConnectionStatus getLevel() {
        return level;
    }

    public static boolean isVPNActive() {
        // True only when connected, whereas the engine counts every level except not-connected and
        // auth-failed as active.
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    /** The profile of the last connection, or null before any. */
    public static VpnProfile getLastConnectedVpnProfile() {
        return lastConnectedProfile;
    }

    static void updateState(ConnectionStatus newLevel, VpnProfile profile) {
        level = newLevel;
        if (profile != null) {
            lastConnectedProfile = profile;
        }
    }
}
