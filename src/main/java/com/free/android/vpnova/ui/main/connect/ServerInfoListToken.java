/*
 * Gson TypeToken subclass that captures the generic type List<VpnServerInfo> for JSON parsing. It
 * also holds a presenter reference.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.module.vpnconnect.model.VpnServerInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ServerInfoListToken extends TypeToken<List<VpnServerInfo>> {

  final VpnConnectPresenter presenter;

  public ServerInfoListToken(VpnConnectPresenter presenter) {
    this.presenter = presenter;
  }
}
