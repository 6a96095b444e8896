/*
 * Gson TypeToken subclass that captures PushInfo as the target type for JSON parsing. It also
 * holds a presenter reference.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.google.gson.reflect.TypeToken;

public final class PushInfoToken extends TypeToken<PushInfo> {

  final VpnConnectPresenter presenter;

  public PushInfoToken(VpnConnectPresenter presenter) {
    this.presenter = presenter;
  }
}
