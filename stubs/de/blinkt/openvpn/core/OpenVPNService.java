// Stand-in for de.blinkt.openvpn.core.OpenVPNService of the OpenVPN engine, written here because
// no registry serves the engine and a device-level tunnel can't be made here. Started, it marks
// the connection up with the profile named in its intent; destroyed, it marks it down. No tunnel.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;

import de.blinkt.openvpn.VpnProfile;

/** The OpenVPN service. Started with VpnProfile.prepareStartService(context). */
public class OpenVPNService extends VpnService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : ProfileManager.get(intent.getStringExtra(VpnProfile.EXTRA_PROFILEUUID));
        if (profile == null) {
            VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED, null);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Goes straight to LEVEL_CONNECTED, whereas the engine reaches it only after its
        // connecting levels, once the tunnel is up.
        VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTED, profile);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED, null);
        super.onDestroy();
    }
}
