// Stand-in for de.blinkt.openvpn.core.ProfileManager of the OpenVPN engine, written here because
// no registry serves the engine.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

/** Keeps the profile an app hands over for one connection (the temporary profile). */
public class ProfileManager {
    private static VpnProfile tmpprofile;

    public static synchronized void setTemporaryProfile(VpnProfile profile) {
        tmpprofile = profile;
    }

    /** The kept profile with this UUID, or null. */
    public static synchronized VpnProfile get(String profileUUID) {
        // Searches only the temporary profile, whereas the engine also searches its saved
        // profiles.
        if (tmpprofile != null && tmpprofile.getUUIDString().equals(profileUUID)) {
            return tmpprofile;
        }
        return null;
    }
}
